/*
 * Shows categories from a server call in a two-column vertical grid, switching between loading,
 * failure, empty and data panels. onCreateView binds the views and sets up the grid.
 * onActivityCreated wires swipe-to-refresh and the retry button, then starts the first load.
 * getCategories shows the loading panel only when forced, and its callback hides loading, stops
 * the swipe spinner and stores the list in categoryModels. initAdapter then builds the adapter
 * from that shared field.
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

import com.norrivik.smartzone.Adapter.CategoriesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class CategoriesFragment extends FragmentBase {

    /**
     * Reassigned in onCreateView, onActivityCreated and onResume; passed as the context to the
     * fetcher and the adapter.
     */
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

    /**
     * Last list from a successful fetch; initAdapter reads this field, so it must be assigned
     * before that call.
     */
    List<CategoryModel> categoryModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        activity = getActivity();

        parent = (LinearLayout) view.findViewById(R.id.parent);

        loadingProgressLY = view.findViewById(R.id.loadingProgressLY);

        failGetDataLY = view.findViewById(R.id.failGetDataLY);
        failTxt = view.findViewById(R.id.failTxt);
        refreshBtn = view.findViewById(R.id.refreshBtn);

        dataLY = view.findViewById(R.id.dataLY);
        swipeDataContainer = view.findViewById(R.id.swipeDataContainer);
        noDataLY = view.findViewById(R.id.noDataLY);
        noDataTxt = view.findViewById(R.id.noDataTxt);
        rv = view.findViewById(R.id.rv);

        rv.setHasFixedSize(true);
        // Two columns per row, filled top to bottom as the list scrolls vertically.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        swipeDataContainer.setColorSchemeColors(
                ContextCompat.getColor(activity, R.color.colorPrimary)
        );

        // Setup refresh listener which triggers new data loading
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false keeps the current content on screen while the swipe spinner shows
                // progress, instead of swapping in the loading panel.
                getCategories(false);
            }
        });

        noDataTxt.setText(getString(R.string.no_categories));

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the failure panel passes true, so the screen goes back to the loading
                // panel.
                getCategories(true);
            }
        });

        // First load happens once the activity exists, because the spinner colour and strings
        // above need it.
        getCategories(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity = getActivity();

    }

    private void initAdapter() {
        // A new adapter is built on every successful load and replaces the previous one rather
        // than updating it.
        CategoriesAdapter adapter = new CategoriesAdapter(activity, rv, categoryModels, null, false, 0);
        rv.setAdapter(adapter);
    }

    private void getCategories(boolean byForce) {
        // Forced loads show only the loading panel; non-forced (swipe) loads leave the panels as
        // they are.
        if (byForce) {
            loadingProgressLY.setVisibility(View.VISIBLE);

            failGetDataLY.setVisibility(View.GONE);

            dataLY.setVisibility(View.GONE);
        }

        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String status, boolean done) {
                // Loading is hidden for both success and failure, so a forced load never stays
                // stuck on the spinner.
                loadingProgressLY.setVisibility(View.GONE);

                // The spinner runs only for swipe-started loads; forced loads reach here with it
                // already stopped.
                if (swipeDataContainer.isRefreshing()) {
                    swipeDataContainer.setRefreshing(false);
                }

                ResultAPIModel resultAPIModel = (ResultAPIModel) result;

                if (done) {
                    //noinspection unchecked
                    categoryModels = (List<CategoryModel>) resultAPIModel.data;

                    dataLY.setVisibility(View.VISIBLE);

                    // A null list and an empty list both count as no data, e.g. zero categories
                    // shows noDataLY and hides the grid.
                    boolean noData = categoryModels == null || categoryModels.size() <= 0;
                    if (noData) {
                        noDataLY.setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    } else {
                        rv.setVisibility(View.VISIBLE);
                        noDataLY.setVisibility(View.GONE);

                        initAdapter();
                    }
                } else {
                    // Failure hides the data panel, which also holds the swipe container, so
                    // recovery goes through refreshBtn.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    dataLY.setVisibility(View.GONE);
                }
            }
        }).getCategories(false);
    }
}
