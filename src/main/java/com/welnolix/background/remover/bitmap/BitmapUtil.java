package com.welnolix.background.remover.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.CropRect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap reading and writing. Paths may be plain file paths or URIs (content:, file:); fileFrom 1
 * means an asset name and 2 a raw resource id, as in MediaInfo.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * From 1 and 2 ignore any scheme. Otherwise the listed URI schemes go through the resolver and
     * anything else is opened as a file path.
     */
    private static InputStream open(String path, int from) throws IOException {
        if (from == 1) {
            return App.context.getAssets().open(path);
        } else if (from == 2) {
            // The path holds the resource id as a decimal number; a non-number throws
            // NumberFormatException.
            return App.context.getResources().openRawResource(Integer.parseInt(path));
        } else if (path.startsWith("content:") || path.startsWith("file:") || path.startsWith("android.resource:")) {
            InputStream in = App.context.getContentResolver().openInputStream(Uri.parse(path));
            // The resolver may return null, which becomes an IOException so callers see a single
            // kind of failure.
            if (in == null) {
                throw new IOException("cannot open " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }

    /** The stored width and height of the image; throws when it cannot be read as one. */
    public static int[] getImageSize(String path, int from) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        try (InputStream in = open(path, from)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // A failed decode does not throw here; a missing positive size is the only sign of it.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The EXIF rotation in degrees, 0 when there is none or it cannot be read. */
    public static float readPictureDegree(String path) {
        try (InputStream in = open(path, 0)) {
            return new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The header is read once; the result is true only when it gives a positive size.
     */
    public static boolean isDecodable(String uri) {
        try {
            getImageSize(uri, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes the image upright (EXIF rotation applied), scaled down to at most maxPixels pixels
     * with its aspect kept; null when it cannot be decoded.
     */
    public static Bitmap decodeScaledFile(String path, int maxPixels) {
        try {
            return decode(path, 0, maxPixels);
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "decodeScaledFile: " + path, e);
            return null;
        }
    }

    public static Bitmap loadAssetBitmap(String path, int maxPixels) throws IOException {
        return decode(path, 1, maxPixels);
    }

    private static Bitmap decode(String path, int from, int maxPixels) throws IOException {
        int[] size = getImageSize(path, from);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling halves each side while the image stays above four times the limit; the exact
        // size is reached by the scale below.
        options.inSampleSize = 1;
        // Long math keeps w*h from overflowing. For example, 4000x3000 is 12M pixels; with
        // maxPixels 1M the limit is 4M, so sample 2 decodes 2000x1500 (3M) and the scale below is
        // sqrt(1/3), about 0.577, giving about 1155x866.
        while ((long) size[0] * size[1] / ((long) options.inSampleSize * options.inSampleSize) > 4L * maxPixels) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(path, from)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // EXIF rotation is read only for from 0; asset and raw images are never rotated.
        float degree = from == 0 ? readPictureDegree(path) : 0;
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        // The area comes from the decoded bitmap; rotation does not change the pixel count.
        long area = (long) bitmap.getWidth() * bitmap.getHeight();
        if (area > maxPixels) {
            float scale = (float) Math.sqrt(maxPixels / (double) area);
            matrix.postScale(scale, scale);
        }
        // With no rotation and a small enough image, the decoded bitmap is returned as it is.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        // Filtering smooths the scale. createBitmap may return the source itself, so only a
        // different source bitmap is recycled.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Writes a PNG, or a JPEG when the name ends in .jpg/.jpeg, making the folders it needs. */
    public static boolean writeBitmapToFile(Bitmap bitmap, String path) {
        // A null or recycled bitmap, or a null path, gives false without touching the disk.
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        String name = path.toLowerCase();
        // The extension check ignores case; any other extension still gets PNG data.
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "writeBitmapToFile: " + path, e);
            return false;
        }
    }

    /**
     * Crops to the bounding box of the pixels that are not fully transparent and writes that box
     * into out. Returns null when every pixel is transparent; recycleSrc recycles the source.
     */
    public static Bitmap cropToOpaqueBounds(Bitmap src, CropRect out, boolean recycleSrc) {
        int w = src.getWidth();
        int h = src.getHeight();
        // One int per pixel, holding ARGB.
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // These start values mean nothing was found; right stays -1 when every pixel is
        // transparent.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // >>> 24 gives the alpha as 0 to 255 without sign, and any non-zero alpha counts
                // as visible.
                if ((pixels[y * w + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        Bitmap result = null;
        if (right >= 0) {
            out.x = left;
            out.y = top;
            // Right and bottom are inclusive, hence the +1. For example, a single pixel at (3, 5)
            // gives x 3, y 5 and size 1x1. out is left untouched when nothing is found.
            out.width = right - left + 1;
            out.height = bottom - top + 1;
            result = Bitmap.createBitmap(src, left, top, right - left + 1, bottom - top + 1);
        }
        // When the box is the whole image createBitmap may return src itself, which is then kept
        // even with recycleSrc.
        if (recycleSrc && result != src) {
            recycleBitmap(src);
        }
        return result;
    }

    /** Draws the view over bgColor, or over nothing when transparent is set. */
    public static Bitmap captureView(View view, int bgColor, boolean transparent) {
        // An unmeasured view gives null, because createBitmap needs a positive size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With transparent set, bgColor is ignored and the ARGB_8888 pixels stay fully
        // transparent.
        if (!transparent) {
            canvas.drawColor(bgColor);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** Mirrors top to bottom (GL read-backs are upside down) and recycles the source. */
    public static Bitmap flipVertical(Bitmap src) {
        if (src == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The mirror runs about y 0; createBitmap moves the result back into its bounds.
        matrix.preScale(1, -1);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        // The source is gone after this unless it was returned, so callers must not use src
        // afterwards.
        if (result != src) {
            src.recycle();
        }
        return result;
    }

    /**
     * Copies a picked item into the temp folder, so the cutout reads and uploads a plain file. The
     * item is returned as it is when it cannot be copied.
     */
    public static MediaItem cacheMediaItem(Context context, MediaItem item) {
        String name = item.getName() != null ? item.getName() : Uri.parse(item.getUri()).getLastPathSegment();
        // The time prefix keeps repeated picks of the same name apart.
        String path = StoragePaths.getInstance().getTempDir() + System.currentTimeMillis() + "_" + name;
        // The item is opened with from 0, so its uri may be a content or file URI or a plain path.
        try (InputStream in = open(item.getUri(), 0); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "cacheMediaItem: " + item.getUri(), e);
            return item;
        }
        // The id and size are copied so the cached item stands in for the original.
        MediaItem cached = new MediaItem(path, path);
        cached.setName(name);
        cached.setId(item.getId());
        cached.setW(item.getW());
        cached.setH(item.getH());
        return cached;
    }
}
