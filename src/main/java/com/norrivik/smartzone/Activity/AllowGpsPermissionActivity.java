/*
 * Asks for fine and coarse location permission when the allow button is tapped. If granted, it
 * opens WalkthroughActivity and closes itself; if denied, it shows a toast and stays open. The
 * other button closes the screen with no request.
 */
package com.norrivik.smartzone.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.norrivik.smartzone.R;

public class AllowGpsPermissionActivity extends ActivityBase {
    private Button allowGpsBtn;
    private TextView notAllowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allow_gps_permission);

        allowGpsBtn=(Button)findViewById(R.id.allowGpsBtn);
        notAllowBtn=(TextView) findViewById(R.id.notAllowBtn);

        allowGpsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

        notAllowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Closes the screen without asking for any permission, returning to whatever
               // started it.
               finish();
            }
        });
    }
    /**
     * Both location permissions are requested together with a rationale string. Calling finish()
     * right after startActivity removes this screen, so pressing Back from the walkthrough does
     * not return here.
     */
    private void checkPermissions() {


        PermissionCompat.Builder builder = new PermissionCompat.Builder(getActiviy());
        builder
                .addPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,})
                .addPermissionRationale(getString(R.string.should_allow_permission))
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {



                        Intent intent = new Intent(getActiviy(), WalkthroughActivity.class);
                        startActivity(intent);
                        finish();

                    }


                    @Override
                    public void onDenied(String permission) {
                        Toast(R.string.some_permission_denied);
                    }
                })
                .build()
                .request();

    }
}
