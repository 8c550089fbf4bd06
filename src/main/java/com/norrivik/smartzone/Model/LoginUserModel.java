/*
 * Bundles login credentials, provider tokens, a push token and a referrer. Being Serializable, it
 * can go through Java serialization.
 */
package com.norrivik.smartzone.Model;

import java.io.Serializable;

public class LoginUserModel implements Serializable {
    public String user_type;
    public String username;
    public String password;
    public String provider_token;
    public String provider_secret;
    public String fcm_token;
    public String referrer;
}
