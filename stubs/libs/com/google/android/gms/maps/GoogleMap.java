// Stand-in for Google Play services maps (the real play-services-maps shows nothing and never
// calls back on these machines), written for this project: the map of a
// SupportMapFragment. It keeps the camera (target and zoom), the markers and the listeners, and
// its plain view (MapSurfaceView) draws the markers and turns gestures into calls here: a drag
// pans and a pinch zooms the camera (move-started with REASON_GESTURE, idle when the finger
// lifts), a tap on a marker selects it (its title shows above it and the camera centres on it),
// a tap on the shown title goes to the info-window listener, and any other tap becomes a LatLng
// for the map-click listener. Every camera change is followed by onCameraIdle, posted to the
// main thread. Screen and map coordinates are related linearly around the camera target: at
// zoom z one degree is 256 * 2^z / 360 dp in both directions.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private final List<Marker> markers = new ArrayList<>();
    private Marker selected;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private MapSurfaceView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            if (idleListener != null) idleListener.onCameraIdle();
        }
    };

    GoogleMap() {
    }

    void attach(MapSurfaceView view) {
        this.view = view;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition position = update.position;
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        setCamera(position.target, position.zoom);
        cameraSettled();
    }

    /**
     * Moves at once, like moveCamera.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Between map points and the pixels of the map's view (none of its own before the view
     * exists).
     */
    public final Projection getProjection() {
        return view == null ? new Projection(this, 0, 0, 1f)
                : new Projection(this, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public final void clear() {
        markers.clear();
        selected = null;
        redraw();
    }

    /**
     * Kept as a flag: the plain map draws no location layer.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Accepted; the plain map keeps its own look.
     */
    public final boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    // ---- used by MapSurfaceView ----

    List<Marker> markers() {
        return markers;
    }

    Marker selected() {
        return selected;
    }

    /**
     * dp per degree at the current zoom.
     */
    double dpPerDegree() {
        return 256.0 * Math.pow(2, camera.zoom) / 360.0;
    }

    PointF toScreen(LatLng point, int width, int height, float density) {
        double ppd = dpPerDegree() * density;
        double dLng = point.longitude - camera.target.longitude;
        if (dLng > 180) dLng -= 360;
        if (dLng < -180) dLng += 360;
        return new PointF((float) (width / 2.0 + dLng * ppd),
                (float) (height / 2.0 - (point.latitude - camera.target.latitude) * ppd));
    }

    LatLng fromScreen(float x, float y, int width, int height, float density) {
        double ppd = dpPerDegree() * density;
        return new LatLng(camera.target.latitude - (y - height / 2.0) / ppd,
                camera.target.longitude + (x - width / 2.0) / ppd);
    }

    void startMove(int reason) {
        main.removeCallbacks(idle);
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
    }

    void setCamera(LatLng target, float zoom) {
        camera = new CameraPosition(new LatLng(Math.max(-85, Math.min(85, target.latitude)), target.longitude),
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        redraw();
    }

    void cameraSettled() {
        main.removeCallbacks(idle);
        main.post(idle);
    }

    void tapMarker(Marker marker) {
        selected = marker;
        startMove(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        setCamera(marker.getPosition(), camera.zoom);
        cameraSettled();
    }

    void tapInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    void tapMap(LatLng point) {
        selected = null;
        redraw();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    private void redraw() {
        if (view != null) view.invalidate();
    }
}
