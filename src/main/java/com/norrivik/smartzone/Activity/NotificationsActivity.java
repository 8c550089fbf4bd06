/*
 * Loads notifications and shows them in a vertical list with dividers, switching among loading,
 * failure, empty and data layouts. getNotifications is called on start, by the refresh button and
 * by pull to refresh. Its callback hides the progress views and picks the layout to show from the
 * result. On a non-empty list it builds a new adapter through initAdapter.
 */
package com.norrivik.smartzone.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.NotificationsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.AllNotificationsModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class NotificationsActivity extends ActivityBase {

    private LinearLayout refreshBtn;
    private LinearLayout dataLY;
    private RecyclerView rv;
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    AllNotificationsModel allNotificationsModel;
    private LinearLayout parent;
    private SwipeRefreshLayout swipeDataContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_states);
        setTitle(getString(R.string.notifications));

        parent=findViewById(R.id.parent);
        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        failTxt = findViewById(R.id.failTxt);
        refreshBtn = findViewById(R.id.refreshBtn);
        dataLY = findViewById(R.id.dataLY);
        swipeDataContainer = findViewById(R.id.swipeDataContainer);
        noDataLY = findViewById(R.id.noDataLY);
        noDataTxt = findViewById(R.id.noDataTxt);
        rv = findViewById(R.id.rv);


        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(getActiviy(),R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe layout already shows its own spinner, so the
                // current list stays visible while reloading.
                getNotifications(false);
            }
        });



        //-------------------initView--------------------
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActiviy());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(getActiviy(),layoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        rv.setLayoutManager(layoutManager);


        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNotifications(true);
            }
        });
        noDataTxt.setText(getString(R.string.no_notifications));
        // The first load and the refresh button pass true, which hides the data and failure
        // layouts and shows the progress layout until the callback runs.
        getNotifications(true);
    }

    /**
     * Called only after the callback has checked that allNotificationsModel and its items are
     * non-null and non-empty; each successful load replaces the adapter instead of updating the
     * old one.
     */
    private void initAdapter() {
        NotificationsAdapter adapter = new NotificationsAdapter(getActiviy(), rv, allNotificationsModel.items,allNotificationsModel);
        rv.setAdapter(adapter);
    }

    private void getNotifications(boolean showLoading) {
        if (showLoading){
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }

        // The same fixed client id is sent on every call.
        int clientId=1;
        final DataFeacher dataFetcher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String status, boolean success) {
                // Runs for every outcome, so both the progress layout and the swipe spinner are
                // cleared whether the request succeeded or failed.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing())
                    swipeDataContainer.setRefreshing(false);

                ResultAPIModel resultAPIModel =(ResultAPIModel) object;

                if (success){
                    allNotificationsModel =(AllNotificationsModel)resultAPIModel.data;

                    dataLY.setVisibility(View.VISIBLE);
                    // A null model, null items or an empty list all fall through to the no-data
                    // layout, while dataLY stays visible.
                    if (allNotificationsModel != null && allNotificationsModel.items != null && allNotificationsModel.items.size() > 0){
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);

                        initAdapter();
                    }else{
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                }else {
                    // On failure, the failure layout is the only one of these views left visible.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                    noDataLY.setVisibility(View.GONE);

                }

            }
        });

        dataFetcher.getNotifications(clientId,false);
    }

}
