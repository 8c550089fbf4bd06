// Stand-in for SmartLocation (not served by any registry here), written for this project: the
// listener that receives each location fix.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
