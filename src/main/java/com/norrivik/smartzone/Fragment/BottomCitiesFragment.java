/*
 * Shows the list of districts in a vertical RecyclerView. The districts come from the local cache
 * through DBFunction and are fetched from the API only when that cache is null. Pull-to-refresh is
 * switched off, so after a failure the only way to try again is the refresh button, which shows
 * the loading view and repeats the same cache-then-fetch path.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.CitiesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class BottomCitiesFragment extends FragmentBase {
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

    // Obj
    List<DistrictModel> districtModels;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_cities, container, false);
        activity = getActivity();

        // Declare
        parent = view.findViewById(R.id.parent);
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        // Disabling the swipe container means a pull gesture starts no refresh.
        swipeDataContainer.setEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the failure view for the loading view before retrying. If the cache has
                // been filled in the meantime, getDistricts shows it without making a request.
                failGetDataLY.setVisibility(View.GONE);
                loadingProgressLY.setVisibility(View.VISIBLE);
                getDistricts();
            }
        });

        getDistricts();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }


    private void initAdapter() {
        // Builds a new adapter from the current districtModels each time the list is shown.
        CitiesAdapter adapter = new CitiesAdapter(activity, rv, districtModels, false);
        rv.setAdapter(adapter);
    }


    private void getDistricts() {
        // Null means nothing is cached. A non-null list, even an empty one, is shown as it is
        // without a request.
        districtModels = DBFunction.getDistricts();
        if (districtModels == null) {
            DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object value, String from, boolean success) {

                    // Success re-reads the cache instead of using value, so a cache that is still
                    // null starts another fetch. Failure shows the failure view and its retry.
                    if (success) {
                        getDistricts();
                    } else {
                        loadingProgressLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.VISIBLE);
                    }
                }
            });

            dataFeacher.getDistricts(false);
        } else {
            // Only the data layout and the list are made visible here; the loading and failure
            // views are left in whatever state they were.
            dataLY.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
            initAdapter();
        }
    }

}
