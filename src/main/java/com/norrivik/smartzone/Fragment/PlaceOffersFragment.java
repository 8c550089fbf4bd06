/*
 * Shows a place's offers as a vertical list loaded from the server, switching between loading,
 * failure, empty and list views. onCreateView finds the views and sets up the list;
 * onActivityCreated must run next, because it reads the place id, decides whether the add button
 * shows, wires the refresh handlers and starts the first load. getOffers asks DataFeacher for the
 * first page, and its callback picks which views to show and builds a fresh adapter. When
 * AddOfferActivity returns RESULT_OK, onActivityResult reloads the list behind the swipe spinner.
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

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrivik.smartzone.Activity.AddOfferActivity;
import com.norrivik.smartzone.Adapter.OffersAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.AllOffersModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class PlaceOffersFragment extends FragmentBase {
    /**
     * Reassigned in onCreateView, onActivityCreated and onResume; used as the context for the
     * layout manager, DataFeacher, the adapter and the add-offer intent.
     */
    Activity activity;

    private LinearLayout parent;
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    private LinearLayout dataLY;
    private SwipeRefreshLayout swipeDataContainer;
    private NestedScrollView noDataContainer;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    private RecyclerView rv;
    private FloatingActionButton addBtn;

    /**
     * Stays 0 when no arguments were passed, and Bundle.getInt also returns 0 when the key is
     * absent, so the request is then made for place id 0.
     */
    int placeId;
    /**
     * Replaced by each successful response and may be null; initAdapter is only reached after the
     * non-empty check below.
     */
    AllOffersModel allOffersModel;
    MemberModel user;

    /**
     * Tags the AddOfferActivity launch so onActivityResult reacts only to that screen's result.
     */
    final int REQUEST_ADD_OFFER = 102;
    /**
     * Computed once in onActivityCreated and passed to every adapter built for this fragment.
     */
    boolean showEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_offers, container, false);
        activity = getActivity();

        parent = (LinearLayout) rootView.findViewById(R.id.parent);

        loadingProgressLY = (LinearLayout) rootView.findViewById(R.id.loadingProgressLY);
        failGetDataLY = (LinearLayout) rootView.findViewById(R.id.failGetDataLY);
        failTxt = (TextView) rootView.findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) rootView.findViewById(R.id.refreshBtn);

        dataLY = (LinearLayout) rootView.findViewById(R.id.dataLY);
        swipeDataContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeDataContainer);
        noDataContainer = (NestedScrollView) rootView.findViewById(R.id.noDataContainer);
        noDataLY = (LinearLayout) rootView.findViewById(R.id.noDataLY);
        noDataTxt = (TextView) rootView.findViewById(R.id.noDataTxt);
        rv = (RecyclerView) rootView.findViewById(R.id.rv);
        addBtn = (FloatingActionButton) rootView.findViewById(R.id.addBtn);

        rv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            placeId = bundle.getInt("key_place_id");
        }

        // only the owner of this place may add offers
        user = UtilityApp.getUserData();
        // Both parts must hold: the user type is "owner" and the user's own place is this one. An
        // owner of place 7 viewing place 7 gets true; the same owner viewing place 9 gets false,
        // and the button is hidden.
        showEdit = UtilityApp.getUserType().equals("owner")
                && user.place != null && user.place.id == placeId;
        if (showEdit)
            addBtn.show();
        else
            addBtn.hide();

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false so the full-screen loader stays hidden and the current list stays
                // visible while the swipe spinner runs.
                getOffers(false);
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button sits in the failure view, so it uses the full loading state.
                getOffers(true);
            }
        });

        noDataTxt.setText(activity.getString(R.string.no_offers));
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AddOfferActivity.class);
                // Launched from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_ADD_OFFER);
            }
        });

        getOffers(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();

    }

    private void initAdapter() {
        // A new adapter is built on every successful load; it gets the item list, the whole model
        // and showEdit.
        OffersAdapter adapter = new OffersAdapter(activity, rv, allOffersModel.items, allOffersModel, showEdit);
        rv.setAdapter(adapter);
    }

    private void getOffers(boolean showLoading) {
        // With false, nothing is changed here and the current views stay as they are until the
        // response arrives.
        if (showLoading) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }

        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean requestSuccess) {
                // Runs on both success and failure, so the loader and the swipe spinner are always
                // stopped.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing())
                    swipeDataContainer.setRefreshing(false);

                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (requestSuccess) {
                    allOffersModel = (AllOffersModel) resultAPIModel.data;

                    dataLY.setVisibility(View.VISIBLE);
                    // A null model, a null list and an empty list all lead to the no-data view.
                    if (allOffersModel != null && allOffersModel.items != null && allOffersModel.items.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        noDataContainer.setVisibility(View.GONE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);

                        initAdapter();
                    } else {
                        // dataLY was made visible above, so the empty message shows inside it.
                        noDataContainer.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // dataLY is hidden here because a swipe refresh may have left it visible.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                    noDataContainer.setVisibility(View.GONE);
                }
            }
        });
        // Requests only the first page for placeId.
        dataFeacher.getPlaceOffers(placeId, 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // reload the offers after a new one was added
        if (requestCode == REQUEST_ADD_OFFER && resultCode == Activity.RESULT_OK) {
            // getOffers(false) does not show the loader, so the spinner is the only sign of the
            // reload; the callback turns it off.
            swipeDataContainer.setRefreshing(true);
            getOffers(false);
        }
    }
}
