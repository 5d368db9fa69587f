/*
 * Draws a hue and saturation disc and lets the user pick a point on it. A sweep gradient of 360
 * hues is masked by a radial gradient whose alpha rises from the centre to the rim, so saturation
 * grows with distance. A black overlay, with alpha set by setShadeAlpha, darkens the disc, and a
 * scope bitmap marks the selector. onSizeChanged sets the centre and radius and puts the selector
 * back at the centre. Touches move the selector, clamp it to the disc, and write hue and
 * saturation into the listener's picker view before it syncs. setHsv goes the other way.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.bitmap.BitmapUtil;

public class CircleHueView extends View {
    /**
     * The centre colour has alpha 0 and the edge colour is opaque. Under DST_IN this makes the hue
     * fully transparent at the centre and fully opaque at the rim.
     */
    public int centerColor = 0x00FFFFFF;
    public int edgeColor = Color.parseColor("#FFFFFF");

    private float radius;       // 色环半径

    private Paint huePaint;
    private Paint shadePaint;
    private RadialGradient saturationGradient; // 径向透明→白
    private SweepGradient hueGradient; //yan se huan
    private ComposeShader hueShader;

    private HueChangeListener listener;

    private float centerX; // 中心点 x
    private float centerY; // 中心点 y
    private Bitmap scopeBitmap;
    private float selectorX;   // 当前位置
    private float selectorY;
    private int selectorSize = DisplayUtils.dpToPx(30f);
    /**
     * onSizeChanged subtracts this from the radius so the selector bitmap stays inside the view at
     * the rim. For example, in a 300px-wide square view with a 90px selector, radius = 150 - 45 =
     * 105.
     */
    private float selectorRadius = selectorSize / 2f;
    private Rect srcRect;
    private RectF dstRect;

    public CircleHueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setColor(Color.BLACK);
        shadePaint.setAlpha(0);
        // 屏蔽硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        srcRect = new Rect();
        dstRect = new RectF();
    }

    private float getAngle() {
        // Hue is the direction of the selector's offset from the centre, as AppHelper.angleDegrees
        // measures it. Screen y grows downward.
        return (float) AppHelper.angleDegrees(new PointF(selectorX - centerX, selectorY - centerY));
    }

    /**
     * Pulls the selector back along the same ray onto the rim. With centre (100,100), radius 80
     * and a touch at (200,100), distance = 100, scale = 0.8, and the selector ends at (180,100).
     */
    private void clampSelectorToRadius() {
        float distance = AppHelper.distance(centerX, centerY, selectorX, selectorY);
        if (distance > radius) {
            float scale = radius / distance;
            selectorX = centerX + (selectorX - centerX) * scale;
            selectorY = centerY + (selectorY - centerY) * scale;
        }
    }

    /**
     * hsv[0] is hue in degrees and hsv[1] is a fraction of the radius. With hue 90, saturation 0.5
     * and radius 100, the selector lands 50px below the centre. Before onSizeChanged, the centre
     * and radius are 0, and the next resize moves the selector back to the centre.
     */
    public void setHsv(float[] hsv) {
        float distance = hsv[1] * radius;
        selectorX = (float) (centerX + distance * Math.cos(hsv[0] * Math.PI / 180f));
        selectorY = (float) (centerY + distance * Math.sin(hsv[0] * Math.PI / 180f));
        invalidate();
    }

    public void setListener(HueChangeListener listener) {
        this.listener = listener;
    }

    /// 外部调阴影覆盖层透明度
    public void setShadeAlpha(float alpha) {
        // Maps 0–1 to 0–255, so 0.5 becomes 127 after truncation.
        this.shadePaint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onDraw decodes the bitmap again when it finds it recycled, so the view can be attached
        // again.
        BitmapUtil.recycleBitmap(scopeBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean gradientChanged = false;

        // 1. 复用 SweepGradient（只在第一次创建）
        if (hueGradient == null) {
            int[] colors = new int[360];
            float[] positions = new float[360];
            // One stop per degree at position i/360. For example, stop 180 is cyan at half the
            // sweep.
            for (int i = 0; i <= 359; i++) {
                float k = i;
                colors[i] = Color.HSVToColor(new float[]{k, 1f, 1f});
                positions[i] = k * (1f / 360f);
            }
            // Built once, with the centre current at the first draw. Only saturationGradient is
            // reset on resize.
            hueGradient = new SweepGradient(centerX, centerY, colors, positions);
            gradientChanged = true;
        }

        // 2. 复用 RadialGradient（尺寸变化后重建）
        if (saturationGradient == null) {
            saturationGradient = new RadialGradient(centerX, centerY, radius, centerColor, edgeColor, Shader.TileMode.CLAMP);
            gradientChanged = true;
        }

        // 3. 两个 shader 都没变时跳过 ComposeShader 重建
        if (hueShader == null || gradientChanged) {
            // DST_IN keeps the hue colours of the first shader and scales them by the radial
            // gradient's alpha.
            hueShader = new ComposeShader(hueGradient, saturationGradient, PorterDuff.Mode.DST_IN);
        }
        huePaint.setShader(hueShader);

        // 4. 绘制色环
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, huePaint);

        // 5. 画叠加黑色覆盖层，没设置透明度时透明
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, shadePaint);

        // 6. 画选择器
        if (scopeBitmap == null || scopeBitmap.isRecycled()) {
            // Decoded lazily at the first draw, or again after onDetachedFromWindow has recycled
            // it.
            scopeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_color_icon_scope);
        }
        srcRect.set(0, 0, scopeBitmap.getWidth(), scopeBitmap.getHeight());
        dstRect.set(selectorX - selectorSize / 2f, selectorY - selectorSize / 2f, selectorX + selectorSize / 2f, selectorY + selectorSize / 2f);
        canvas.drawBitmap(scopeBitmap, srcRect, dstRect, huePaint);
    }

    // 根据大小，设置最大半径
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the smaller side minus the selector's half-size. See selectorRadius
        // for a worked example.
        radius = Math.min(w, h) / 2f - selectorRadius;
        // radius变化时 shader 需要重新创建
        saturationGradient = null;
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        selectorX = centerX;
        selectorY = centerY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selectorX = event.getX();   //xiao dian x
                selectorY = event.getY();   //xiao dian y
                // 半径夹紧
                clampSelectorToRadius();

                HueChangeListener l = listener;
                if (l != null) {
                    float hue = getAngle();
                    // Because of the clamp, saturation runs from 0 at the centre to 1 on the rim.
                    float saturation = AppHelper.distance(centerX, centerY, selectorX, selectorY) / radius;
                    // The cast assumes any listener is a PickerHueListener; another implementation
                    // throws ClassCastException.
                    PickerHueListener hueListener = (PickerHueListener) l;
                    hueListener.pickerView.hsv[0] = hue;
                    hueListener.pickerView.hsv[1] = saturation;
                    // First the picker's hsv is updated, then it syncs, and then on down and move
                    // it refreshes its brightness gradient. On up it only syncs.
                    ColorPickerView2.syncPanelAndNotify(hueListener.pickerView);
                    hueListener.pickerView.updateBrightnessGradient();
                }

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                selectorX = event.getX();   //xiao dian x
                selectorY = event.getY();   //xiao dian y
                clampSelectorToRadius();

                l = listener;
                if (l != null) {
                    float hue = getAngle();
                    float saturation = AppHelper.distance(centerX, centerY, selectorX, selectorY) / radius;
                    PickerHueListener hueListener = (PickerHueListener) l;
                    hueListener.pickerView.hsv[0] = hue;
                    hueListener.pickerView.hsv[1] = saturation;
                    ColorPickerView2.syncPanelAndNotify(hueListener.pickerView);
                }

                invalidate();
                break;

            // Other actions, such as cancel, only redraw.
            default:
                invalidate();
                break;
        }

        // Always consuming the event keeps move and up events coming after down.
        return true;
    }

    /**
     * Has no methods. onTouchEvent needs any listener set here to be a PickerHueListener.
     */
    public interface HueChangeListener {
    }
}
