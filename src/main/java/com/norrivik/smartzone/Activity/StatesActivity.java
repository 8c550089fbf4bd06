/*
 * Shows the states of one district in a vertical list, with views for loading, failure and an
 * empty result. onCreate reads the district id from the launching intent, binds the views and
 * starts the first fetch. getStates asks DataFeacher for the states and toggles the views in its
 * callback; a successful non-empty result is stored in stateModels and handed to a new adapter.
 * The retry button and swipe-to-refresh both call getStates again, and only the retry path shows
 * the full-screen loader.
 */
package com.norrivik.smartzone.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.CitiesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class StatesActivity  extends ActivityBase {
    /**
     * Replaced on every successful fetch and read by initAdapter, so the adapter always gets the
     * latest list.
     */
    List<StateModel> stateModels;
    private LinearLayout parent, loadingProgressLY, failGetDataLY, refreshBtn, dataLY, noDataLY;
    private TextView failTxt, noDataTxt;
    private RecyclerView rv;
    private SwipeRefreshLayout swipeDataContainer;
    /**
     * Stays 0 when the intent carries no extras, and Bundle.getInt also returns 0 when the key is
     * missing, so the fetch then runs with district 0.
     */
    int districtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_states);
        setTitle(getString(R.string.states));
        parent = findViewById(R.id.parent);
        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        failTxt = findViewById(R.id.failTxt);
        refreshBtn = findViewById(R.id.refreshBtn);
        dataLY = findViewById(R.id.dataLY);
        swipeDataContainer = findViewById(R.id.swipeDataContainer);
        noDataLY = findViewById(R.id.noDataLY);
        noDataTxt = findViewById(R.id.noDataTxt);
        rv = findViewById(R.id.rv);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            districtId = bundle.getInt("key_district_id");
        }

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(getActiviy(), R.color.colorPrimary));
        // A pull passes false so the current list stays visible under the refresh spinner instead
        // of switching to the loader.
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getStates(false);
            }
        });

        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActiviy());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(layoutManager);

        noDataTxt.setText(getString(R.string.no_states));

        // Retry passes true so the failure view is hidden and the loader is shown while the
        // request runs.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStates(true);
            }
        });

        getStates(true);
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one, so each refresh rebinds
     * the whole list.
     */
    private void initAdapter() {
        CitiesAdapter citiesAdapter = new CitiesAdapter(getActiviy(), rv, stateModels, true);
        rv.setAdapter(citiesAdapter);
    }

    /**
     * firstTimeGetData only controls the loading state shown before the request; the callback
     * handles both kinds of call the same way.
     */
    private void getStates(boolean firstTimeGetData) {
        if (firstTimeGetData) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean success) {
                // Both progress indicators are cleared first, so neither keeps spinning whatever
                // the outcome.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }
                // The cast runs before the success check, but model.data is only read on success.
                ResultAPIModel model = (ResultAPIModel) obj;
                if (success) {
                    stateModels = (List<StateModel>) model.data;
                    // dataLY is shown even for an empty result because the no-data view appears
                    // inside it; for example, an empty list shows noDataLY and hides rv.
                    dataLY.setVisibility(View.VISIBLE);
                    if (stateModels != null && stateModels.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initAdapter();
                    } else {
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // On failure every content view is hidden so only the retry layout remains.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                    noDataLY.setVisibility(View.GONE);
                }
            }
        }).getStates(districtId, false);
    }
}
