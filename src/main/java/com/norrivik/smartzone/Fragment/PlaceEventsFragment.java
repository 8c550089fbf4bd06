/*
 * Lists the events of one place and switches among loading, failure, empty and list layouts while
 * DataFeacher fetches them. onActivityCreated reads the place id from the arguments and decides
 * whether the current user owns this place. That flag shows or hides the add button and is also
 * passed to the list adapter. Events are reloaded on first start, on pull-to-refresh, from the
 * retry button and after AddEventActivity returns RESULT_OK. Only the retry button and the first
 * start show the full loading overlay.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrivik.smartzone.Activity.AddEventActivity;
import com.norrivik.smartzone.Adapter.EventsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.AllEventsModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class PlaceEventsFragment extends FragmentBase {
    Activity activity;

    private LinearLayout parent;
    private LinearLayout loadingProgressLY, failGetDataLY, dataLY, refreshBtn, noDataLY;
    private TextView failTxt, noDataTxt;
    private NestedScrollView noDataContainer;
    private SwipeRefreshLayout swipeDataContainer;
    private RecyclerView rv;


    /**
     * Read from the "key_place_id" argument; stays 0 when there are no arguments.
     */
    int placeId;
    AllEventsModel allEventsModel;
    MemberModel user;
    /**
     * True only for an owner whose place id matches placeId; computed once in onActivityCreated.
     */
    boolean showEdit;
    private FloatingActionButton addBtn;
    /**
     * Request code matched in onActivityResult to recognise a return from AddEventActivity.
     */
    int REQUEST_ADD_EVENT = 103;

    public PlaceEventsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the fragment_place_offers layout, so every id looked up below must exist in it.
        View view = inflater.inflate(R.layout.fragment_place_offers, container, false);
        activity = getActivity();

        parent = view.findViewById(R.id.parent);
        loadingProgressLY = view.findViewById(R.id.loadingProgressLY);
        failGetDataLY = view.findViewById(R.id.failGetDataLY);
        failTxt = view.findViewById(R.id.failTxt);
        refreshBtn = view.findViewById(R.id.refreshBtn);
        dataLY = view.findViewById(R.id.dataLY);

        swipeDataContainer = view.findViewById(R.id.swipeDataContainer);
        noDataContainer = view.findViewById(R.id.noDataContainer);
        noDataLY = view.findViewById(R.id.noDataLY);
        noDataTxt = view.findViewById(R.id.noDataTxt);
        rv = view.findViewById(R.id.rv);

        addBtn = view.findViewById(R.id.addBtn);

        //Rv Manager
        rv.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            placeId = bundle.getInt("key_place_id");
        }

        user = UtilityApp.getUserData();
        String userType = UtilityApp.getUserType();
        // The user data is only dereferenced when the type is "owner". For example, an owner whose
        // place id is 7 gets the add button on place 7 but not on place 8.
        showEdit = (userType.equals("owner") && user.place != null && user.place.id == placeId);

        if (showEdit) {
            addBtn.show();
        } else {
            addBtn.hide();
        }


        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe layout shows its own spinner, so the full loading overlay is not
                // requested here.
                getEvents(false);
            }
        });

        noDataTxt.setText(activity.getString(R.string.no_events));

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEvents(true);
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddEventActivity.class);
                startActivityForResult(intent, REQUEST_ADD_EVENT);
            }
        });

        getEvents(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    private void initAdapter() {
        // A new adapter replaces the old one on each successful load; it receives the view, the
        // item list, the whole model and showEdit.
        EventsAdapter adapter = new EventsAdapter(activity, rv, allEventsModel.items, allEventsModel, showEdit);
        rv.setAdapter(adapter);
    }

    /**
     * With showLoading false, the current content stays visible until the result arrives.
     */
    private void getEvents(boolean showLoading) {
        if (showLoading) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }

        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object resultBase, String status, boolean isSuccess) {
                // Both the overlay and the swipe spinner are cleared first, whatever the outcome.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }

                // The result is cast before isSuccess is checked, so the callback expects a
                // ResultAPIModel on both paths.
                ResultAPIModel result = (ResultAPIModel) resultBase;
                if (isSuccess) {
                    allEventsModel = (AllEventsModel) result.data;
                    dataLY.setVisibility(View.VISIBLE);
                    // A success with a null model, null items or zero items shows the no-data view
                    // instead of the list.
                    if (allEventsModel != null && allEventsModel.items != null && allEventsModel.items.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        noDataContainer.setVisibility(View.GONE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initAdapter();
                    } else {
                        noDataContainer.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the data area is hidden and only the failure layout, with its
                    // retry button, remains.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                    noDataContainer.setVisibility(View.GONE);
                }
            }


        });
        // Always asks for page 1 of the place's events, with the final flag false.
        dataFeacher.getPlaceEvents(placeId, 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_EVENT && resultCode == Activity.RESULT_OK) {
            // The spinner is turned on by hand because this refresh was not started by a swipe;
            // the fetch callback turns it off.
            swipeDataContainer.setRefreshing(true);
            getEvents(false);
        }
    }
}
