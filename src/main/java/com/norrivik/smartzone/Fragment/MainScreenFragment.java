/*
 * Hosts a five-button bottom bar, and each button swaps a child fragment into the container and
 * highlights itself. The chats and profile tabs need a logged-in user; otherwise LoginActivity is
 * started. When GlobalData.GET_CURR_LOCATION is still false, the screen also runs a location
 * chain: a settings check with the location services API, then a runtime request for fine and
 * coarse location, then a single location fix. That fix is saved through UtilityApp and announced
 * on the default EventBus. If the user declines the settings dialog, onActivityResult sets up an
 * InfoDialog, and dismissing it restarts the settings check.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.InfoDialog;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import org.greenrobot.eventbus.EventBus;

public class MainScreenFragment extends FragmentBase implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    static final int DElAY_TIME = 0;

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;

    Activity activity;
    InfoDialog infoDialog;


    private LinearLayout parent;
    private FrameLayout container;
    private TextView mainBtn;
    private TextView chatsBtn;
    private TextView mapBtn;
    private TextView mapMarkerBtn;
    private TextView profileBtn;


    Fragment newFragment;
    FragmentManager fragmentManager;
    FragmentTransaction ft;


    /**
     * Indexes 0 to 4 follow the same order as the positions given to selectBottom and the cases in
     * initMemberFragments, and changeNav relies on that match.
     */
    TextView[] buttonList;

    /**
     * Set only when a fragment is actually built. When login is missing for position 1 or 4, it
     * keeps the previous value.
     */
    private int nav_position = 0;

    private FragmentNavigationDrawer mNavigationDrawerFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_screen, container, false);
        activity = getActivity();
        parent = (LinearLayout) view.findViewById(R.id.parent);
        container = (ViewGroup) view.findViewById(R.id.container);
        mainBtn = (TextView) view.findViewById(R.id.mainBtn);
        chatsBtn = (TextView) view.findViewById(R.id.chatsBtn);
        mapBtn = (TextView) view.findViewById(R.id.mapBtn);
        mapMarkerBtn = (TextView) view.findViewById(R.id.mapMarkerBtn);
        profileBtn = (TextView) view.findViewById(R.id.profileBtn);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();


        // The array is built here, after onCreateView has bound the buttons, so it holds no null
        // entries.
        buttonList = new TextView[]{mainBtn, chatsBtn, mapBtn, mapMarkerBtn, profileBtn};

        mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(0);
            }
        });
        chatsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(1);
            }
        });
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(2);
            }
        });
        mapMarkerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(3);
            }
        });
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(4);
            }
        });

        // Runs the main tab's listener right away, so the first child fragment is committed and
        // highlighted as soon as the screen is created.
        mainBtn.performClick();

        // GET_CURR_LOCATION only becomes true after a fix in getMyLocation. Once a location is
        // stored, later creations skip the settings prompt.
        if (!GlobalData.GET_CURR_LOCATION) {
            displayLocationSettingsRequest();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    public void selectBottom(int position) {
        initMemberFragments(position);

        // newFragment is a field, so when position 1 or 4 is chosen without login it is not
        // reassigned, and the replace below commits whichever fragment was set last.
        if (this.newFragment != null) {
            try {
                this.newFragment.setRetainInstance(true);
                fragmentManager = getChildFragmentManager();
                ft = fragmentManager.beginTransaction();
                // Commits synchronously, and the state-loss variant does not throw if the host
                // state has already been saved. Any other exception is only printed, and the
                // highlight is still updated below.
                ft.replace(R.id.container, this.newFragment).commitNowAllowingStateLoss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Highlights the requested position even when that position's fragment was not built.
        changeNav(position);
    }

    private void initMemberFragments(int position) {

        switch (position) {
            case 0:
                newFragment = new BottomMainFragment();
                nav_position = 0;

                break;

            case 1:
                if(UtilityApp.isLogin()){
                    newFragment = new BottomChatsFragment();
                    nav_position = 1;
                }else{
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    activity.startActivity(intent);
                }

                break;

            case 2:
                newFragment = new BottomDiscoverFragment();
                nav_position = 2;
                break;

            case 3:
                newFragment = new BottomCitiesFragment();
                nav_position = 3;
                break;

            case 4:
                if(UtilityApp.isLogin()){
                    newFragment = new BottomProfileFragment();
                    nav_position = 4;
                }else{
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    activity.startActivity(intent);
                }
                break;

            default:
                // Any position outside 0 to 4 falls back to the main tab. For example,
                // selectBottom(7) builds BottomMainFragment, but changeNav(7) then matches no
                // button, so nothing is highlighted.
                initMemberFragments(0);
                break;
        }


    }

    /**
     * The selected button gets the rounded primary background and white text; every other button
     * loses its background and uses the header3 color.
     */
    private void changeNav(int index) {

        for (int i = 0; i < buttonList.length; i++) {
            if (index == i) {
                buttonList[i].setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_primary_fill));
                buttonList[i].setTextColor(ContextCompat.getColor(activity,R.color.white));
            } else {
                buttonList[i].setBackground(null);
                buttonList[i].setTextColor(ContextCompat.getColor(activity,R.color.header3));
            }

        }
    }


    /**
     * Rebuilt and reconnected on every call to displayLocationSettingsRequest, including each
     * retry started from the InfoDialog dismissal.
     */
    GoogleApiClient googleApiClient;

    /**
     * Asks the settings client whether the device meets a high-accuracy request with a 10-second
     * interval and a 5-second fastest interval. Success moves straight on to the permission
     * request.
     */
    private void displayLocationSettingsRequest() {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API).build();

        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Asks for the system's resolution dialog to be shown even when the settings are not
        // satisfied.
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(activity)
                .checkLocationSettings(builder.build());

        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response =
                            task.getResult(ApiException.class);
                    checkPermissions();

                    // All location settings are satisfied.You can initialize location requests here

                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                                // Shows the system dialog for enabling location, and its outcome
                                // comes back under REQUEST_CHECK_SETTINGS_GPS to onActivityResult
                                // below.
                                resolvableApiException.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS_GPS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;

                        // When the settings cannot be changed, and for any other status code, the
                        // chain simply stops, with no permission request and no location fix.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the

                            // settings so we won't show the dialog.
                            break;

                    }
                }
            }
        });
    }

    /**
     * Requests fine and coarse location together and supplies a rationale string. A grant moves on
     * to the single fix, and a denial only shows the some_permission_denied message.
     */
    private void checkPermissions() {
        PermissionCompat.Builder builder = new PermissionCompat.Builder(activity);
        builder.addPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });

        builder.addPermissionRationale(getString(R.string.should_allow_permission));

        builder.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
            @Override
            public void onGrant() {
                getMyLocation();
            }

            @Override
            public void onDenied(String permission) {
                Toast(R.string.some_permission_denied);

            }
        });

        PermissionCompat compat = builder.build();
        compat.request();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Starts the same permission request as a successful settings check does.
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }





    /**
     * Requests exactly one location fix rather than continuous updates, so the listener handles a
     * single reading.
     */
    private void getMyLocation() {
        SmartLocation.with(activity).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                // Setting this flag makes later calls to onActivityCreated skip the whole
                // settings, permission and location chain.
                GlobalData.GET_CURR_LOCATION = true;
                UserLocationModel userLocationModel = new UserLocationModel();
                userLocationModel.lat = location.getLatitude();
                userLocationModel.lng = location.getLongitude();
                UtilityApp.setUserLocation(userLocationModel);
                // Lets EventBus subscribers react to the stored location, for example by reloading
                // data that depends on it.
                EventBus.getDefault().post(new MessageEvent("data"));
                Toast(R.string.success_get_your_location);
            }
        });


    }

    /**
     * Builds a dialog the user cannot cancel from outside: Enable opens the system location-source
     * settings screen, and Cancel closes the dialog.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder
                .setMessage(getString(R.string.open_gps)).setCancelable(false)
                .setPositiveButton(getString(R.string.enable),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the user turned location on, so the chain continues with the permission
        // request. Any other result leads to the dialog branch.
        if (requestCode == REQUEST_CHECK_SETTINGS_GPS) {
            if (resultCode == Activity.RESULT_OK) {
                checkPermissions();
            } else {
                Log.i(getClass().getName(), "Log gps disabled");
                // The null check stops a second InfoDialog from being created while one is still
                // held. Its dismissal clears the field and re-runs the settings check, so the
                // prompt repeats until location is enabled.
                if (infoDialog == null) {
                    infoDialog = new InfoDialog(activity, activity.getString(R.string.should_enable_gps_to_use_app), false, null);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            infoDialog = null;
                            displayLocationSettingsRequest();

                        }
                    });

                }
            }
        }
    }

}
