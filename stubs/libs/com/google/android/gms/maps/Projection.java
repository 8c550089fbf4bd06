// Stand-in for Google Play services maps (the real play-services-maps shows nothing and never
// calls back on these machines), written for this project: the projection of a GoogleMap between
// map points and the pixels of its plain view (MapSurfaceView), as the view draws them.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final GoogleMap map;
    private final int width, height;
    private final float density;

    Projection(GoogleMap map, int width, int height, float density) {
        this.map = map;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = map.toScreen(location, width, height, density);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point.x, point.y, width, height, density);
    }
}
