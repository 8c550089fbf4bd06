// Stand-in for Google Play services maps (the real play-services-maps shows nothing and never
// calls back on these machines), written for this project: the plain view of a
// GoogleMap: a light background with a grid that moves with the camera, each marker drawn as its
// image (bottom centre on the point) or as a dot, the selected marker's title in a box above it.
// Drag, pinch and tap go to the GoogleMap.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

@SuppressLint("ViewConstructor")
class MapSurfaceView extends View {

    private final GoogleMap map;
    private final float density;
    private final Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private boolean moving;

    MapSurfaceView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.parseColor("#EEF0E6"));
        grid.setColor(Color.parseColor("#D6DACB"));
        grid.setStrokeWidth(density);
        dot.setColor(Color.parseColor("#D93025"));
        box.setColor(Color.WHITE);
        text.setColor(Color.parseColor("#212121"));
        text.setTextSize(14 * density);
        setClickable(true);

        // Only drag, pinch and tap reach the map here, unlike Google Maps, which also flings,
        // rotates, tilts and zooms on a double tap.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                beginGesture();
                double ppd = MapSurfaceView.this.map.dpPerDegree() * density;
                LatLng target = MapSurfaceView.this.map.getCameraPosition().target;
                MapSurfaceView.this.map.setCamera(new LatLng(target.latitude - dy / ppd, target.longitude + dx / ppd),
                        MapSurfaceView.this.map.getCameraPosition().zoom);
                return true;
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                beginGesture();
                // The point under the fingers stays where it is.
                float fx = detector.getFocusX(), fy = detector.getFocusY();
                LatLng focus = MapSurfaceView.this.map.fromScreen(fx, fy, getWidth(), getHeight(), density);
                float zoom = MapSurfaceView.this.map.getCameraPosition().zoom
                        + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
                // Latitude is scaled by the same pixels per degree as longitude, a flat
                // projection, unlike Google Maps' Web Mercator, where a degree of latitude takes
                // more pixels towards the poles; vertical distances agree with Maps only near the
                // equator.
                double ppd = 256.0 * Math.pow(2, zoom) / 360.0 * density;
                LatLng target = new LatLng(focus.latitude + (fy - getHeight() / 2.0) / ppd,
                        focus.longitude - (fx - getWidth() / 2.0) / ppd);
                MapSurfaceView.this.map.setCamera(target, zoom);
                return true;
            }
        });
    }

    private void beginGesture() {
        if (!moving) {
            moving = true;
            map.startMove(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // A drag on the map moves the map, not a surrounding pager or scroll view.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaling.onTouchEvent(event);
        if (!scaling.isInProgress()) gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moving) {
            moving = false;
            map.cameraSettled();
        }
        return true;
    }

    private void tap(float x, float y) {
        Marker selected = map.selected();
        if (selected != null) {
            RectF title = titleBox(selected);
            if (title != null && title.contains(x, y)) {
                map.tapInfoWindow(selected);
                return;
            }
        }
        for (int i = map.markers().size() - 1; i >= 0; i--) {
            Marker marker = map.markers().get(i);
            if (markerBox(marker).contains(x, y)) {
                map.tapMarker(marker);
                return;
            }
        }
        map.tapMap(map.fromScreen(x, y, getWidth(), getHeight(), density));
    }

    /**
     * The area a marker covers: its image standing on the point, or a dot around it; at least
     * 40 dp across so it is easy to hit.
     */
    private RectF markerBox(Marker marker) {
        PointF p = map.toScreen(marker.getPosition(), getWidth(), getHeight(), density);
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float half = 20 * density;
        if (icon == null) return new RectF(p.x - half, p.y - half, p.x + half, p.y + half);
        float w = Math.max(icon.getWidth() / 2f, half);
        return new RectF(p.x - w, p.y - Math.max(icon.getHeight(), 2 * half), p.x + w, p.y);
    }

    private RectF titleBox(Marker marker) {
        if (marker.getTitle() == null || marker.getTitle().isEmpty()) return null;
        RectF mark = markerBox(marker);
        float pad = 8 * density;
        float w = text.measureText(marker.getTitle()) + 2 * pad;
        float h = text.getTextSize() + 2 * pad;
        float cx = mark.centerX();
        return new RectF(cx - w / 2, mark.top - h - 4 * density, cx + w / 2, mark.top - 4 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;

        // Grid lines every 360 / 2^(floor(zoom) + 1) degrees, 128 to 256 dp apart.
        double step = 360.0 / Math.pow(2, Math.floor(map.getCameraPosition().zoom) + 1);
        LatLng topLeft = map.fromScreen(0, 0, w, h, density);
        LatLng bottomRight = map.fromScreen(w, h, w, h, density);
        double ppd = map.dpPerDegree() * density;
        LatLng target = map.getCameraPosition().target;
        for (double lng = Math.floor((target.longitude - w / 2.0 / ppd) / step) * step; lng <= target.longitude + w / 2.0 / ppd; lng += step) {
            float x = (float) (w / 2.0 + (lng - target.longitude) * ppd);
            canvas.drawLine(x, 0, x, h, grid);
        }
        for (double lat = Math.floor(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
            float y = (float) (h / 2.0 - (lat - target.latitude) * ppd);
            canvas.drawLine(0, y, w, y, grid);
        }

        for (Marker marker : map.markers()) {
            PointF p = map.toScreen(marker.getPosition(), w, h, density);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(p.x, p.y, 7 * density, dot);
            }
        }

        Marker selected = map.selected();
        RectF title = selected == null ? null : titleBox(selected);
        if (title != null) {
            canvas.drawRoundRect(title, 4 * density, 4 * density, box);
            canvas.drawText(selected.getTitle(), title.left + 8 * density, title.bottom - 8 * density - text.descent(), text);
        }
    }
}
