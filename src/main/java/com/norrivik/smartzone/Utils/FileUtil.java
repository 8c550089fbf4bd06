package com.norrivik.smartzone.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content Uri (gallery photo, PDF) into a real file that can be uploaded.
 */
public class FileUtil {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Copies the Uri's content into a new file in the app's cache directory and returns it. The
     * file keeps the picked file's display name (so its extension, which the upload's type comes
     * from) behind a time stamp, e.g. cache/1700000000000_photo.jpg. A file: Uri is copied the
     * same way. Throws IOException when the content cannot be opened or copied.
     */
    public static File from(Context context, Uri uri) throws IOException {
        if (uri == null)
            throw new IOException("No file was picked");

        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null)
            throw new IOException("Cannot open " + uri);

        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + getFileName(context, uri));
        OutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, n);
        } finally {
            inputStream.close();
            outputStream.close();
        }
        return file;
    }

    /**
     * The display name the provider gives, else the last path segment, else "file". Path
     * separators are replaced so the name stays inside the cache directory.
     */
    private static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0)
                        name = cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (name == null || name.isEmpty())
            name = uri.getLastPathSegment();
        if (name == null || name.isEmpty())
            name = "file";
        return name.replace('/', '_').replace('\\', '_');
    }
}
