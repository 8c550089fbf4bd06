/*
 * Plain latitude and longitude pair; both stay 0.0 until set.
 */
package com.norrivik.smartzone.Model;

public class UserLocationModel  {

    public double lat, lng;

}
