/*
 * Groups file helpers: atomic text reads and writes through AtomicFile, timestamped image targets
 * under DCIM/BackgroundRemover given as a file path or as a MediaStore Uri, a bit-inverting copy,
 * probes for files in several stores, and recursive delete and asset copy. Most methods report
 * failure by logging and returning "", false or null rather than throwing. The exceptions are
 * ensureFile, which propagates IOException, and fileExists, which throws for an unknown type.
 * Timestamped names come from a fresh formatter on each call.
 */
package com.welnolix.background.remover.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.AtomicFile;

import com.welnolix.background.remover.App;
import com.lightcone.utils.EncryptShaderUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtils {
    /**
     * Computed once at class load from the external storage root, so saveDir stays fixed for the
     * process.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
    public static final String saveDir = externalRoot + File.separator + "DCIM" + File.separator + "BackgroundRemover";

    /**
     * readLine drops line terminators, so a file holding "a\nb" comes back as "ab". A missing file
     * and a read error both return "", the same as an empty file.
     */
    public static String readString(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e("FileUtils", "atomicReadStringFromFile: file not found " + filePath);
            return "";
        }
        AtomicFile atomicFile = new AtomicFile(file);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(atomicFile.openRead()))) {
            StringBuilder builder = new StringBuilder();
            for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                builder.append(s);
            }
            return builder.toString();
        } catch (Exception e) {
            Log.e("FileUtils", "atomicReadStringFromFile: ", e);
            return "";
        }
    }

    /**
     * Creates the file and its parents first when missing. AtomicFile writes to a separate file
     * and only replaces the target in finishWrite, so a failed write leaves the old content, and
     * failWrite discards the partial data.
     */
    public static boolean writeString(String filePath, String content) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                // the helper below may throw IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                ensureFile(filePath);
            } catch (IOException ioException) {
                Log.e("FileUtils", "atomicWriteStringToFile: ", ioException);
                return false;
            }
        }
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream fos = null;
        try {
            fos = atomicFile.startWrite();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            OutputStreamWriter writer = new OutputStreamWriter(bos);
            writer.write(content);
            // finishWrite syncs and closes the underlying stream, so bytes buffered in the writer
            // must be flushed first or they would never reach the file.
            writer.flush();
            atomicFile.finishWrite(fos);
            return true;
        } catch (IOException e) {
            atomicFile.failWrite(fos);
            Log.e("FileUtils", "atomicWriteStringToFile: ", e);
        }
        return false;
    }

    /**
     * Any type other than exactly "JPEG", including null, gets a .png name. Two calls in the same
     * millisecond return the same path.
     */
    public static String newImageFilePath(String type) {
        File directory = new File(saveDir);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return saveDir + File.separator + timeStampName() + ("JPEG".equals(type) ? ".jpg" : ".png");
    }

    /**
     * Creates missing parent folders, then an empty file if none exists, and returns the File
     * whether or not those steps succeeded; an IOException from createNewFile propagates.
     */
    public static File ensureFile(String path) throws IOException {
        File f = new File(path);
        if (f.getParent() != null) {
            if (!new File(f.getParent()).exists()) {
                new File(f.getParent()).mkdirs();
            }
        }
        if (!f.exists()) {
            f.createNewFile();
        }
        return f;
    }

    /**
     * Inserts a MediaStore row for a new .jpg under DCIM/BackgroundRemover and returns its Uri,
     * which the caller then writes the image to; insert may return null. The RELATIVE_PATH column
     * is only honored from API 29.
     */
    public static Uri createJpegUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/BackgroundRemover");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, timeStampName() + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");


        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Same as createJpegUri, but with a .png name and the PNG mime type.
     */
    public static Uri createPngUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/BackgroundRemover");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, timeStampName() + ".png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");


        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads the file at assetPath from the file system, inverts every bit of each byte and writes
     * the result to realPath. For example 0x3C becomes 0xC3, so applying the copy twice restores
     * the original bytes. The whole file is held in memory. Any exception returns false after
     * closing whichever streams were opened.
     */
    public static boolean xorCopyFile(String assetPath, String realPath) {
        byte[] buffer;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(new File(assetPath));
            // 读取文件内容
            int fileSize = fis.available();
            buffer = new byte[fileSize];
            fis.read(buffer);
            fis.close();

            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (byte) (buffer[i] ^ 0xff);
            }

            FileUtils.ensureFile(realPath);
            fos = new FileOutputStream(new File(realPath));
            fos.write(buffer);
            fos.close();
            return true;
        } catch (Exception e) {
            Logger.debugLog("FileUtils", "copyAssetFile: " + e);
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e2) {
                Logger.debugLog("FileUtils", "关闭流失败");
            }
        }
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    private static String timeStampName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * assetType 0 checks via AppHelper.isOpenable, 1 checks the assets, and 2 treats name as a raw resource id.
     * Any other type throws.
     */
    public static boolean fileExists(String name, int assetType) {
        // An empty or null name returns false before the type is checked, so even an unknown type
        // does not throw in that case.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (assetType == 0) {
            return androidx.core.app.AppHelper.isOpenable(name);
        } else if (assetType == 1) {
            // Existence is probed by opening and closing the stream, and any failure counts as
            // absent.
            try {
                InputStream stream = App.context.getAssets().open(name);
                if (stream != null) {
                    stream.close();
                }
                return true;
            } catch (Exception e) {
                Log.e("FileUtils", "isFileExists: ", e);
                return false;
            }
        } else if (assetType == 2) {
            try {
                // A name that is not an integer throws NumberFormatException, which is caught and
                // gives false.
                InputStream stream = App.context.getResources().openRawResource(Integer.parseInt(name));
                if (stream != null) {
                    stream.close();
                }
                return true;
            } catch (Exception e) {
                Log.e("FileUtils", "isFileExists: ", e);
                return false;
            }
        }

        throw new RuntimeException("???" + assetType);
    }

    /** The last segment of a path or URI, such as "a.png" for "/x/a.png". */
    public static String getFileName(String path) {
        // With no slash the whole string is returned, and a trailing slash gives "", so "/x/"
        // gives "".
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public static String readAssetText(String path) {
        String content;
        try {
            // The bytes are decoded as UTF-8. Any failure, including a null result, returns "".
            byte[] data = EncryptShaderUtil.instance.getBinFromAsset(path);
            content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("===", "getStringFromAsset: ", e);
            content = "";
        }
        return content;
    }

    /** Deletes a file or a folder with all that it holds. */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete fails on a non-empty folder. Delete failures are
        // not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    /** Copies an asset folder, with its subfolders, into destDir. */
    public static void copyAssets(Context context, String assetDir, String destDir) {
        try {
            // AssetManager.list gives an empty array for a file, so that branch copies a single
            // asset and any other entry is a folder to recurse into. An empty asset folder also
            // takes this branch, and the failed open is logged.
            String[] names = context.getAssets().list(assetDir);
            if (names == null || names.length == 0) {
                try (InputStream in = context.getAssets().open(assetDir);
                     FileOutputStream out = new FileOutputStream(ensureFile(destDir))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return;
            }
            for (String name : names) {
                // Each recursive call catches its own IOException, so one failing entry is logged
                // and its siblings are still copied.
                copyAssets(context, assetDir + "/" + name, new File(destDir, name).getPath());
            }
        } catch (IOException e) {
            Log.e("FileUtils", "copyAssets: " + assetDir, e);
        }
    }

    /** True where the device's region is mainland China. */
    public static boolean isRegionMatch() {
        // Both locale checks read the default locale on every call and ignore case.
        return "CN".equalsIgnoreCase(java.util.Locale.getDefault().getCountry());
    }

    /** True where the device's language is Chinese. */
    public static boolean isLanguageMatch() {
        return "zh".equalsIgnoreCase(java.util.Locale.getDefault().getLanguage());
    }
}
