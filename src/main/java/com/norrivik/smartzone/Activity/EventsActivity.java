/*
 * Shows the first page of events as a vertical list. getEvents drives all loading: the first load
 * and the retry button pass true and show the full-screen loading view, while swipe-to-refresh
 * passes false and leaves the current list on screen under the swipe spinner. The callback puts
 * the screen into one of three states: the list with a new adapter, the no-events message, or the
 * failure view.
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

import com.norrivik.smartzone.Adapter.EventsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.AllEventsModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class EventsActivity extends ActivityBase {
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
     * Replaced on every successful response and passed whole to the adapter along with its items.
     */
    AllEventsModel allEventsModel;
    private LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        setTitle(getString(R.string.events));

        parent=findViewById(R.id.parent);
        loadingProgressLY =  findViewById(R.id.loadingProgressLY);
        failGetDataLY =  findViewById(R.id.failGetDataLY);
        failTxt =  findViewById(R.id.failTxt);
        refreshBtn =  findViewById(R.id.refreshBtn);
        dataLY =  findViewById(R.id.dataLY);
        swipeDataContainer = findViewById(R.id.swipeDataContainer);
        noDataLY =  findViewById(R.id.noDataLY);
        noDataTxt =  findViewById(R.id.noDataTxt);
        rv =  findViewById(R.id.rv);

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(getActiviy(), R.color.colorPrimary));

        // Passing false keeps the existing content visible; the swipe spinner alone shows
        // progress.
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEvents(false);
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEvents(true);
            }
        });

        noDataTxt.setText(getString(R.string.no_events));
        rv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActiviy());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        filtersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        getEvents(true);
    }

    /**
     * Each successful load creates a new adapter and replaces the previous one, so nothing from an
     * earlier response is kept.
     */
    private void initAdapter() {
        EventsAdapter eventsAdapter = new EventsAdapter(getActiviy(), rv, allEventsModel.items, allEventsModel, false);
        rv.setAdapter(eventsAdapter);
    }

    /**
     * When showLoading is false, the visible views are left as they are until the response
     * arrives.
     */
    private void getEvents(boolean showLoading) {
        if (showLoading) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }
        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean allOk) {
                loadingProgressLY.setVisibility(View.GONE);
                // The swipe spinner is stopped whatever the outcome, including after a failure.
                if (swipeDataContainer.isRefreshing())
                    swipeDataContainer.setRefreshing(false);
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (allOk) {
                    allEventsModel = (AllEventsModel) resultAPIModel.data;
                    dataLY.setVisibility(View.VISIBLE);
                    // A null model, a null item list or an empty list all lead to the no-events
                    // message inside the visible data area.
                    if (allEventsModel != null &&
                            allEventsModel.items != null &&
                            allEventsModel.items.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);

                        failGetDataLY.setVisibility(View.GONE);

                        initAdapter();
                    } else {
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the data area, the list and the empty message are all hidden, so
                    // only the failure view with its retry button remains.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);

                    rv.setVisibility(View.GONE);
                    noDataLY.setVisibility(View.GONE);
                }
            }
        });
        // Always requests page 1.
        dataFeacher.getEvents(1, false);
    }
}
