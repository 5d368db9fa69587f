package c.f.a.c.n;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;

/**
 * Makes the corner treatment of a corner family: cut for CUT, rounded otherwise.
 */
final class h_2 {
   static CornerTreatment a(int cornerFamily) {
      // Every family other than CUT, unknown values included, gets a rounded corner.
      return cornerFamily == CornerFamily.CUT ? new e_2() : new j();
   }
}
