// Stand-in for ImagePicker (not served by any registry here), written for this project: a content
// provider that lets the camera app write the photo into this app's cache folder "imagepicker".
// Registered in the manifest (authority: the package name + ".imagepicker") as
// <provider android:name="com.esafirm.imagepicker.features.CameraOutputProvider"
//     android:authorities="com.norrivik.smartzone.imagepicker" android:exported="false"
//     android:grantUriPermissions="true"/>
package com.esafirm.imagepicker.features;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files from the cache folder "imagepicker", picked by the last path segment of a content
 * URI and refused when that segment is null, contains "/" or starts with "."; openFile opens them
 * in the requested mode, query reports name and size, getType always answers image/jpeg, and
 * insert, delete and update change nothing.
 */
public class CameraOutputProvider extends ContentProvider {

    static String authority(Context context) {
        return context.getPackageName() + ".imagepicker";
    }

    static File folder(Context context) {
        File dir = new File(context.getCacheDir(), "imagepicker");
        dir.mkdirs();
        return dir;
    }

    static File newFile(Context context) {
        return new File(folder(context), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if (name == null || name.contains("/") || name.startsWith(".")) throw new FileNotFoundException(String.valueOf(uri));
        return new File(folder(getContext()), name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
