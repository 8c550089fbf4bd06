/*
 * Version-check response holding a status string, an integer app version and a priority, none
 * interpreted here.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionModel {

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("v_app")
    @Expose
    public int vApp;

    @SerializedName("priority")
    @Expose
    public int priority;
}
