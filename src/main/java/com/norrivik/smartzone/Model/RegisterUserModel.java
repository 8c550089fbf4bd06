/*
 * Plain holder of sign-up fields with no annotations, so JSON keys would match field names
 * exactly.
 */
package com.norrivik.smartzone.Model;

import java.io.Serializable;

public class RegisterUserModel implements Serializable {

    public String email;
    public String user_name;
    public String mobile;
    public String gender;
    public int stateId;
    public int districtId;
    public String password;
    public String fcm_token;

}
