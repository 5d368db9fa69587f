/*
 * Describes a shape by four corner treatments, four corner sizes and four edge treatments, put
 * together through the nested builder b_2. The static entry points c and a find a style id and an
 * optional overlay id. Then b reads the corner families and sizes from the ShapeAppearance
 * attributes and feeds them to the builder's per-corner setters, with d turning each attribute
 * into an absolute or a relative size. m on the builder copies its twelve fields into a new k, and
 * b_2(k) goes the other way, so an existing shape can be altered into a new one.
 */
package c.f.a.c.n;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;

/**
 * Holds four corners, each a CornerTreatment with a CornerSize: a with e (set by v, w, x), b with f
 * (y, z, A), c_4 with g (s, t, u), d with h (p, q, r). There are also four EdgeTreatments i, j,
 * k_2 and l.
 */
public class k {
   CornerTreatment d;
   CornerSize h;
   CornerTreatment c_4;
   CornerSize g;
   /**
    * Paired with the builder's field k, which k(b_2) and b_2(k) copy in both directions.
    */
   EdgeTreatment k_2;
   EdgeTreatment l;
   EdgeTreatment j;
   CornerTreatment a;
   CornerSize e;
   CornerTreatment b;
   CornerSize f;
   EdgeTreatment i;

   /**
    * Defaults match a fresh b_2: a new j for each corner, zero absolute sizes and plain
    * EdgeTreatments, with no object shared between corners.
    */
   public k() {
      this.a = new j();
      this.b = new j();
      this.c_4 = new j();
      this.d = new j();
      this.e = new AbsoluteCornerSize(0.0F);
      this.f = new AbsoluteCornerSize(0.0F);
      this.g = new AbsoluteCornerSize(0.0F);
      this.h = new AbsoluteCornerSize(0.0F);
      this.i = new EdgeTreatment();
      this.j = new EdgeTreatment();
      this.k_2 = new EdgeTreatment();
      this.l = new EdgeTreatment();
   }

   /**
    * Only references are copied, so the new k shares its treatment and size objects with the
    * builder; later setter calls on the builder reassign its fields and leave this k's fields as
    * they were.
    */
   k(k.b_2 builder) {
      this.a = builder.a;
      this.b = builder.b;
      this.c_4 = builder.c_4;
      this.d = builder.d;
      this.e = builder.e;
      this.f = builder.f;
      this.g = builder.g;
      this.h = builder.h;
      this.i = builder.i;
      this.j = builder.j;
      this.k_2 = builder.k;
      this.l = builder.l;
   }

   private static b_2 b(Context context, int styleResId, int overlayResId, CornerSize defaultCornerSize) {
      // With an overlay, the style becomes the theme and the overlay supplies the attributes.
      if (overlayResId != 0) {
         context = new ContextThemeWrapper(context, styleResId);
         styleResId = overlayResId;
      }

      // The indices below are positions within R.styleable.ShapeAppearance, so they must follow
      // that array's order.
      TypedArray attributes = context.obtainStyledAttributes(styleResId, R.styleable.ShapeAppearance);

      b_2 builder;
      try {
         // The per-corner family attributes fall back to index 0, and index 0 falls back to 0, so
         // a style that sets only index 0 gives all four corners that family.
         int cornerFamily = attributes.getInt(0, 0);
         int firstFamily = attributes.getInt(3, cornerFamily);
         int secondFamily = attributes.getInt(4, cornerFamily);
         int thirdFamily = attributes.getInt(2, cornerFamily);
         int fourthFamily = attributes.getInt(1, cornerFamily);
         // Sizes chain the same way. Index 5 falls back to defaultCornerSize, and each corner
         // index falls back to what index 5 gave. So a style that sets only index 5 to 8dp yields
         // four corners of that pixel size, and a style that sets none of them yields
         // defaultCornerSize everywhere.
         CornerSize cornerSize = d(attributes, 5, defaultCornerSize);
         CornerSize firstSize = d(attributes, 8, cornerSize);
         CornerSize secondSize = d(attributes, 9, cornerSize);
         CornerSize thirdSize = d(attributes, 7, cornerSize);
         CornerSize fourthSize = d(attributes, 6, cornerSize);
         builder = new b_2();
         // Each corner setter installs the treatment from h_2.a and stores the size read above
         // last, so that size is the one left in the builder.
         builder.v(firstFamily, firstSize);
         builder.y(secondFamily, secondSize);
         builder.s(thirdFamily, thirdSize);
         builder.p(fourthFamily, fourthSize);
      } finally {
         // Recycling in finally releases the TypedArray even if reading an attribute throws; the
         // builder is returned only when the try block completes.
         attributes.recycle();
      }

      return builder;
   }

