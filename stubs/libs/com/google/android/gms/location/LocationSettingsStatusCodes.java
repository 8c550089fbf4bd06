// Stand-in for Google Play services location (the real play-services-location never answers on
// these machines), written for this project: the status codes a settings check fails with
// (RESOLUTION_REQUIRED comes from the real CommonStatusCodes).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
