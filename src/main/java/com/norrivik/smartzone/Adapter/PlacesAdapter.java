/*
 * Shows places in a grid and pages in more results as the user scrolls. A scroll listener
 * refreshes show_loading from the latest page's nextPageUrl. When that is set, the adapter is not
 * in main mode, no load is running, and the last visible row is within five of the end, it fires
 * the load-more listener. That listener appends a null entry, which renders as a progress row
 * spanning two columns, and three seconds later calls LoadData for nextPage. The DataFeacher
 * request goes by type (followed or favorite places) or else by the saved search parameters. The
 * callback removes the null row, appends the new page, stores that page's model, advances nextPage
 * on success, and clears isLoading. In main mode paging is off and at most six rows show.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Activity.PlaceDetailsActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Model.AllPlacesModel;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.SearchParamterModel;
import com.norrivik.smartzone.R;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //A reference to the activity
    private final Activity activity;
    List<PlaceModel> objectsModelList; // Main model for data
    LayoutInflater layoutInflater;
    /**
     * Both are refreshed from the layout manager on every scroll event.
     */
    private int totalItemCount, lastVisibleItem; //for pagging
    /**
     * True from the moment a load is triggered until setLoaded runs in the LoadData callback, so
     * further scrolling cannot start a second request in between.
     */
    private boolean isLoading; //For Pagging
    private int visibleThreshold = 5; //For Pagging
    boolean show_loading = false; //For Pagging
    /**
     * The first paged request asks for page 2, and the counter goes up only after a successful
     * load.
     */
    int nextPage = 2; //For Pagging

    //View type and check for loading animation
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    //Model Data to get pages of data
    AllPlacesModel allObjectModel;

    SearchParamterModel searchParamterModel;

    String type;
    /**
     * Main mode also caps the visible row count at six in getItemCount.
     */
    boolean isMain; // not for pagination

    //A reference to listen the loading of data
    OnLoadMoreListener mOnLoadMoreListener;


    View view;


    public PlacesAdapter(Activity activity, RecyclerView recyclerView, List<PlaceModel> objectsModelList, AllPlacesModel allObjectModel, SearchParamterModel searchParamterModel, String type, boolean isMain) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.allObjectModel = allObjectModel;
        this.searchParamterModel = searchParamterModel;
        this.type = type;
        this.isMain = isMain;


        // The RecyclerView must already have a GridLayoutManager set before this adapter is built,
        // or the cast and the calls after it fail.
        final GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Place rows take one span and the loading row takes two, so the progress bar sits
                // on its own full-width line in a two-column grid.
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_ITEM:
                        return 1;
                    case VIEW_TYPE_LOADING:
                        return 2; // our progress bar item spans two columns
                    default:
                        return -1;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 rows and the last visible at 15, 20 <= 15 + 5 triggers a load;
                // with the last visible at 14, 20 > 19 and nothing happens.
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // show_loading follows the most recent page's model, so loading stops once a page
                // arrives without a nextPageUrl.
                showLoadMore();
                if (!isMain && show_loading && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set right after firing, so the scroll events that follow skip the trigger
                    // until the request finishes.
                    isLoading = true;
                }
            }
        });

        setOnloadListener();

    }

    /**
     * A null entry in the list marks the loading row.
     */
    @Override
    public int getItemViewType(int position) {
        return (objectsModelList != null && objectsModelList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;

    }


    /**
     * The view holder for the recycler view.
     * its the main UI
     */
    class ProductsHolder extends RecyclerView.ViewHolder {

        private ImageView placeImg;
        private TextView placeNameTxt;
        private TextView catNameTxt;
        private ScaleRatingBar ratingBar;
        private TextView favBtn;
        private ImageView specialIcon;


        public ProductsHolder(View view) {
            super(view);

            placeImg = (ImageView) view.findViewById(R.id.placeImg);
            favBtn = (TextView) view.findViewById(R.id.favBtn);

            placeNameTxt = (TextView) view.findViewById(R.id.placeNameTxt);
            catNameTxt = (TextView) view.findViewById(R.id.catNameTxt);
            ratingBar = (ScaleRatingBar) view.findViewById(R.id.ratingBar);
            specialIcon = (ImageView) view.findViewById(R.id.specialIcon);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Get the object and send it to the detailed page
                    PlaceModel placeModel = objectsModelList.get(getAdapterPosition());
                    Intent intent = new Intent(activity, PlaceDetailsActivity.class);
                    intent.putExtra("key_place_id", placeModel.id);
                    activity.startActivity(intent);

                }
            });

        }
    }


    /**
     * The view holder for the loading view.
     * its the loading animation at the of the main view
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflate the layout matching the view type
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_place, parent, false);
            return new ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }


    /**
     * Binding Data with the view
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductsHolder) {
            ProductsHolder productsHolder = (ProductsHolder) holder;
            if (objectsModelList != null) {
                final PlaceModel model = objectsModelList.get(position);
                productsHolder.placeNameTxt.setText(model.name);
                productsHolder.catNameTxt.setText(model.categoryName);
                // The stars show the place's ratingTotal value.
                productsHolder.ratingBar.setRating(model.ratingTotal);

                // Both branches set visibility because holders are recycled, and a reused row
                // could otherwise keep the icon from an earlier place.
                if (model.IsSpecial())
                    productsHolder.specialIcon.setVisibility(View.VISIBLE);
                else productsHolder.specialIcon.setVisibility(View.GONE);

                Glide.with(activity)
                        .asBitmap()
                        .load(GlobalData.FileURL + model.cover)
                        .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                        .into(productsHolder.placeImg);

            }


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The progress bar spins with no progress value because the page size is not known
            // ahead of time.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    @Override
    public int getItemCount() {
        if (objectsModelList != null) {
            // Example: in main mode with 10 places only 6 rows show; the list itself keeps all 10.
            if (isMain && objectsModelList.size() > 6) {
                return 6;
            } else {
                return objectsModelList.size();
            }
        }
        return 0;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * The loading view is added to make the user see that loading the data is on progress
     */
    public void setOnloadListener() {
        // getAdapter returns this adapter, so the listener is installed on this adapter itself.
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Handler handler = new Handler();
                // The insertion is posted rather than done inline because the call comes from
                // inside onScrolled, and RecyclerView does not allow adapter changes during a
                // scroll callback.
                handler.post(new Runnable() {
                    public void run() {
                        // The null entry becomes the last row and renders as the loading row
                        // through getItemViewType.
                        objectsModelList.add(null);
                        notifyItemInserted(objectsModelList.size() - 1);
                    }
                });


                handler = new Handler();
                // The fetch starts 3000 ms later, while the loading row is on screen, and always
                // asks for the current nextPage.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        LoadData(nextPage);
                    }
                }, 3000);
            }
        });
    }


    public PlacesAdapter getAdapter() {
        return this;
    }

    /**
     * Check if data has next pages or its the last one
     */
    public void showLoadMore() {
        // Paging is on only while the current page model reports a next page URL; with no model it
        // is off.
        if (allObjectModel != null) {
            show_loading = allObjectModel.nextPageUrl != null;
        } else {
            show_loading = false;
        }
    }

    /**
     * Get Objects from the server based on page number
     * and with the same search parameters
     */
    public void LoadData(int page) {

        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String status, boolean success) {

                if (success) {

                    // The trailing null loading row is removed first; after removal the size
                    // equals its old index, so the notify points at the right row. Example: 20
                    // places plus the null row make 21; index 20 is removed, 20 is notified, and
                    // the new items go in from position 20.
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                    int pos = objectsModelList.size();

                    ResultAPIModel resultAPIModel = (ResultAPIModel) data;
                    // Replacing the stored page model is what lets showLoadMore see whether this
                    // page has a successor.
                    allObjectModel = (AllPlacesModel) resultAPIModel.data;


                    List<PlaceModel> placeModels = allObjectModel.items;
                    objectsModelList.addAll(placeModels);


                    // nextPage advances only here, so after a failure the next load asks for the
                    // same page again.
                    nextPage++;

                    notifyItemRangeInserted(pos, placeModels.size());


                } else {
                    // On failure the loading row is still removed, and no items are added.
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                }
                // Runs on both outcomes, so scrolling can trigger another load afterwards.
                setLoaded();

            }
        });


        // A non-null type selects one of the user's place lists; other type values send no
        // request, and with no type the saved search filters and sort are repeated with the new
        // page number.
        if (type != null) {
            if (type.equals("frag_followed_places")) {

                dataFeacher.getFollowedPlaces(page, false);

            } else if (type.equals("frag_favorite_places")) {


                dataFeacher.getFavoritePlaces(page, false);

            }
        } else {
            if (searchParamterModel != null) {
                dataFeacher.getSearch(searchParamterModel.catId, searchParamterModel.subCatId, searchParamterModel.districtId, searchParamterModel.stateId, searchParamterModel.query, searchParamterModel.lat, searchParamterModel.lng, searchParamterModel.serviceId, searchParamterModel.sortBy, page, false);
            }
        }
    }


}
