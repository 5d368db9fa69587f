package c.f.a.c.n;

import com.google.android.material.shape.CutCornerTreatment;

/**
 * Material's cut corner treatment as k makes it; {@code a} is its own corner size, -1 for none.
 */
public class e_2 extends CutCornerTreatment {
   /**
    * It starts at -1, meaning no corner size of its own.
    */
   float a = -1.0F;
}
