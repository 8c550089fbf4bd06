/*
 * Shows places matching search criteria received through intent extras, in a two-column grid. Each
 * load goes through getSearch, which asks DataFeacher for results. Its callback toggles the
 * loading, failure, empty and data layouts, then builds a fresh PlacesAdapter. The filters dialog
 * writes a service id and sort order into fields that getSearch and initAdapter both read, so
 * changing a filter reruns the search with the other criteria unchanged. Pull-to-refresh and the
 * retry button also call getSearch and differ only in whether the full-screen loading layout is
 * shown.
 */
package com.norrivik.smartzone.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.PlacesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Dialogs.FiltersDialog;
import com.norrivik.smartzone.Model.AllPlacesModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.SearchParamterModel;
import com.norrivik.smartzone.R;

public class SearchResultActivity extends ActivityBase {
    private LinearLayout parent;
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    private LinearLayout dataLY;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    private RecyclerView rv;
    private SwipeRefreshLayout swipeDataContainer;
    /**
     * Latest result, replaced by each successful response and read by initAdapter, so initAdapter
     * may only run after a response that has items.
     */
    AllPlacesModel allPlacesModel;
    FiltersDialog filtersDialog;
    /**
     * Search criteria shared by every request and by the adapter. Extras fill the first five. The
     * filters dialog fills serviceId and sortBy, which stay 0 and null until a filter is applied.
     */
    int stateId;
    int districtId;
    int subCatId;
    int catId;
    int serviceId;
    String query;
    String sortBy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        setTitle(getString(R.string.search_result));

        parent=(LinearLayout) findViewById(R.id.parent);
        loadingProgressLY=(LinearLayout) findViewById(R.id.loadingProgressLY);
        failGetDataLY=(LinearLayout) findViewById(R.id.failGetDataLY);
        failTxt=(TextView) findViewById(R.id.failTxt);
        refreshBtn=(LinearLayout) findViewById(R.id.refreshBtn);
        dataLY=(LinearLayout) findViewById(R.id.dataLY);
        swipeDataContainer=(SwipeRefreshLayout) findViewById(R.id.swipeDataContainer);
        noDataLY=(LinearLayout) findViewById(R.id.noDataLY);
        noDataTxt=(TextView) findViewById(R.id.noDataTxt);
        rv=(RecyclerView) findViewById(R.id.rv);

        filtersBtn.setVisibility(View.VISIBLE);


        Bundle extras=getIntent().getExtras();
        // Bundle.getInt yields 0 and getString yields null for a missing key, so absent extras
        // leave the criteria at those defaults.
        if(extras!=null)
        {
            catId=extras.getInt("key_category_id");
            subCatId=extras.getInt("key_sub_category_id");
            districtId=extras.getInt("key_district_id");
            stateId=extras.getInt("key_state_id");
            query=extras.getString("key_search_query");
        }

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(getActiviy(),R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe layout already shows its own spinner; the fetch
                // callback stops it.
                getSearch(false);
            }
        });


        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry from the failure layout shows the full loading layout again.
                getSearch(true);
            }
        });

        noDataTxt.setText(getString(R.string.no_places));

        rv.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(getActiviy(),2);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);

        filtersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check keeps a second dialog from opening while one is showing. The
                // dismiss listener clears the reference, so the next tap creates a new dialog
                // seeded with the current serviceId and sortBy.
                if(filtersDialog==null) {
                    filtersDialog = new FiltersDialog(getActiviy(), serviceId, sortBy, new DataFetcherCallBack() {
                        @Override
                        public void Result(Object data, String message, boolean success) {
                            // The dialog returns the chosen service id as data and the sort key as
                            // message; both are kept before the search reruns.
                            serviceId = (int) data;
                            sortBy = message;
                            getSearch(true);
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



        getSearch(true);
    }


    private void initAdapter(){

        // The adapter receives the same criteria as the request that produced allPlacesModel,
        // including the fixed 0d values.
        SearchParamterModel searchParameterModel = new SearchParamterModel(catId,subCatId,districtId,stateId,0d,0d,serviceId,query,sortBy);

        PlacesAdapter mAdapter = new PlacesAdapter(getActiviy() ,rv,allPlacesModel.items,allPlacesModel,searchParameterModel,null,false);
        rv.setAdapter(mAdapter);
    }

    private void getSearch(boolean loading){
        if(loading) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }
        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String message, boolean success) {
                loadingProgressLY.setVisibility(View.GONE);
                // Stops the indicator only when it is spinning, which happens when a
                // pull-to-refresh started this load.
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }
                ResultAPIModel resultAPIModel = (ResultAPIModel) data;
                if (success) {
                    allPlacesModel = (AllPlacesModel) resultAPIModel.data;
                    // On success dataLY is always shown and the inner branch picks the list or the
                    // empty message. For example, a null model or zero items shows noDataLY.
                    dataLY.setVisibility(View.VISIBLE);
                    if (allPlacesModel != null && allPlacesModel.items != null && allPlacesModel.items.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initAdapter();
                    }else{
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // On failure every content layout is hidden so only the retry layout remains,
                    // whether the load began with the loading layout or a swipe.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                    noDataLY.setVisibility(View.GONE);
                }
            }
        });
        dataFeacher.getSearch(catId,subCatId,districtId,stateId,query,0d ,0d,serviceId,sortBy,1,false);
    }

}
