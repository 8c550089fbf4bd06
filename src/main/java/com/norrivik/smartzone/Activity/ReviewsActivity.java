/*
 * Shows the reviews of one place, whose id comes from the launching intent, and lets a user add
 * one. onCreate binds the views and wires the swipe refresh, the retry button and the add-review
 * button to getReviews. getReviews asks DataFeacher for the place's reviews and, in its callback,
 * switches between the loading, failure, empty and list layouts. The fields allReviewsModel and
 * addReviewDialog carry state between these callbacks: the latest fetched reviews and the one
 * dialog that may be open.
 */
package com.norrivik.smartzone.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.ReviewsAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.AddReviewDialog;
import com.norrivik.smartzone.Model.AllReviewsModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class ReviewsActivity extends ActivityBase {
    private LinearLayout parent;

    /**
     * get data part
     */
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;

    private FrameLayout dataLY;
    private SwipeRefreshLayout swipeDataContainer;
    private LinearLayout noDataLY;
    private TextView noDataTxt;
    private RecyclerView rv;
    private LinearLayout addReviewBtn;
    AddReviewDialog addReviewDialog;

    /**
     * Holds the latest successful response; initAdapter reads its items, so it must be set before
     * that call.
     */
    AllReviewsModel allReviewsModel;
    MemberModel user;
    /**
     * Stays 0 when the intent carries no extras, and 0 is then sent with the request as is.
     */
    int placeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);
        setTitle(getString(R.string.reviews));

        parent = (LinearLayout) findViewById(R.id.parent);
        loadingProgressLY = (LinearLayout) findViewById(R.id.loadingProgressLY);
        failGetDataLY = (LinearLayout) findViewById(R.id.failGetDataLY);
        failTxt = (TextView) findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) findViewById(R.id.refreshBtn);
        dataLY = (FrameLayout) findViewById(R.id.dataLY);
        swipeDataContainer = (SwipeRefreshLayout) findViewById(R.id.swipeDataContainer);
        noDataLY = (LinearLayout) findViewById(R.id.noDataLY);
        noDataTxt = (TextView) findViewById(R.id.noDataTxt);
        rv = (RecyclerView) findViewById(R.id.rv);
        addReviewBtn = (LinearLayout) findViewById(R.id.addReviewBtn);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            placeId = b.getInt("key_place_id");
        }

        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActiviy());
        llm.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(llm);
        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(getActiviy(), R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes false so the current list stays on screen while the swipe spinner
                // shows progress.
                getReviews(false);
            }
        });

        noDataTxt.setText(getString(R.string.no_reviews));
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry passes true to hide the failure layout and show the loading layout again.
                getReviews(true);
            }
        });

        // Loading starts before the user check below; that check only decides whether the add
        // button shows.
        getReviews(true);
        user = UtilityApp.getUserData();
        // True only for an owner account whose own place is the one shown, so that owner gets no
        // add button; every other user sees it.
        boolean isAuthorize = (UtilityApp.getUserType().equals("owner")) && (user.place != null && user.place.id == placeId);
        if (isAuthorize) {
            addReviewBtn.setVisibility(View.GONE);
        } else {
            addReviewBtn.setVisibility(View.VISIBLE);
        }

        addReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a dialog is open does nothing, so at most one dialog exists; the
                // dismiss listener clears the field so the next tap builds a fresh one bound to
                // the same placeId.
                if (null == addReviewDialog) {
                    addReviewDialog = new AddReviewDialog(getActiviy(), placeId, new DataFetcherCallBack() {
                        @Override
                        public void Result(Object result, String message, boolean isSuccess) {
                            if (isSuccess) {
                                // After a review is added, the list reloads without the loading
                                // overlay, keeping the old list visible meanwhile.
                                getReviews(false);
                            }
                        }
                    });
                    addReviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            addReviewDialog = null;
                        }
                    });
                    addReviewDialog.show();
                }
            }
        });
    }

    private void initAdapter(){
        // A new adapter is built on every successful load rather than updating the old one, and it
        // receives both the item list and the whole model.
        ReviewsAdapter adapter = new ReviewsAdapter(getActiviy(),rv,allReviewsModel.items,allReviewsModel);
        rv.setAdapter(adapter);
    }

    private void getReviews(boolean showLoading) {
        // With false, the layouts stay as they are until the answer arrives.
        if (showLoading) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }

        final DataFeacher dataFetcher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean isSuccess) {
                loadingProgressLY.setVisibility(View.GONE);
                // Stops the swipe spinner whichever way the request ended.
                if (swipeDataContainer.isRefreshing())
                    swipeDataContainer.setRefreshing(false);
                // Cast before the success check; only the success branch reads it.
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (isSuccess) {
                    allReviewsModel = (AllReviewsModel) resultAPIModel.data ;
                    dataLY.setVisibility(View.VISIBLE);

                    // A null model, null items or an empty list all count as no reviews and show
                    // the empty layout inside dataLY.
                    if(allReviewsModel != null && allReviewsModel.items != null && allReviewsModel.items.size() > 0){
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initAdapter();
                    }else {
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the whole data area is hidden, so only the retry layout shows.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                    noDataLY.setVisibility(View.GONE);
                }
            }
        });
        dataFetcher.getPlaceReviews(placeId,1,false);
    }

}
