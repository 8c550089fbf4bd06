// Stand-in for SmartLocation (not served by any registry here), written for this project: gets
// locations from the platform's LocationManager. location().oneFix().start(l) hands l the last
// known location when the device has one, otherwise the first update from the enabled GPS or
// network provider; location().start(l) hands l the last known location and then every update
// (at most every 2.5 s, after 150 m). Callbacks run on the main thread. Without the location
// permission nothing is delivered.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private static final long INTERVAL_MS = 2500;
        private static final float DISTANCE_M = 150;
        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

        private final Context context;
        private boolean oneFix;

        LocationControl(Context context) {
            this.context = context;
        }

        /**
         * Only one location is delivered, then the updates stop.
         */
        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public void start(final OnLocationUpdatedListener listener) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final Handler main = new Handler(Looper.getMainLooper());
            try {
                final Location last = lastKnown(manager);
                if (last != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocationUpdated(last);
                        }
                    });
                    if (oneFix) return;
                }
                LocationListener updates = new LocationListener() {
                    private boolean delivered;

                    @Override
                    public void onLocationChanged(Location location) {
                        if (oneFix) {
                            if (delivered) return;
                            delivered = true;
                            manager.removeUpdates(this);
                        }
                        listener.onLocationUpdated(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                for (String provider : PROVIDERS) {
                    if (manager.isProviderEnabled(provider)) {
                        manager.requestLocationUpdates(provider, oneFix ? 0 : INTERVAL_MS, oneFix ? 0 : DISTANCE_M,
                                updates, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                Log.w("SmartLocation", "location permission not granted", e);
            }
        }

        /**
         * The newest last known location among the providers, or null.
         */
        private static Location lastKnown(LocationManager manager) {
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        }
    }
}
