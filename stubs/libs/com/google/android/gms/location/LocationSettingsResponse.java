// Stand-in for Google Play services location (the real play-services-location never answers on
// these machines), written for this project: the answer of a successful settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
