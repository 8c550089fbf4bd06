/*
 * Lists nearby places in a two-column grid and switches among loading, failure and data layouts.
 * getPlaces is the one load path. Creation and the retry button call it with byForce true, which
 * shows the full-screen loader. Swipe-to-refresh calls it with false, which keeps the current
 * layouts under the spinner. It reads the stored location first and sends no request when there is
 * none; otherwise the callback clears the loading indicators and shows the list, a no-places
 * message or the failure layout.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.PlacesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;

import java.util.List;

/**
 * Grid of the places nearest to the stored location of the device (FragmentShowActivity,
 * "frag_nearest_places"). Without a stored location the no-data view asks to turn location on.
 */
public class NearestPlacesFragment extends FragmentBase {
    Activity activity;

    private LinearLayout parent;

    private LinearLayout loadingProgressLY;

    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;

    private LinearLayout dataLY;
    private SwipeRefreshLayout swipeDataContainer;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    private RecyclerView rv;

    /**
     * Each successful load replaces the whole list, and a new adapter is then built over it.
     */
    List<PlaceModel> placeModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearest_places, container, false);

        activity = getActivity();

        parent = (LinearLayout) view.findViewById(R.id.parent);

        loadingProgressLY = view.findViewById(R.id.loadingProgressLY);

        failGetDataLY = view.findViewById(R.id.failGetDataLY);
        failTxt = view.findViewById(R.id.failTxt);
        refreshBtn = view.findViewById(R.id.refreshBtn);

        dataLY = view.findViewById(R.id.dataLY);
        swipeDataContainer = view.findViewById(R.id.swipeDataContainer);
        noDataLY = view.findViewById(R.id.noDataLY);
        noDataTxt = view.findViewById(R.id.noDataTxt);
        rv = view.findViewById(R.id.rv);

        // The grid's own size does not depend on its items, so item changes need no relayout of
        // the RecyclerView itself.
        rv.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPlaces(false);
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlaces(true);
            }
        });

        getPlaces(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity = getActivity();
    }

    /**
     * The nearest places come as one list, so the adapter gets no page model and loads no more.
     */
    private void initAdapter() {
        PlacesAdapter adapter = new PlacesAdapter(activity, rv, placeModels, null, null, null, false);
        rv.setAdapter(adapter);
    }

    /**
     * The stored location is read on every load, so a refresh picks up a fix taken meanwhile.
     */
    private void getPlaces(boolean byForce) {
        UserLocationModel userLocationModel = UtilityApp.getUserLocation();
        // With no stored location no request is sent, and the data layout shows the
        // enable-location message in place of the list.
        if (userLocationModel == null) {
            loadingProgressLY.setVisibility(View.GONE);
            failGetDataLY.setVisibility(View.GONE);
            // A swipe may have started this call, so its spinner is stopped here too or it would
            // keep spinning.
            if (swipeDataContainer.isRefreshing()) {
                swipeDataContainer.setRefreshing(false);
            }
            dataLY.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            noDataTxt.setText(activity.getString(R.string.should_enable_gps_to_use_app));
            noDataLY.setVisibility(View.VISIBLE);
            return;
        }

        // Only a forced load hides the current content; a swipe refresh leaves it visible until
        // the answer arrives.
        if (byForce) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }

        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean done) {
                // The loader and the swipe spinner are cleared on every outcome, success or
                // failure.
                loadingProgressLY.setVisibility(View.GONE);

                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }

                ResultAPIModel resultAPIModel = (ResultAPIModel) result;

                if (done) {
                    placeModels = (List<PlaceModel>) resultAPIModel.data;

                    dataLY.setVisibility(View.VISIBLE);
                    failGetDataLY.setVisibility(View.GONE);

                    // A null or empty list counts as no places nearby, not as a failure.
                    if (placeModels == null || placeModels.size() <= 0) {
                        noDataTxt.setText(activity.getString(R.string.no_places_near_you));
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    } else {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        // The adapter is created only when there is something to show.
                        initAdapter();
                    }
                } else {
                    // failTxt is left unchanged, so the failure layout keeps its own text, and
                    // refreshBtn retries with a forced load.
                    failGetDataLY.setVisibility(View.VISIBLE);

                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                }
            }
        });
        // The coordinates come from the location read at the top of this call.
        dataFeacher.getNearestPlaces(userLocationModel.lat, userLocationModel.lng, false);
    }
}
