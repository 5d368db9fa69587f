package com.welnolix.background.remover.cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test shadow: Robolectric's legacy graphics (the only kind it has on Linux Arm) draw nothing on
 * a Canvas. This one draws a bitmap into the canvas's bitmap pixel by pixel (nearest pixel when
 * scaled), source-over or DST_IN: the two draws the cutout makes.
 */
@Implements(Canvas.class)
public class PixelCanvasShadow extends ShadowLegacyCanvas {
    private Bitmap target;

    @Override
    @Implementation
    protected void __constructor__(Bitmap bitmap) {
        super.__constructor__(bitmap);
        target = bitmap;
    }

    @Override
    @Implementation
    protected void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        super.drawBitmap(bitmap, src, dst, paint);
        boolean dstIn = paint != null && paint.getXfermode() != null
                && (int) ReflectionHelpers.getField(paint.getXfermode(), "porterDuffMode")
                == (int) ReflectionHelpers.getField(PorterDuff.Mode.DST_IN, "nativeInt");
        for (int y = Math.max(0, (int) dst.top); y < Math.min(target.getHeight(), (int) dst.bottom); y++) {
            for (int x = Math.max(0, (int) dst.left); x < Math.min(target.getWidth(), (int) dst.right); x++) {
                int s = bitmap.getPixel(src.left + (int) ((x - dst.left) * src.width() / dst.width()),
                        src.top + (int) ((y - dst.top) * src.height() / dst.height()));
                int d = target.getPixel(x, y);
                int sa = s >>> 24;
                int da = d >>> 24;
                int out;
                if (dstIn) {
                    out = (da * sa / 255) << 24 | (d & 0xFFFFFF);
                } else {
                    int a = sa + da * (255 - sa) / 255;
                    out = a == 0 ? 0 : a << 24
                            | mix(s >> 16, d >> 16, sa, da, a) << 16
                            | mix(s >> 8, d >> 8, sa, da, a) << 8
                            | mix(s, d, sa, da, a);
                }
                target.setPixel(x, y, out);
            }
        }
    }

    private static int mix(int s, int d, int sa, int da, int a) {
        return ((s & 0xFF) * sa + (d & 0xFF) * da * (255 - sa) / 255) / a;
    }
}
