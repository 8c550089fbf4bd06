/*
 * Shows five counters (views, favorites, reviews, offers and events) as tiles in a two-column
 * grid. getAnalytics reads the cached AnalyticsModel through DBFunction and asks the API for fresh
 * figures when the cache is null or a refresh is requested, but builds the tiles straight away
 * from whatever it has. When a fetch succeeds, the method runs again without the refresh flag, so
 * the tiles are rebuilt from the cache. A failed fetch swaps the data layout for a failure layout,
 * whose refresh button forces a new fetch just as pull-to-refresh does.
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

import com.norrivik.smartzone.Adapter.AnalyticsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Model.AnalyticModel;
import com.norrivik.smartzone.Model.AnalyticsModel;
import com.norrivik.smartzone.R;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsFragment extends FragmentBase {
    Activity activity;


    // View
    private LinearLayout parent;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    private LinearLayout dataLY;
    private SwipeRefreshLayout swipeDataContainer;
    private RecyclerView rv;


    // Obj
    AnalyticsModel analyticModel;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics, container, false);
        activity = getActivity();

        // Declare
        parent = view.findViewById(R.id.parent);
        failGetDataLY = view.findViewById(R.id.failGetDataLY);
        failTxt = view.findViewById(R.id.failTxt);
        refreshBtn = view.findViewById(R.id.refreshBtn);
        dataLY = view.findViewById(R.id.dataLY);
        swipeDataContainer = view.findViewById(R.id.swipeDataContainer);

        rv = view.findViewById(R.id.rv);

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes true so a request starts even when figures are already cached.
                getAnalytics(true);

            }
        });
        rv.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(gridLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();


        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAnalytics(true);
            }
        });

        getAnalytics(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    private void initAdapter() {
        // With nothing cached, the tiles are built from a fresh AnalyticsModel, so the grid shows
        // its default counts until a fetch fills the cache.
        if(analyticModel==null){
            analyticModel=new AnalyticsModel();
        }
        // Each entry pairs a label, an icon, one count from the model and a tint colour; the list
        // order is the order given to the adapter.
        List<AnalyticModel>mArray=new ArrayList<>();
        mArray.add(new AnalyticModel(getString(R.string.views),R.drawable.analy_views,analyticModel.viewsCount,R.color.colorAccent));
        mArray.add(new AnalyticModel(getString(R.string.favorites),R.drawable.analy_fav,analyticModel.favoriteCount,R.color.colorPrimaryDark));
        mArray.add(new AnalyticModel(getString(R.string.reviews),R.drawable.analy_ratings,analyticModel.reviewsCount,R.color.red10));
        mArray.add(new AnalyticModel(getString(R.string.offers),R.drawable.analy_offers,analyticModel.offersCount,R.color.orange5));
        mArray.add(new AnalyticModel(getString(R.string.events),R.drawable.analy_events,analyticModel.eventsCount,R.color.colorPrimary));

        AnalyticsAdapter adapter = new AnalyticsAdapter(activity , rv , mArray);
        rv.setAdapter(adapter);
    }

    private void getAnalytics(boolean isRefresh) {
        // Example: on first launch the cache is null, so a request starts and the tiles
        // immediately show default counts. When it succeeds, getAnalytics(false) reads the cache
        // again and, if it now holds figures, redraws the tiles without another request.
        analyticModel = DBFunction.getAnalytics();
        if (analyticModel == null||isRefresh) {
            DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object value, String from, boolean success) {
                    // A reply after the screen was left has no screen to fill.
                    if (!isAdded()) return;
                    if (swipeDataContainer.isRefreshing()) {
                        swipeDataContainer.setRefreshing(false);
                    }

                    // "fail" and an unsuccessful result are handled alike: the data layout is
                    // hidden and the failure layout is shown.
                    if(from.equals("fail")){
                        dataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.VISIBLE);
                    }
                    else if (success) {
                        getAnalytics(false);
                    } else {
                        dataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.VISIBLE);
                    }
                }
            });

            dataFeacher.getAnalytics(false);
        }
        // These lines run right after a request is started, not after it answers, so the data
        // layout is shown and the tiles are built even while a fetch is still pending.
        dataLY.setVisibility(View.VISIBLE);
        failGetDataLY.setVisibility(View.GONE);
        initAdapter();
    }

}
