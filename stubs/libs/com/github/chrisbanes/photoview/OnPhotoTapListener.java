// Stand-in for PhotoView (not served by any registry here), written for this project: the
// listener told about a tap on the shown photo.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * x and y are the tap's place inside the shown photo, each from 0 to 1 (left/top = 0).
     */
    void onPhotoTap(ImageView view, float x, float y);
}
