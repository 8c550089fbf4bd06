/*
 * Loads the latest offers through DataFeacher and switches the screen between a loading layout, a
 * failure layout, and a data layout that holds either the list or an empty-state message.
 * onCreateView binds every view and gives the RecyclerView a vertical layout manager.
 * onActivityCreated then wires pull-to-refresh and the retry button and starts the first load, so
 * the views must already be bound when getOffers runs. The fetch callback writes the response into
 * allOffersModel, which initAdapter reads to build a new list adapter.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.OffersAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.AllOffersModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class LastOffersFragment extends FragmentBase {

    Activity activity;
    private LinearLayout parent, loadingProgressLY,failGetDataLY,refreshBtn,dataLY,noDataLY;
    private SwipeRefreshLayout swipeDataContainer;
    private RecyclerView rv;
    private TextView failTxt,noDataTxt;
    AllOffersModel allOffersModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_offers, container, false);
        activity = getActivity();
        parent = (LinearLayout) view.findViewById(R.id.parent);
        loadingProgressLY=(LinearLayout) view.findViewById(R.id.loadingProgressLY);
        failGetDataLY=(LinearLayout) view.findViewById(R.id.failGetDataLY);
        failTxt=(TextView) view.findViewById(R.id.failTxt);
        refreshBtn=(LinearLayout) view.findViewById(R.id.refreshBtn);
        dataLY=(LinearLayout) view.findViewById(R.id.dataLY);
        swipeDataContainer=(SwipeRefreshLayout)view.findViewById(R.id.swipeDataContainer);
        noDataLY=(LinearLayout) view.findViewById(R.id.noDataLY);
        noDataTxt=(TextView) view.findViewById(R.id.noDataTxt);
        rv= (RecyclerView) view.findViewById(R.id.rv);
        // The list's own bounds do not depend on its contents, so item changes do not force a full
        // relayout of the RecyclerView.
        rv.setHasFixedSize(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(mLinearLayoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity,R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false because the SwipeRefreshLayout already shows its
                // own spinner; the other layouts stay as they are until the result arrives.
                getOffers(false);
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOffers(true);
            }
        });
        getOffers(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity=getActivity();

    }

    private void initAdapter(){
        // A new adapter is built on every successful load and replaces the previous one; it
        // receives both the item list and the whole model.
        OffersAdapter offersAdapter=new OffersAdapter(activity,rv,allOffersModel.items,allOffersModel,false);
        rv.setAdapter(offersAdapter);
    }

    private void initTypesAdapter(){

    }

    /**
     * With showLoading true, only the loading layout stays visible until the callback decides
     * between the failure layout and the data layout.
     */
    private void getOffers(boolean showLoading){
        if(showLoading){
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }

        DataFeacher dataFeacher = new DataFeacher(activity,
                new DataFetcherCallBack() {
                    @Override
                    public void Result(Object result,String message,boolean isdone) {
                        loadingProgressLY.setVisibility(View.GONE);
                        // Stops the swipe spinner on both success and failure, so a refresh never
                        // keeps spinning after the response.
                        if(swipeDataContainer.isRefreshing()){
                            swipeDataContainer.setRefreshing(false);
                        }
                        // The result is cast before isdone is checked, so the callback expects a
                        // ResultAPIModel in both branches.
                        ResultAPIModel res=(ResultAPIModel)result;
                        if(isdone) {
                            allOffersModel=(AllOffersModel)res.data;

                            dataLY.setVisibility(View.VISIBLE);
                            // A null model, a null list and an empty list all show the no-data
                            // message instead of the list, so initAdapter only runs when there is
                            // at least one item.
                            if(allOffersModel != null && allOffersModel.items != null && allOffersModel.items.size()>0){
                                rv.setVisibility(View.VISIBLE);
                                noDataLY.setVisibility(View.GONE);
                                initAdapter();
                            }else{
                                noDataLY.setVisibility(View.VISIBLE);
                                rv.setVisibility(View.GONE);
                            }


                        }else{
                            failGetDataLY.setVisibility(View.VISIBLE);
                            // On failure the data layout is hidden, so a list from an earlier
                            // successful load is not shown beside the failure layout.
                            dataLY.setVisibility(View.GONE);
                        }


                    }
                });
        dataFeacher.getLastOffers(1,false);
    }
}
