// Stand-in for Google Play services location (the real play-services-location never answers on
// these machines), written for this project: the entry point: the API name for GoogleApiClient
// and the settings client that answers from the device's LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
