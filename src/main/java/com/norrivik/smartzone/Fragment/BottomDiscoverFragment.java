/*
 * Shows a map centred on the stored user location, or on a built-in default point, and fills it
 * with markers for places from a search. onCreateView reuses or creates the child map fragment and
 * requests the map. onMapReady then sets up the camera and listeners and runs the first search.
 * Later searches are triggered by each camera idle, the search screen's result, the filters dialog
 * and the start-search button. Every getSearch sends the shared filter fields and the current
 * camera centre to DataFeacher. Returned places build up in placeModelList, and setMapMarkers
 * draws the places not yet drawn. Tapping a marker's info window opens the details of the place
 * mapped to that marker.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norrivik.smartzone.Activity.PlaceDetailsActivity;
import com.norrivik.smartzone.Activity.SearchActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.FiltersDialog;
import com.norrivik.smartzone.Model.AllPlacesModel;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ImageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomDiscoverFragment extends FragmentBase implements OnMapReadyCallback {
    Activity activity;
    private LinearLayout loadingLY;


    private CardView searchLY;
    private TextView startSearchBtn;

    /**
     * Used only to place the first camera; each camera idle overwrites it with the truncated zoom.
     */
    private int zoomLevel = 12;
    /**
     * Starting centre when UtilityApp has no user location; after that lat/lng follow the camera
     * target and are the point sent with every search.
     */
    private double lat = 24.713544339529943;
    private double lng = 46.67536709457636;
    /**
     * Milliseconds between a camera idle and the search it schedules.
     */
    private static final int DElAY_TIME = 350;

    private LinearLayout filtersBtn;
    private FiltersDialog filtersDialog;

    /**
     * serviceId starts at 0 and sortBy at null until the filters dialog returns; both are handed
     * to the dialog so it opens on the current choice.
     */
    private int serviceId;
    private String sortBy;

    private AllPlacesModel allPlacesModel;
    GoogleMap map;
    SupportMapFragment fragment;

    /**
     * These search filters stay 0 or null until SearchActivity returns RESULT_OK; they are then
     * kept for every later search, including map-move searches.
     */
    private int catId;
    private int subCatId;
    private int districtId;
    private int stateId;

    private String query;
    /**
     * Request code that onActivityResult checks to recognise the search screen's answer.
     */
    private final int REQUEST_SEARCH = 120;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_discover, container, false);
        activity = getActivity();

        searchLY = (CardView) v.findViewById(R.id.searchLY);
        loadingLY = (LinearLayout) v.findViewById(R.id.loadingLY);
        startSearchBtn = (TextView) v.findViewById(R.id.startSearchBtn);

        filtersBtn = (LinearLayout) v.findViewById(R.id.filtersBtn);

        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
        // The map fragment is created only when the child manager holds none (a restored one is
        // reused); onMapReady is wired up either way.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
        }
        // map stays null until onMapReady runs, so nothing may add markers before then.
        fragment.getMapAsync(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        searchLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(activity, SearchActivity.class);
                startActivityForResult(searchIntent, REQUEST_SEARCH);
            }
        });

        filtersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check allows only one dialog at a time; the dismiss listener clears it,
                // so the next tap builds a new dialog with the latest serviceId and sortBy.
                if (filtersDialog == null) {
                    filtersDialog = new FiltersDialog(activity, serviceId, sortBy, new DataFetcherCallBack() {
                        @Override
                        public void Result(Object selectedServiceId, String selectedSort, boolean isSuccess) {
                            // The dialog returns the service id boxed in selectedServiceId and the
                            // sort key in selectedSort. The new values go into the next search.
                            serviceId = (int) selectedServiceId;
                            sortBy = selectedSort;
                            getSearch();
                        }
                    });

                    filtersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            filtersDialog = null;
                        }
                    });

                    filtersDialog.show();
                }
            }
        });


        startSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides after its first tap and then only reruns the search.
                if (startSearchBtn.getVisibility() == View.VISIBLE)
                    startSearchBtn.setVisibility(View.GONE);
                getSearch();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because setMapMarkers draws on this field.
        map = googleMap;
        UserLocationModel userLocationModel = UtilityApp.getUserLocation();
        if (userLocationModel != null) {
            lat = userLocationModel.lat;
            lng = userLocationModel.lng;
        }
        CameraUpdate zoom = CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(
                        new LatLng(lat, lng), zoomLevel
                ));

        map.moveCamera(zoom);
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style));
        // Each idle records the new centre and schedules its own search 350 ms later. Earlier
        // scheduled searches are not cancelled, so a quick series of moves can send several
        // requests.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                System.out.println("Log onCameraIdle" + firstOpen);
                LatLng target = map.getCameraPosition().target;
                lat = target.latitude;
                lng = target.longitude;
                // The cast drops the fraction, e.g. zoom 13.7 becomes 13.
                zoomLevel = (int) map.getCameraPosition().zoom;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSearch();
                    }
                }, DElAY_TIME);
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    Intent placeDetailsActivity = new Intent(activity, PlaceDetailsActivity.class);
                    // The place id comes from mapMarker, filled in setMapMarkers with one entry
                    // per drawn marker.
                    placeDetailsActivity.putExtra("key_place_id", mapMarker.get(marker));
                    activity.startActivity(placeDetailsActivity);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // First search, run once the map exists so its results can be drawn.
        getSearch();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            // With RESULT_OK the search screen is expected to return an Intent; only a non-null
            // bundle updates the filters.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for any key the search screen did not set.
                catId = bundle.getInt("key_category_id");
                subCatId = bundle.getInt("key_sub_category_id");
                districtId = bundle.getInt("key_district_id");
                stateId = bundle.getInt("key_state_id");
                query = bundle.getString("key_search_query");
                getSearch();
            }
        }
    }

    /**
     * Searches around the current lat/lng with the stored filters, asking for page 1. The loading
     * view is hidden on any answer. On failure nothing else changes. On success, new items are
     * appended to placeModelList and markers are added for them. An empty answer only shows a
     * toast and leaves the existing markers in place.
     */
    private void getSearch() {
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean isSuccess) {
                loadingLY.setVisibility(View.GONE);

                // The cast runs before isSuccess is checked, so result must be a ResultAPIModel or
                // null in every case.
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (isSuccess) {
                    allPlacesModel = (AllPlacesModel) resultAPIModel.data;
                    if (allPlacesModel == null || allPlacesModel.items == null || allPlacesModel.items.size() <= 0) {
                        Toast(R.string.no_nearest_palces);
                    } else {
                        firstOpen = false;
                        placeModelList.addAll(allPlacesModel.items);
                        setMapMarkers();
                    }
                }

            }
        }).getSearch(catId, subCatId, districtId, stateId, query, lat, lng, serviceId, sortBy, 1, false);

    }

    /**
     * placeModelList only grows; it is never cleared, so each setMapMarkers pass walks every place
     * received so far.
     */
    private List<Marker> markerList = new ArrayList<>();
    private List<PlaceModel> placeModelList = new ArrayList<>();
    /**
     * Set false after the first non-empty result; in the code shown it is only printed in the idle
     * log.
     */
    private boolean firstOpen = true;
    /**
     * Maps each drawn marker to its place id; it is both the duplicate check and the lookup for
     * info-window taps.
     */
    private Map<Marker, Integer> mapMarker = new HashMap<>();

    private void setMapMarkers() {
        for (PlaceModel placeModel : placeModelList) {
            // skip places that already have a marker on the map
            if (!mapMarker.containsValue(placeModel.id)) {
                LatLng latLng = new LatLng(placeModel.lat, placeModel.lng);
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_map_marker)))
                        .title(placeModel.name));
                mapMarker.put(marker, placeModel.id);
            }
        }
    }
}
