package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the device's media store (authority {@code media}), for the tests and the start:
 * a SQLite table of files under external storage. Queries on {@code external/file} and
 * {@code external/images/media} run with the caller's selection and order; {@code .../<id>} opens
 * the file; an insert makes the row and its file (under RELATIVE_PATH/DISPLAY_NAME) for the
 * caller to write.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider with Robolectric's content resolver. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, relative_path TEXT, mime_type TEXT, media_type INTEGER,"
                + " width INTEGER, height INTEGER, _size INTEGER, date_added INTEGER, datetaken INTEGER)");
        return true;
    }

    /** Writes a photo file under external storage and adds it as a row; returns its content URI. */
    public Uri addPhoto(String relativePath, String name, Bitmap bitmap) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath + "/" + name);
        file.getParentFile().mkdirs();
        boolean png = name.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, png ? "image/png" : "image/jpeg");
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put(MediaStore.MediaColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, bitmap.getHeight());
        long id = db.insert("files", null, values);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection;
        String[] args = selectionArgs;
        if (uri.getPathSegments().contains("images")) {
            where = and(where, "media_type=?");
            args = plus(args, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        if (isItem(uri)) {
            where = and(where, "_id=?");
            args = plus(args, ContentUris.parseId(uri));
        }
        // As a device's media store does once a file is written: each row gets its file's size.
        try (Cursor c = db.query("files", new String[]{"_id", MediaStore.MediaColumns.DATA}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues size = new ContentValues();
                size.put(MediaStore.MediaColumns.SIZE, new File(c.getString(1)).length());
                db.update("files", size, "_id=?", new String[]{c.getString(0)});
            }
        }
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // Any relative path is taken as given, unlike a device's media store, which refuses an
        // insert into the images collection outside its allowed top folders such as Pictures or
        // DCIM.
        File dir = new File(Environment.getExternalStorageDirectory(), relative == null ? "Pictures" : relative);
        File file = new File(dir, name == null ? System.currentTimeMillis() + "" : name);
        dir.mkdirs();
        try {
            // An existing file of the same name is reused, since createNewFile then only returns
            // false, while a device's media store gives the new item a name of its own.
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        if (!row.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE) && uri.getPathSegments().contains("images")) {
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert("files", null, row);
        // The new URI always lies under external/images/media, even for an insert through
        // external/file, where a device's media store answers under the collection that was given.
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = null;
        if (isItem(uri)) {
            try (Cursor c = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, "_id=?",
                    new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
                if (c.moveToFirst()) {
                    data = c.getString(0);
                }
            }
        }
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = and(selection, "_id=?");
            selectionArgs = plus(selectionArgs, ContentUris.parseId(uri));
        }
        return db.update("files", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = and(selection, "_id=?");
            selectionArgs = plus(selectionArgs, ContentUris.parseId(uri));
        }
        // Only rows are removed and their files stay on disk, unlike a device's media store, which
        // deletes the file along with its row.
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, while a device's media store answers a MIME type for its media URIs.
        return null;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private static String[] plus(String[] args, Object value) {
        String[] all = new String[args == null ? 1 : args.length + 1];
        if (args != null) {
            System.arraycopy(args, 0, all, 0, args.length);
        }
        all[all.length - 1] = String.valueOf(value);
        return all;
    }

    private static String and(String a, String b) {
        return a == null || a.isEmpty() ? b : "(" + a + ") AND " + b;
    }
}
