// Stand-in for permissionslib (not served by any registry here), written for this project: the
// answer to a permission request.
package com.kcode.permissionslib.main;

public interface OnRequestPermissionsCallBack {
    /**
     * Every requested permission is granted.
     */
    void onGrant();

    /**
     * The first requested permission that was refused.
     */
    void onDenied(String permission);
}
