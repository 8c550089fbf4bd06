// Stand-in for Google Play services maps (the real play-services-maps shows nothing and never
// calls back on these machines), written for this project: told when a map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
