// Stand-in for Google Play services maps (the real play-services-maps shows nothing and never
// calls back on these machines), written for this project: a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The image, or null (the map then draws a dot).
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
