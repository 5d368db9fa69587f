/*
 * Scans the device MediaStore for images and groups them into folders. scanFolders runs the query
 * on a background thread and passes the cursor to buildFolders. buildFolders builds one "All"
 * folder plus one folder per parent directory through addItemToFolder, then reports through the
 * callback. The callback runs on that background thread. It gets null when the query or cursor
 * fails, and a possibly partial list when a single row fails.
 */
package com.welnolix.background.remover.service;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.model.Media.MediaFolder;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner {
    // MediaStore files table on external storage
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    private static final String[] projection = new String[]{
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT};

    /**
     * Results by input: a null cursor gives null, and an empty cursor gives an empty list with no
     * All folder. Otherwise the All folder sits at index 0 and holds every kept item in cursor
     * order.
     */
    private static void buildFolders(Cursor cursor, Callback<List<MediaFolder>> callback) {
        if (cursor == null) {
            if (callback != null) {
                callback.onCallback(null);
            }
            return;
        }

        ArrayList<MediaFolder> mediaFolders = new ArrayList<>();
        try {
            if (cursor.getCount() != 0) {
                MediaFolder mediaFolderAllMedia = new MediaFolder(App.instance.getString(R.string.All), new ArrayList());
                mediaFolders.add(mediaFolderAllMedia);
                while (cursor.moveToNext()) {
                    int id = 0;
                    try {
                        String uri;
                        id = cursor.getInt(cursor.getColumnIndexOrThrow(projection[0]));
                        uri = "content://media/external/images/media/" + id;

                        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[2]));
                        int width = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
                        int height = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));

                        // Rows without a file path are skipped before they reach any folder,
                        // including All.
                        if (TextUtils.isEmpty(path)) continue;
                        MediaItem mediaItem = new MediaItem(path, uri, name, id, width, height);
                        mediaItem.setType(0);

                        addItemToFolder(mediaItem, mediaFolders);
                        mediaFolderAllMedia.getMediaItems().add(mediaItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onCallback(mediaFolders);
                        }
                        return;
                    }
                }
            }
            if (callback != null) {
                callback.onCallback(mediaFolders);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(null);
            }
        }
    }

    public static void scanFolders(Callback<List<MediaFolder>> result) {
        ThreadUtils.runInBackground(() -> {
            Cursor cursor = null;
            try {
                // Keeps only images, excludes GIFs by MIME type and drops entries whose size is
                // not above 0.
                String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                        " AND " + MediaStore.Images.Media.MIME_TYPE + "!='image/gif' AND " + MediaStore.MediaColumns.SIZE + ">0";

                // Descending id puts the most recently added media first.
                String sortOrder = MediaStore.MediaColumns._ID + " DESC";
                cursor = App.instance.getContentResolver().query(filesUri, projection, selection, null, sortOrder);

                buildFolders(cursor, result);
            } catch (Exception e) {
                e.printStackTrace();
                if (null != result) result.onCallback(null);
            } finally {
                if (null != cursor && !cursor.isClosed())
                    cursor.close();
            }
        });
    }

    /**
     * Folders are matched by the parent directory's simple name, not its full path. So
     * /a/Camera/x.jpg and /b/Camera/y.jpg share one "Camera" folder, and the first matching folder
     * in list order wins.
     */
    private static void addItemToFolder(final MediaItem item, final List<MediaFolder> datas) {
        final File file = new File(item.getPath());
        File parentFile = file.getParentFile();
        // A path with no parent, such as a bare file name, joins no named folder, though the
        // caller still adds it to All.
        if (null == parentFile) return;
        boolean contains = false;
        for (MediaFolder folder : datas) {
            if (null == folder) continue;
            if (folder.getFolderName().equals(parentFile.getName())) {
                contains = true;
                folder.addMediaItem(item);
                break;
            }
        }
        if (!contains) {
            MediaFolder folder = new MediaFolder(parentFile.getName(), new ArrayList<>());
            folder.addMediaItem(item);
            datas.add(folder);
        }
    }

}
