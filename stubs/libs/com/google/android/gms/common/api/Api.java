// Stand-in for Google Play services' Api (play-services-base is not used here: the real services
// are absent on these machines), written for this project: names an API that a GoogleApiClient
// is built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
