/*
 * Finds or creates a MediaStore row for a file path so the file can be shared as a content Uri.
 * The MIME type picks the collection, and an existing row with the same absolute path is reused.
 * Otherwise a new row is inserted.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;

/**
 * Content Uris for sharing files before Android Q, where a shared file is known to the media
 * store by its path.
 */
public class FileUriHelper {

    /**
     * The media store's Uri for the file: its existing entry in the collection the MIME type
     * names (images, videos, else files), or a new entry for it. Null when the file is missing.
     */
    public static Uri getUri(Context context, String type, File file) {
        Uri collection;
        // E.g. "video/mp4" picks the video collection, "image/png" the images one, and a null or
        // other type the generic files table.
        if (type != null && type.startsWith("video/")) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type != null && type.startsWith("image/")) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Files.getContentUri("external");
        }
        if (file == null || !file.exists()) {
            return null;
        }
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        // The query matches on the DATA column, which holds the absolute path, so later calls find
        // the same file again instead of inserting it twice.
        Cursor cursor = resolver.query(collection, new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The first row's id is appended to the collection, e.g. id 42 gives the
                    // collection Uri ending in /42.
                    return ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // insert returns null when the provider refuses the row, and that null is passed on to the
        // caller.
        return resolver.insert(collection, values);
    }
}
