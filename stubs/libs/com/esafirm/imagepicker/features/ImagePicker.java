// Stand-in for ImagePicker (not served by any registry here), written for this project: takes a
// photo with the platform's camera app. cameraOnly().start(activity | fragment) sends
// MediaStore.ACTION_IMAGE_CAPTURE with a JPEG file in the cache as its output (shared with the
// camera through CameraOutputProvider when the manifest registers it; without it the camera's
// thumbnail from the result is saved to that file instead). shouldHandle(...) recognises the
// result and getFirstImageOrNull(data) gives the photo's file.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImagePicker {

    /**
     * Request code of the camera intent; the result comes back to the activity or fragment that
     * started it.
     */
    public static final int RC_CAMERA = 2000;

    /**
     * The file the current capture writes to; null when none is pending.
     */
    private static File pendingFile;

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    /**
     * True for the result of a capture started here that produced a photo.
     */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_CAMERA && resultCode == Activity.RESULT_OK && finishCapture(data) != null;
    }

    public static Image getFirstImageOrNull(Intent data) {
        File file = finishCapture(data);
        return file == null ? null : new Image(file.getAbsolutePath());
    }

    /**
     * The photo file once it has content. A camera that was given no output file returns a
     * thumbnail bitmap in the result's "data" extra; it is written to the pending file here.
     */
    private static File finishCapture(Intent data) {
        File file = pendingFile;
        if (file == null) return null;
        if (file.length() == 0 && data != null && data.getExtras() != null) {
            Object thumb = data.getExtras().get("data");
            if (thumb instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    Log.e("ImagePicker", "could not save the photo", e);
                }
            }
        }
        return file.length() > 0 ? file : null;
    }

    public static class CameraOnly {

        public void start(Activity activity) {
            Intent intent = captureIntent(activity);
            try {
                activity.startActivityForResult(intent, RC_CAMERA);
            } catch (ActivityNotFoundException e) {
                Log.e("ImagePicker", "no camera app", e);
            }
        }

        public void start(Fragment fragment) {
            Intent intent = captureIntent(fragment.requireContext());
            try {
                fragment.startActivityForResult(intent, RC_CAMERA);
            } catch (ActivityNotFoundException e) {
                Log.e("ImagePicker", "no camera app", e);
            }
        }

        private static Intent captureIntent(Context context) {
            File file = CameraOutputProvider.newFile(context);
            pendingFile = file;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String authority = CameraOutputProvider.authority(context);
            if (context.getPackageManager().resolveContentProvider(authority, 0) != null) {
                Uri uri = new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            return intent;
        }
    }
}
