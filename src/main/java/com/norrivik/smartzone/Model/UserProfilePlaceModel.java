/*
 * A place as listed in a user's profile, with an id, a name and two flags that may arrive as
 * booleans or numbers. IsUpdatedByOnwer and IsVerified turn those flags into booleans.
 */
package com.norrivik.smartzone.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfilePlaceModel {

    @SerializedName("id")
    @Expose
    public int id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("verified_by_admin")
    @Expose
    public Object verified_by_admin;

    /**
     * Typed Object so it can hold either a Boolean or a Double from the JSON.
     */
    @SerializedName("updated_by_owner")
    @Expose
    public Object updatedByOwner;

    /**
     * True only for a boolean true or a number exactly 1.0. Null, 0 and strings give false.
     */
    public boolean IsUpdatedByOnwer()
    {
        if(updatedByOwner instanceof Double)
        {
            if((Double) updatedByOwner == 1.0) return true;
            else return false;
        }
        else if(updatedByOwner instanceof Boolean)
            return (Boolean)updatedByOwner;

        return false;
    }

    /**
     * Applies the same Double-then-Boolean checks to verified_by_admin. For example, 1.0 gives
     * true, while 0.0 or "1" give false.
     */
    public boolean IsVerified()
    {
        if(verified_by_admin instanceof Double)
        {
            if((Double) verified_by_admin == 1.0) return true;
            else return false;
        }
        else if(verified_by_admin instanceof Boolean)
            return (Boolean)verified_by_admin;
        else
            return false;
    }
}
