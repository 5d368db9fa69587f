package c.f.a.c.n;

import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * Material's rounded corner treatment as k makes it; {@code a} is its own corner size, -1 for none.
 */
public class j extends RoundedCornerTreatment {
   /**
    * It starts at -1, meaning no corner size of its own.
    */
   float a = -1.0F;
}
