// Stand-in for Google Play services location (the real play-services-location never answers on
// these machines), written for this project: checks the location settings against the device's
// LocationManager. With the GPS or the network provider on, the Task succeeds with a
// LocationSettingsResponse; with both off it fails with a ResolvableApiException of status
// RESOLUTION_REQUIRED whose resolution opens the system's location settings screen
// (startResolutionForResult starts it for a result: the screen itself sets none, so the caller
// gets RESULT_CANCELED back and checks again).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, flags);
        Status status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", resolution);
        return Tasks.forException(new ResolvableApiException(status));
    }
}