   private static CornerSize d(TypedArray attributes, int index, CornerSize fallback) {
      // peekValue gives null when the attribute is absent, and that case takes the fallback.
      TypedValue value = attributes.peekValue(index);
      if (value == null) {
         return fallback;
      } else {
         int type = value.type;
         // Type 5 is converted to whole pixels with the current display metrics and becomes an
         // absolute size. Type 6 is read as a fraction with base 1, so 50% gives
         // RelativeCornerSize(0.5). Any other type also takes the fallback.
         return type == 5 ? new AbsoluteCornerSize((float)TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics())) : (type == 6 ? new RelativeCornerSize(value.getFraction(1.0F, 1.0F)) : fallback);
      }
   }

   public static k.b_2 c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      CornerSize defaultCornerSize = new AbsoluteCornerSize(0.0F);
      // Only indices 0 and 1 are read, as the style id and the overlay id, with 0 meaning none;
      // this array is recycled before b opens its own.
      TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
      int styleResId = attributes.getResourceId(0, 0);
      int overlayResId = attributes.getResourceId(1, 0);
      attributes.recycle();
      return b(context, styleResId, overlayResId, defaultCornerSize);
   }

   public static k.b_2 a(Context context, int styleResId, int overlayResId) {
      // Works like c, but the ids are given directly; an overlayResId of 0 reads the attributes
      // straight from styleResId.
      return b(context, styleResId, overlayResId, new AbsoluteCornerSize(0));
   }

   /**
    * True only when all four edges are exactly EdgeTreatment (subclasses fail), all four
    * treatments are j or a subclass, and all sizes resolve to the same value.
    */
   public boolean e(RectF bounds) {
      boolean defaultEdges;
      if (this.l.getClass().equals(EdgeTreatment.class) && this.j.getClass().equals(EdgeTreatment.class) && this.i.getClass().equals(EdgeTreatment.class) && this.k_2.getClass().equals(EdgeTreatment.class)) {
         defaultEdges = true;
      } else {
         defaultEdges = false;
      }

      // Sizes are resolved against bounds and compared with exact float equality, so an absolute
      // size and a relative size count as equal only when they resolve to the very same float for
      // these bounds.
      float size = this.e.getCornerSize(bounds);
      boolean sameSizes;
      if (this.f.getCornerSize(bounds) == size && this.h.getCornerSize(bounds) == size && this.g.getCornerSize(bounds) == size) {
         sameSizes = true;
      } else {
         sameSizes = false;
      }

      boolean allRounded;
      if (this.b instanceof j && this.a instanceof j && this.c_4 instanceof j && this.d instanceof j) {
         allRounded = true;
      } else {
         allRounded = false;
      }

      return defaultEdges && sameSizes && allRounded;
   }

   /**
    * A mutable builder. Every setter returns this so calls can chain, and nothing is checked, so a
    * null treatment or size is stored as given.
    */
   public static final class b_2 {
      private CornerTreatment d;
      private CornerSize h;
      private CornerTreatment c_4;
      private CornerSize g;
      private EdgeTreatment k;
      private EdgeTreatment l;
      private EdgeTreatment j;
      private CornerTreatment a;
      private CornerSize e;
      private CornerTreatment b;
      private CornerSize f;
      private EdgeTreatment i;

      public b_2() {
         this.a = new j();
         this.b = new j();
         this.c_4 = new j();
         this.d = new j();
         this.e = new AbsoluteCornerSize(0.0F);
         this.f = new AbsoluteCornerSize(0.0F);
         this.g = new AbsoluteCornerSize(0.0F);
         this.h = new AbsoluteCornerSize(0.0F);
         this.i = new EdgeTreatment();
         this.j = new EdgeTreatment();
         this.k = new EdgeTreatment();
         this.l = new EdgeTreatment();
      }

      /**
       * Starts from an existing shape's objects so a caller can change a few corners and build a
       * new k; the source is left untouched because setters only reassign builder fields.
       */
      public b_2(k source) {
         this.a = source.a;
         this.b = source.b;
         this.c_4 = source.c_4;
         this.d = source.d;
         this.e = source.e;
         this.f = source.f;
         this.g = source.g;
         this.h = source.h;
         this.i = source.i;
         this.j = source.j;
         this.k = source.k_2;
         this.l = source.l;
      }

      // Size carried by the treatment itself, or -1 if it has none.
      private static float n(CornerTreatment treatment) {
         float size;
         if (treatment instanceof j) {
            size = ((j)treatment).a;
         } else {
            if (!(treatment instanceof e_2)) {
               return -1.0F;
            }

            size = ((e_2)treatment).a;
         }

         return size;
      }

      /**
       * Gives all four corners the same absolute size, each as its own AbsoluteCornerSize instance.
       */
      public k.b_2 o(float size) {
         this.e = new AbsoluteCornerSize(size);
         this.f = new AbsoluteCornerSize(size);
         this.g = new AbsoluteCornerSize(size);
         this.h = new AbsoluteCornerSize(size);
         return this;
      }

      public k.b_2 p(int cornerFamily, CornerSize cornerSize) {
         this.d = h_2.a(cornerFamily);
         float size = n(this.d);
         if (size != -1.0F) {
            this.q(size);
         }

         this.h = cornerSize;
         return this;
      }

      /**
       * q, t, w and z set the size of one corner (h, g, e, f) to a new absolute value, while r, u,
       * x and A take a ready CornerSize object instead.
       */
      public k.b_2 q(float size) {
         this.h = new AbsoluteCornerSize(size);
         return this;
      }

      public k.b_2 r(CornerSize cornerSize) {
         this.h = cornerSize;
         return this;
      }

      public k.b_2 s(int cornerFamily, CornerSize cornerSize) {
         this.c_4 = h_2.a(cornerFamily);
         float size = n(this.c_4);
         if (size != -1.0F) {
            this.t(size);
         }

         this.g = cornerSize;
         return this;
      }

      public k.b_2 t(float size) {
         this.g = new AbsoluteCornerSize(size);
         return this;
      }

      public k.b_2 u(CornerSize cornerSize) {
         this.g = cornerSize;
         return this;
      }

      /**
       * Can be called more than once; each call gives a separate k holding the builder's current
       * references.
       */
      public k m() {
         return new k(this);
      }

      public k.b_2 v(int cornerFamily, CornerSize cornerSize) {
         this.a = h_2.a(cornerFamily);
         float size = n(this.a);
         if (size != -1.0F) {
            this.w(size);
         }

         this.e = cornerSize;
         return this;
      }

      public k.b_2 w(float size) {
         this.e = new AbsoluteCornerSize(size);
         return this;
      }

      public k.b_2 x(CornerSize cornerSize) {
         this.e = cornerSize;
         return this;
      }

      public k.b_2 y(int cornerFamily, CornerSize cornerSize) {
         this.b = h_2.a(cornerFamily);
         float size = n(this.b);
         if (size != -1.0F) {
            this.z(size);
         }

         this.f = cornerSize;
         return this;
      }

      public k.b_2 z(float size) {
         this.f = new AbsoluteCornerSize(size);
         return this;
      }

      public k.b_2 A(CornerSize cornerSize) {
         this.f = cornerSize;
         return this;
      }
   }
}
