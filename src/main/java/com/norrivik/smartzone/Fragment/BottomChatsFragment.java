/*
 * Lists the user's chats in a vertical RecyclerView, with separate views for loading, failure and
 * an empty list. Nothing is cached: every call to getChats asks the API for page 1, choosing the
 * owner or client chat endpoint from the stored user type. The callback hides the loading view and
 * the swipe spinner, then shows the list, the no-chats message or the failure layout with its
 * refresh button.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.ChatsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.AllChatsModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class BottomChatsFragment extends FragmentBase {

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
    AllChatsModel allChatsModel;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_chats, container, false);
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

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false so the full-screen loading view stays hidden; the swipe spinner is
                // the only progress shown, and the current list stays visible until the answer
                // arrives.
                getChats(false);


            }
        });
        rv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);

        noDataTxt.setText(activity.getString(R.string.no_chats));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();


        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button and the first load pass true, which hides the data and
                // failure views and shows the loading view until the callback runs.
                getChats(true);
            }
        });

        getChats(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();

    }


    private void initAdapter() {
        // Called only after items is known to be non-null and non-empty; the adapter receives both
        // the items and the whole model.
        ChatsAdapter adapter = new ChatsAdapter(activity, rv, allChatsModel.items, allChatsModel);
        rv.setAdapter(adapter);
    }

    private void getChats(boolean isInit) {
        if (isInit) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object value, String from, boolean success) {
                // Hidden for every outcome, including a swipe refresh where it was never shown.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }
                ResultAPIModel result = (ResultAPIModel) value;
                if (success) {
                    // result.data is cast without a check, so a successful reply here must carry
                    // an AllChatsModel. A null or empty list still counts as success and shows the
                    // no-chats message rather than the failure layout.
                    allChatsModel = (AllChatsModel) result.data;
                    dataLY.setVisibility(View.VISIBLE);
                    if (allChatsModel != null && allChatsModel.items != null && allChatsModel.items.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initAdapter();
                    } else {
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // On failure every data view is hidden, leaving only the failure layout and
                    // its refresh button.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);

                    noDataLY.setVisibility(View.GONE);
                }
            }
        });

        // Any user type other than "owner" loads client chats. Both requests ask for page 1 only,
        // so later pages are never requested by this fragment.
        if (UtilityApp.getUserType().equals("owner")) {
            dataFeacher.getOwnerChats(1,false);
        } else {
            dataFeacher.getClientChats(1,false);
        }
    }
}
