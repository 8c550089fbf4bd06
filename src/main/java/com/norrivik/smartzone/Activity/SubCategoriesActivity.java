/*
 * Shows the subcategories of one category in a two-column grid, reusing the states screen layout
 * with its loading, failure and empty views. onCreate takes the category id and name from the
 * intent, uses the name as the title and starts the first fetch. getSubCategories requests the
 * first page from DataFeacher; its callback stores the result in allCategoryModel and builds a
 * CategoriesAdapter when it has items. The retry button and swipe-to-refresh repeat the same
 * request.
 */
package com.norrivik.smartzone.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Adapter.CategoriesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.AllCategoryModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

public class SubCategoriesActivity  extends ActivityBase {
    /**
     * Holds the last successful response; initAdapter reads both its items list and the whole
     * model from here.
     */
    AllCategoryModel allCategoryModel;
    private LinearLayout parent, loadingProgressLY, failGetDataLY, refreshBtn, dataLY, noDataLY;
    private TextView failTxt, noDataTxt;
    private RecyclerView rv;
    private SwipeRefreshLayout swipeDataContainer;
    /**
     * Defaults to 0 and catName to null when the intent has no extras, so the title is then set to
     * null.
     */
    int catId;
    String catName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses activity_states because that layout has the same view ids that are looked up below.
        setContentView(R.layout.activity_states);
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
            catId = bundle.getInt("key_category_id");
            catName = bundle.getString("key_category_name");
        }

        setTitle(catName);

        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(getActiviy(), R.color.colorPrimary));
        // Refresh passes false so the grid stays visible under the spinner and the full-screen
        // loader is not shown.
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSubCategories(false);
            }
        });

        rv.setHasFixedSize(true);
        // Two spans give two cells per row, so, for example, five items fill three rows with the
        // last row half full.
        GridLayoutManager layoutManager = new GridLayoutManager(getActiviy(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(layoutManager);

        noDataTxt.setText(getString(R.string.no_sub_categories));

        // Retry passes true, which hides the failure view and shows the loader before the request
        // runs.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubCategories(true);
            }
        });

        getSubCategories(true);
    }

    /**
     * Only called after the callback has checked that allCategoryModel and its items are non-null
     * and non-empty.
     */
    private void initAdapter() {
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(getActiviy(), rv, allCategoryModel.items, allCategoryModel, false, catId);
        rv.setAdapter(categoriesAdapter);
    }

    /**
     * The flag only decides whether the loader replaces the content before the request; the
     * callback treats both cases the same.
     */
    private void getSubCategories(boolean firstTimeGetData) {
        if (firstTimeGetData) {
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            dataLY.setVisibility(View.GONE);
        }
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean success) {
                // Clears the loader and any refresh spinner before branching, so both stop on
                // success and on failure.
                loadingProgressLY.setVisibility(View.GONE);
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }
                ResultAPIModel model = (ResultAPIModel) obj;
                if (success) {
                    // model.data is only read on success.
                    allCategoryModel = (AllCategoryModel) model.data;
                    dataLY.setVisibility(View.VISIBLE);
                    // All three checks are needed because the response, its items list, or an
                    // empty list all mean no subcategories to show.
                    if (allCategoryModel != null && allCategoryModel.items != null && allCategoryModel.items.size() > 0) {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initAdapter();
                    } else {
                        // noDataLY sits inside dataLY, which was made visible above, so the empty
                        // message can show.
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    }
                } else {
                    // On failure only the retry layout remains; data, grid and empty message are
                    // all hidden.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                    rv.setVisibility(View.GONE);
                    noDataLY.setVisibility(View.GONE);
                }
            }
        }).getSubCategoriesPaging(catId, 1, false);
    }
}
