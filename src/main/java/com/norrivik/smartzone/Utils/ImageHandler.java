package com.norrivik.smartzone.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Turns drawable resources into bitmaps, e.g. for map marker icons
 * (BitmapDescriptorFactory.fromBitmap).
 */
public class ImageHandler {

    /**
     * A bitmap drawable (PNG) is returned as is; any other drawable (vector, shape) is drawn into
     * a new bitmap of its intrinsic size, or 1x1 when it has none.
     */
    public static Bitmap getBitmap(Activity activity, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
