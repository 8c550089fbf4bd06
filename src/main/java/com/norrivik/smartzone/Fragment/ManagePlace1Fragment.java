/*
 * Lets the user pick a place's position on a map, starting from the place's saved coordinates or
 * from fixed default ones. A tap on the map or a one-shot device location fix replaces the single
 * marker. Every chosen position is written into the shared RootApplication.editPlaceModel, which
 * is how the choice leaves this page. onCreateView asks for the map asynchronously, and onMapReady
 * centres on whatever lat and lng hold at that moment. While started, the fragment also listens on
 * EventBus for pager messages that move the hosting pager forward.
 */
package com.norrivik.smartzone.Fragment;

import android.Manifest;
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

import androidx.annotation.NonNull;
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
import com.norrivik.smartzone.Activity.ManagePlaceActivity;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.Utils.ImageHandler;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagePlace1Fragment extends FragmentBase implements OnMapReadyCallback {
    SupportMapFragment fragment;
    GoogleMap map;
    /**
     * One zoom level serves both the first camera position and the camera move after a location
     * fix.
     */
    int zoomLevel = 11;
    Activity activity;
    private LinearLayout loadingLY;
    private ImageView currLocationBtn;
    private CustomViewPager viewPager;
    OwnerPlaceModel placeModel;
    /**
     * Default position, kept when there is no place model or its coordinates are zero; map taps
     * and location fixes overwrite it.
     */
    double lat = 23.1083460, lng = 57.2586227;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_manage_place1, container, false);
        activity = getActivity();

        // The pager is looked up in container, the parent this page is inflated into, not in root,
        // because the pager is outside this fragment's own layout.
        viewPager = (CustomViewPager) container.findViewById(R.id.viewpager);
        loadingLY = (LinearLayout) root.findViewById(R.id.loadingLY);
        currLocationBtn = (ImageView) root.findViewById(R.id.currLocationBtn);

        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
        // A map fragment restored by the child manager is reused, so recreation does not add a
        // second map; either one is asked for its map.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
        }
        // onMapReady fills map later; until then map is null, and the tap and location paths rely
        // on it being set.
        fragment.getMapAsync(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Bundle bd = getArguments();
        // A page retained across a turn of the screen already has its place, and lat and lng hold
        // the position the user picked.
        boolean firstCreation = placeModel == null;
        if (bd != null) {
            // The argument is read again on every call, but the firstCreation guard below stops it
            // from overwriting a position the user already picked.
            placeModel = (OwnerPlaceModel) bd.getSerializable("key_place_model");
        }

        if (placeModel != null && firstCreation) {
            // Both coordinates must be nonzero: a place with lat 0.0 and lng 10.0 keeps the
            // defaults for both.
            if (placeModel.lat != 0.0 && placeModel.lng != 0.0) {
                lat = placeModel.lat;
                lng = placeModel.lng;
            }
        }
        // Written even when the defaults are kept, so the shared model always matches the position
        // this page shows.
        RootApplication.editPlaceModel.lat = lat;
        RootApplication.editPlaceModel.lng = lng;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cached activity, which the map callbacks use to load the marker bitmap.
        activity = getActivity();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng latLng = new LatLng(lat, lng);
        // Camera jumps without animation to the starting point at zoomLevel 11.
        CameraUpdate center = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latLng, zoomLevel));
        map.moveCamera(center);

        map.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                .title(getString(R.string.position))
        );
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // clear removes the previous marker, and anything else on the map, so exactly one
                // marker marks the chosen point.
                map.clear();
                lat = latLng.latitude;
                lng = latLng.longitude;
                // Each tap updates the shared model at once, so no separate save step is needed on
                // this page.
                RootApplication.editPlaceModel.lat = lat;
                RootApplication.editPlaceModel.lng = lng;
                map.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                        .title(getString(R.string.position))
                );
            }
        });

        currLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for fine and coarse location; only onGrant continues to getMyLocation, and
                // a denial just shows a message.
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
                PermissionCompat compat = builder.build();
                compat.request();
            }
        });
    }
    // EventBus --------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to start and stop, so pager events reach this page only while it is
        // started, and each register is matched by an unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only "pager" events whose data is 0 move on: the shared ManagePlaceActivity.currPos is
        // increased first, so with currPos 0 it becomes 1 and the pager shows page 1.
        int pos = (int) event.data;
        if (event.type.equals("pager")) {
            if (pos == 0) {
                ManagePlaceActivity.currPos++;
                viewPager.setCurrentItem(ManagePlaceActivity.currPos);
            }
        }
    }

    private void getMyLocation() {
        final LocationManager locationManager;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked; if it is off, the user is offered the location
        // settings instead of a fix.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The loading overlay stays visible until the fix arrives and is hidden first thing in
            // the callback.
            loadingLY.setVisibility(View.VISIBLE);
            // oneFix asks for a single update, so the callback runs once per button press.
            SmartLocation.with(getActivity()).location().oneFix().start(
                    new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            loadingLY.setVisibility(View.GONE);

                            // Same replace-the-marker steps as a map tap, but the camera is also
                            // animated to the fix so the user sees where it landed.
                            map.clear();
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                            RootApplication.editPlaceModel.lat = lat;
                            RootApplication.editPlaceModel.lng = lng;
                            LatLng latLng = new LatLng(lat, lng);
                            map.addMarker(new MarkerOptions().position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                                    .title(activity.getString(R.string.my_location))
                            );
                            CameraUpdate center = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latLng, zoomLevel)); // show location on map
                            map.animateCamera(center);
                            Toast( R.string.success_get_your_location);
                        }
                    });

        } else {
            showGPSDisabledAlertToUser();
        }
    }

    /**
     * The positive button opens the system location settings and the dialog is cancelled whether
     * or not that screen starts; the negative button only cancels.
     */
    private void showGPSDisabledAlertToUser() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getActivity().getString(R.string.open_gps))
                .setCancelable(true)
                .setPositiveButton(getActivity().getString(R.string.enable),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                try {
                                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(callGPSSettingIntent);
                                    dialog.cancel();
                                } catch (Exception ex) {
                                    dialog.cancel();
                                }
                            }
                        });
        alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = alertDialogBuilder.create();
        try {
            // Shown only while the activity is not finishing, since a dialog cannot be shown on a
            // closing window; any failure while showing dismisses it instead.
            if (!activity.isFinishing())
                dialog.show();
            else
                dialog.dismiss();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }
}
