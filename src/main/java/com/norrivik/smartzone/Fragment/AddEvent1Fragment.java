/*
 * First page of the add-event flow: a map on which the user places the event location, either by
 * tapping or by asking for a current GPS fix. Every chosen point is written at once into the
 * shared RootApplication.addEventModel lat and lng, starting with the default coordinates in
 * onActivityCreated. The map loads asynchronously through a child SupportMapFragment, and
 * onMapReady then sets up the tap handler and the current-location button. While the fragment is
 * started, it listens on the default EventBus for pager events and advances the ViewPager through
 * AddEventActivity.currPos.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.norrivik.smartzone.Activity.AddEventActivity;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.Utils.ImageHandler;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddEvent1Fragment extends FragmentBase implements OnMapReadyCallback {

    /**
     * Looked up from onCreateView's container rather than from this fragment's layout;
     * findViewById returns the container itself when it carries the viewpager id. A null container
     * would throw there.
     */
    private CustomViewPager viewPager;
    SupportMapFragment fragment;
    /**
     * The map of this fragment's own view, set when it is ready.
     */
    GoogleMap map;
    /**
     * The same zoom is used for the first camera position and after a GPS fix.
     */
    int zoomLevel = 11;
    /**
     * The current pick. It starts at fixed defaults, each map tap or location fix overwrites it,
     * and it is kept equal to addEventModel.
     */
    double lat = 23.108346, lng = 57.2586227;
    private LinearLayout loadingLY;
    private ImageView currLocationBtn;
    /**
     * Reassigned in onCreateView, onActivityCreated and onResume. It serves as the context for
     * marker bitmaps, the permission request, the location service and the GPS dialog.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manage_place1, container, false);

        activity = getActivity();

        // The pager must be found here, before onMessageEvent can run, or advancing the page
        // throws on a null field.
        viewPager = container.findViewById(R.id.viewpager);

        loadingLY = view.findViewById(R.id.loadingLY);

        currLocationBtn = view.findViewById(R.id.currLocationBtn);

        final FragmentManager fm = this.getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);

        // The map fragment is added only on first creation; a child fragment restored by the
        // FragmentManager is reused, and either one is asked for its map.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
        }
        fragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Writing the defaults here gives the event coordinates even if the user never touches the
        // map.
        RootApplication.addEventModel.lat = lat;
        RootApplication.addEventModel.lng = lng;
    }

    @Override
    public void onResume() {
        super.onResume();

        activity = getActivity();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        // On first load the camera centres on the default lat and lng, the same point stored in
        // the model.
        LatLng position = new LatLng(lat, lng);

        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(position, zoomLevel);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.moveCamera(cameraUpdate);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                .title(getString(R.string.position));

        map.addMarker(markerOptions);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                // clear removes every marker, so only the newest pick stays on the map.
                map.clear();

                lat = point.latitude;
                lng = point.longitude;

                // The model is updated on every tap, so it always matches the visible marker.
                RootApplication.addEventModel.lat = lat;
                RootApplication.addEventModel.lng = lng;

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                        .title(getString(R.string.position));

                map.addMarker(markerOptions);
            }
        });

        // The button listener is attached only after the map is ready, so getMyLocation can rely
        // on map being set.
        currLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fine and coarse location are both requested. A grant runs getMyLocation, and a
                // denial only shows a toast.
                PermissionCompat.Builder builder = new PermissionCompat.Builder(activity);
                builder.addPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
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

                PermissionCompat mPermissionCompat = builder.build();
                mPermissionCompat.request();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration follows onStart and onStop so events arrive only while the fragment is
        // started; EventBus throws if the same subscriber registers twice without unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which is required because it changes the
     * ViewPager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // The cast runs before the type check, so every MessageEvent delivered while this fragment
        // is registered must carry Integer data, or the cast throws.
        int position = (int) event.data;
        if (event.type.equals("pager")) {
            // Only a pager event with position 0 advances the flow: currPos goes up by one, for
            // example from 0 to 1, and the pager shows that page.
            if (position == 0) {
                AddEventActivity.currPos = AddEventActivity.currPos + 1;
                viewPager.setCurrentItem(AddEventActivity.currPos);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void getMyLocation() {

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. When GPS is off, no fix is requested and a dialog
        // offers the location settings instead.
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps_enabled) {

            // The loading layout stays visible until the single fix arrives, and the listener then
            // hides it.
            loadingLY.setVisibility(View.VISIBLE);

            OnLocationUpdatedListener onLocationUpdatedListener = new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {

                    loadingLY.setVisibility(View.GONE);

                    // The fix replaces any tapped marker and overwrites lat, lng and the model,
                    // just as a tap does.
                    map.clear();

                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    RootApplication.addEventModel.lat = lat;
                    RootApplication.addEventModel.lng = lng;

                    LatLng position = new LatLng(lat, lng);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                            .title(activity.getString(R.string.my_location));
                    map.addMarker(markerOptions);
                    CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(position, zoomLevel);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    map.animateCamera(cameraUpdate);

                    Toast(R.string.success_get_your_location);
                }
            };

            // oneFix delivers a single location and then stops the updates.
            SmartLocation.with(getActivity()).location().oneFix().start(onLocationUpdatedListener);

        } else
            showGPSDisabledAlertToUser();

    }

    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getActivity().getString(R.string.open_gps))
                .setCancelable(true)
                .setPositiveButton(getActivity().getString(R.string.enable),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Starting the settings screen can throw when no activity handles
                                // it, so the dialog is closed on either path.
                                try {
                                    Intent callGPSSettingIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(callGPSSettingIntent);
                                    dialog.cancel();
                                } catch (Exception e) {
                                    dialog.cancel();
                                }
                            }
                        });
        alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        try {
            // Showing a dialog for a finishing activity can throw a window token error. The dialog
            // is shown only while the activity is live, and any failure just dismisses it.
            if (!activity.isFinishing())
                alert.show();
            else
                alert.dismiss();
        } catch (Exception e) {
            alert.dismiss();
        }
    }
}
