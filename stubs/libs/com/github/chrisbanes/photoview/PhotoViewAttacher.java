// Stand-in for PhotoView (not served by any registry here), written for this project: attaches to
// an ImageView, fits its drawable with an image matrix, adds pinch zoom, drag and double-tap zoom,
// and reports single taps on or outside the photo to the listeners.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * baseMatrix fits the drawable into the padded view and zoomMatrix holds pinch, drag and
 * double-tap changes, its x-scale being the zoom; apply() joins them, shifts zoomMatrix so the
 * photo stays centred or covers the view, and sets the image matrix. update() refits and resets
 * the zoom, and runs again whenever the view's size changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsidePhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only toggles between zoom 1 and 2 here, while PhotoView cycles
                // through its minimum, medium and maximum scales.
                float target = getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            // There is no fling here: the photo stops when the finger lifts, while PhotoView keeps
            // it moving after a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) return false;
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float next = getScale() * factor;
                if (next < 1f) factor = 1f / getScale();
                if (next > MAX_SCALE) factor = MAX_SCALE / getScale();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    /**
     * The way the photo is fitted into the view at zoom 1: FIT_XY stretches it, any other type
     * fits it whole and centred (FIT_CENTER).
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is silently ignored here and the previous type stays, while PhotoView throws
        // IllegalStateException for it.
        if (scaleType != ImageView.ScaleType.MATRIX) this.scaleType = scaleType;
        update();
    }

    /**
     * Fits the current drawable into the view again and resets the zoom; call after the
     * drawable or the view size changed.
     */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, scaleType == ImageView.ScaleType.FIT_XY
                    ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (getScale() > 1.01f && v.getParent() != null) {
            // While zoomed in, a drag moves the photo rather than a surrounding pager.
            v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) update();
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (rect != null && rect.contains(x, y)) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        } else if (outsidePhotoTapListener != null) {
            outsidePhotoTapListener.onOutsidePhotoTap(imageView);
        }
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The photo's bounds in view coordinates, or null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }

    /**
     * Keeps the zoomed photo covering the view where it is larger than the view, and centred
     * where it is smaller, then sets the image matrix.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0, dy = 0;
            if (rect.width() <= vw) dx = (vw - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < vw) dx = vw - rect.right;
            if (rect.height() <= vh) dy = (vh - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < vh) dy = vh - rect.bottom;
            if (dx != 0 || dy != 0) {
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
