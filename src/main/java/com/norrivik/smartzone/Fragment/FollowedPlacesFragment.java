/*
 * Lists places in a two-column vertical grid, either favourite or followed places depending on the
 * "key_fragment_type" argument. It uses the same loading, failure, empty and data panels as the
 * categories screen. onActivityCreated reads the type before the first load, because getPlaces
 * uses it to choose the request and initAdapter passes it to the adapter. The callback stores the
 * result in allPlacesModel, which initAdapter reads.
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
import com.norrivik.smartzone.Model.AllPlacesModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class FollowedPlacesFragment extends FragmentBase {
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
     * Last result from a successful fetch; initAdapter reads both its items and the model itself.
     */
    AllPlacesModel allPlacesModel;

    /**
     * Stays null when the fragment has no arguments, in which case followed places are loaded.
     */
    String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_followed_places, container, false);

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

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("key_fragment_type");
        }

        swipeDataContainer.setColorSchemeColors(
                ContextCompat.getColor(activity, R.color.colorPrimary)
        );

        // Setup refresh listener which triggers new data loading
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false keeps the current content visible during a swipe refresh; only forced
                // loads show the loading panel.
                getPlaces(false);
            }
        });

        noDataTxt.setText(activity.getString(R.string.no_places));

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlaces(true);
            }
        });

        // First load runs after the type is read, so the request matches the requested list.
        getPlaces(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity = getActivity();

    }

    private void initAdapter() {
        // A fresh adapter per successful load gets the item list, the whole model and the fragment
        // type.
        PlacesAdapter adapter = new PlacesAdapter(activity, rv, allPlacesModel.items, allPlacesModel, null, type, false);
        rv.setAdapter(adapter);
    }

    private void getPlaces(boolean byForce) {
        if (byForce) {
            loadingProgressLY.setVisibility(View.VISIBLE);

            failGetDataLY.setVisibility(View.GONE);

            dataLY.setVisibility(View.GONE);
        }

        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean done) {
                // Loading is hidden and the swipe spinner stopped for every outcome.
                loadingProgressLY.setVisibility(View.GONE);

                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }

                ResultAPIModel resultAPIModel = (ResultAPIModel) result;

                if (done) {
                    allPlacesModel = (AllPlacesModel) resultAPIModel.data;

                    dataLY.setVisibility(View.VISIBLE);

                    // A null model, null items or zero items all count as empty, e.g. a model with
                    // an empty items list shows noDataLY.
                    boolean noData = allPlacesModel == null || allPlacesModel.items == null || allPlacesModel.items.size() <= 0;
                    if (noData) {
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    } else {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);

                        failGetDataLY.setVisibility(View.GONE);

                        initAdapter();
                    }
                } else {
                    // Failure hides the data panel and the grid, leaving refreshBtn as the way to
                    // retry.
                    failGetDataLY.setVisibility(View.VISIBLE);

                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                }
            }
        });

        // Exact match on "frag_favorite_places"; with the constant first, a null type does not
        // throw and falls through to followed places.
        if ("frag_favorite_places".equals(type)) {
            // Both requests always ask for page 1.
            dataFeacher.getFavoritePlaces(1, false);
        } else {
            dataFeacher.getFollowedPlaces(1, false);
        }
    }
}
