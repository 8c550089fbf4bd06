// Stand-in for PhotoView (not served by any registry here), written for this project: the
// listener told about a tap on the ImageView outside the shown photo.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
