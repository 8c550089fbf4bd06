/*
 * Lets the user pick one point on a Google map inside a dialog and passes it to a registered
 * callback when the user confirms. onResume attaches a map fragment and requests the map. Once the
 * map is ready, selectEventMap wires the buttons and listeners and places the camera. A point
 * comes either from a map tap or from a single device location fix. Both write selectLocation,
 * which the confirm button requires before it dismisses the dialog and reports the point. Gestures
 * update zoomLevel, and location fixes and a preselected point reuse it.
 */
package com.norrivik.smartzone.Dialogs;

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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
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
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.OnMapDialogCallBack;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ImageHandler;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

public class MapDialog extends DialogFragment implements OnMapReadyCallback {
    TextView confirmBtn;
    Activity activity;
    /**
     * Static, so one map reference is shared by every instance of this dialog, and each onMapReady
     * overwrites it.
     */
    static GoogleMap map;
    SupportMapFragment fragment;
    /**
     * Public so a caller can preset a point before the map loads: the camera then opens on it at
     * zoomLevel and no automatic location lookup runs. Null means nothing is chosen yet, and the
     * confirm button refuses it.
     */
    public LatLng selectLocation;
    public OnMapDialogCallBack onMapDialogCallBack;
    private TextView myLocationBtn;
    LatLng newAddress;
    /**
     * Starts at 17. After each user gesture it is replaced by the whole-number part of the zoom,
     * so 15.8 becomes 15.
     */
    int zoomLevel = 17;
    View view;
    double defaultLat = 31.3465512, defaultLng = 34.3043833;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and finds the buttons. The map is attached later in onResume,
        // and no listeners exist until the map is ready.
        view = inflater.inflate(R.layout.dialog_map, container, false);
        confirmBtn = view.findViewById(R.id.confirmBtn);
        myLocationBtn = view.findViewById(R.id.myLocationBtn);
        activity = getActivity();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
        // The child fragment manager is used because the map fragment sits inside this dialog's
        // own layout. This runs on every resume, so the map is requested again each time.
        // onMapReady and selectEventMap then run again, registering the listeners anew and
        // re-centring the camera on the current selectLocation.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        } else {
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        selectEventMap();
    }

    private void selectEventMap() {
        try {
            // Turns off the map's built-in location layer; myLocationBtn requests a fix through
            // getMyLocation instead.
            map.setMyLocationEnabled(false);
            myLocationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMyLocation();
                }
            });
            CameraUpdate center = null;
            // With no preselected point the camera opens on the fixed default coordinates at zoom
            // 10, wider than the 17 used for the device position. A preselected point is centred.
            if (selectLocation == null) {
                center =
                        CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(defaultLat, defaultLng), 10));
            } else {
                center = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(selectLocation, zoomLevel));
            }
            map.moveCamera(center);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Clearing first keeps a single marker on the map, so a tapped point replaces
                    // any earlier marker, including one placed by a location fix.
                    map.clear();
                    map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(getActivity(), R.drawable.ic_map_marker)))
                            .title(getResources().getString(R.string.my_location)));
                    newAddress = latLng;
                    selectLocation = latLng;
                }
            });

            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    // Remember the zoom the user chose so the location marker keeps it: it is read
                    // when the gesture ends.
                    if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                        // The idle listener is installed per gesture and removes itself after one
                        // read, so camera moves made by code, such as the animation after a fix,
                        // do not set zoomLevel on their own.
                        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                CameraPosition pos = map.getCameraPosition();
                                zoomLevel = (int) pos.zoom;
                                map.setOnCameraIdleListener(null);
                            }
                        });
                    }
                }
            });
            // Runs right after the map is ready when no point is selected yet, so the device
            // position becomes the selection without any tap.
            if (selectLocation == null) getMyLocation();
            confirmBtn();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmBtn() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing point becomes an exception so the catch below shows the
                    // please-select-point toast and keeps the dialog open.
                    if (selectLocation == null) {
                        throw new Exception("no_point");
                    }
                    // The dialog is dismissed before the callback runs; the callback receives the
                    // point, the tag "selectLocation" and true.
                    MapDialog.this.dismiss();
                    onMapDialogCallBack.dialogResult(selectLocation, "selectLocation", true);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    GlobalData.Toast(activity, R.string.please_select_point);
                }
            }
        });
    }

    /**
     * Must be set before the user confirms, since the confirm button calls this callback directly.
     */
    public void setOnMapDialogCallBack(OnMapDialogCallBack onMapDialogCallBack) {
        this.onMapDialogCallBack = onMapDialogCallBack;
    }


    /**
     * Shown when the GPS provider is off, and it cannot be cancelled by back or an outside touch.
     * Enable opens the system location settings and also closes this map dialog. Cancel only
     * closes the alert, so the map stays open for tapping a point.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getActivity().getString(R.string.open_gps)).setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.enable), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                        dialog.cancel();
                        MapDialog.this.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    private void getMyLocation() {
        // Removes any current marker before asking for a fix; selectLocation keeps its old value
        // until a fix arrives.
        map.clear();
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; when it is off, no fix is requested and the settings
        // prompt is shown instead.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // One fix per request, so later fixes never replace a point the user tapped.
            SmartLocation.with(getActivity()).location().oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            if (!isAdded()) return; // the dialog closed before the fix came
                            double myLocationLatitude = location.getLatitude();
                            double myLocationLongitude = location.getLongitude();
                            // This local shadows the field of the same name, so the newAddress
                            // field keeps the last tapped point.
                            LatLng newAddress = new LatLng(myLocationLatitude, myLocationLongitude);
                            map.addMarker(new MarkerOptions()
                                    .position(newAddress)
                                    .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                                    .title(getResources().getString(R.string.my_location)));

                            // Writing selectLocation makes the fix confirmable at once, and a
                            // later map tap overwrites it.
                            selectLocation = newAddress;
                            // Animates to the fix at the last zoom the user chose, or 17 if no
                            // gesture has happened yet.
                            CameraUpdate center = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(newAddress, zoomLevel));
                            map.animateCamera(center);
                            GlobalData.Toast(activity, R.string.success_get_location_can_change_it);
                        }
                    });
        } else {
            showGPSDisabledAlertToUser();
        }
    }

    private DialogFragment getMapDialog() {
        return this;
    }
}
