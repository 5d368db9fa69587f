package androidx.core.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.common.utils.JsonUtils;
import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.MaterialBase;
import com.welnolix.background.remover.model.project.material.features.CanVisible;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.util.CropRect;
import com.welnolix.background.remover.utils.graphics.AreaF;
import com.welnolix.background.remover.utils.graphics.GeometryUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/** The app's own static helpers. */
public final class AppHelper {
    /** The application context, set first by {@code AppBootstrap.init}. */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /** Whether a file path or a content URI can be opened. */
    public static boolean isOpenable(String path) {
        // A null or empty path is never openable, and context is not touched for it.
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (!path.startsWith("content://")) {
            return new File(path).exists();
        }
        // Opening the stream is the test, and try-with-resources closes it at once. Any exception
        // counts as not openable, including a null context.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Maps a percentage (0 to 100) onto the range min..max. */
    public static float lerpPercent(float percent, float min, float max) {
        // The percent is not clamped: lerpPercent(50, 10, 30) gives 20 and lerpPercent(150, 10,
        // 30) gives 40.
        return min + (max - min) * percent / 100f;
    }

    /** Float equality within a small tolerance. */
    public static boolean nearlyEqual(float a, float b) {
        // The tolerance is absolute, so for large values this is close to an exact compare.
        return Math.abs(a - b) < 1e-5f;
    }

    /** The largest rectangle of the given aspect (w/h) that fits in w x h, centred in it. */
    public static CropRect fitCenter(float w, float h, float aspect) {
        CropRect rect = new CropRect();
        // A box narrower than the aspect keeps its full width and loses height; otherwise the full
        // height is kept. For example, 200x100 at aspect 4 gives 200x50 at y 25, and at aspect 1
        // it gives 100x100 at x 50.
        if (aspect > w / h) {
            rect.width = w;
            rect.height = w / aspect;
        } else {
            rect.height = h;
            rect.width = h * aspect;
        }
        rect.x = (w - rect.width) / 2f;
        rect.y = (h - rect.height) / 2f;
        return rect;
    }

    public static CropRect fitCenterOfSize(int w, int h, float aspect) {
        return fitCenter(w, h, aspect);
    }

    /** Writes the rectangle of {@link #fitCenter} into out. */
    public static void fitCenterRect(RectF out, float w, float h, double aspect) {
        CropRect rect = fitCenter(w, h, (float) aspect);
        out.set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    }

    /** Writes the rectangle of {@link #fitCenter} into out, in whole pixels. */
    public static void fitCenterPixelRect(Rect out, int w, int h, double aspect) {
        // The size is rounded first, and the position is centred from that rounded size with
        // integer division, so left + width never passes w. For example, w 101 and width 50 give
        // left 25.
        CropRect rect = fitCenter(w, h, (float) aspect);
        int width = Math.round(rect.width);
        int height = Math.round(rect.height);
        int left = (w - width) / 2;
        int top = (h - height) / 2;
        out.set(left, top, left + width, top + height);
    }

    /**
     * Gives the board a new preview size. Positions follow the board on each axis; item sizes
     * follow its shorter side, so items keep their aspect and a resize and its reverse cancel out.
     * The background scales with the board.
     */
    public static void resizeBoard(DrawBoard board, float w, float h) {
        // Positions scale per axis and sizes by the ratio of the shorter sides. For example,
        // 1000x500 to 500x500 gives sx 0.5, sy 1 and s 1: items keep their size and their centre x
        // halves.
        float sx = w / board.preW;
        float sy = h / board.preH;
        float s = Math.min(w, h) / Math.min(board.preW, board.preH);
        for (MaterialBase material : board.materials) {
            AreaF area = material.getVisibleParams().area;
            // The centre is read before setSize and set again after it, so the item is resized
            // around its scaled old centre.
            float cx = area.cx() * sx;
            float cy = area.cy() * sy;
            area.setSize(area.w * s, area.h * s);
            area.setCenterPos(cx, cy);
        }
        AreaF bgArea = board.canvasBg.getVisibleParams().area;
        // The background scales per axis, so unlike the items it may stretch.
        bgArea.setPos(bgArea.x * sx, bgArea.y * sy);
        bgArea.setSize(bgArea.w * sx, bgArea.h * sy);
        // The board size is written last because sx, sy and s above need the old size.
        board.preW = w;
        board.preH = h;
    }

    /**
     * As {@link #resizeBoard}, for a board whose aspect may have changed: the background is placed again as
     * MaterialOperator places it, over the whole board or fitted to its image.
     */
    public static void resizeBoardAndBackground(DrawBoard board, float w, float h) {
        // This runs first for the items and preW/preH; the background area it sets is then
        // replaced below.
        resizeBoard(board, w, h);
        CanvasBg bg = board.canvasBg;
        MediaInfo mediaInfo = bg.getMediaInfo();
        AreaF area = bg.getVisibleParams().area;
        // Without media the background covers the whole board; with media it is fitted to the
        // aspect from fixedCutA().
        if (mediaInfo == null) {
            area.setSize(w, h);
            area.setPos(0, 0);
        } else {
            CropRect region = fitCenter(w, h, (float) mediaInfo.fixedCutA());
            area.setSize(region.width, region.height);
            area.setPos(region.x, region.y);
        }
    }

    /** Copies the params into the item's own params. */
    public static void copyVisibleParams(CanVisible item, VisibleParams params) {
        item.getVisibleParams().copyValue(params);
    }

    /** Copies the area into the item's own area. */
    public static void copyArea(CanVisible item, AreaF area) {
        item.getVisibleParams().area.copyValue(area);
    }

    /** Writes value as JSON to path, making its folder; a failure is thrown unchecked. */
    public static void writeJson(String path, Object value) {
        // The result of mkdirs is ignored; a folder that cannot be made surfaces as the write's
        // IOException.
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            JsonUtils.mapper.writeValue(file, value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike writeJson, a failure here is thrown as a checked IOException.
     */
    public static <T> T readJson(File file, Class<T> type) throws IOException {
        return JsonUtils.mapper.readValue(file, type);
    }

    @SuppressWarnings("rawtypes")
    public static Object readJsonCollection(File file, Class<? extends Collection> collection, Class<?> element) throws IOException {
        // The collection type makes each element read as the element class, not as a generic map.
        return JsonUtils.mapper.readValue(file, JsonUtils.mapper.getTypeFactory().constructCollectionType(collection, element));
    }

    public static float distance(PointF p1, PointF p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return GeometryUtils.distanceBetween(x1, y1, x2, y2);
    }

    /** The angle of v in degrees, from 0 up to 360. */
    public static double angleDegrees(PointF v) {
        // atan2 gives -180 to 180, and negative angles are shifted up. For example, (0, -1) gives
        // -90, which becomes 270.
        double degree = Math.toDegrees(Math.atan2(v.y, v.x));
        return degree < 0 ? degree + 360 : degree;
    }

    /** Sets the status bar colour of the activity. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // A null activity is ignored.
        if (activity != null) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /** Shows the soft keyboard for the view. */
    public static void showKeyboard(View view) {
        // The view takes focus first, since the keyboard is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard. */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in that window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Adds a filter at the end of the layer's filter chain. */
    public static void appendFilter(com.welnolix.background.remover.widget.framebuffer.layer.LayerContainer layer,
                         com.welnolix.background.remover.widget.render.framebuffer.layer.shader.ShaderEffectBase effect) {
        // Using the current size as the index puts the filter last.
        layer.addFilter(layer.getFilters().size(), effect);
    }
}
