/*
 * Shows a place's reviews in a RecyclerView and fetches further pages as the user scrolls near the
 * end. The scroll listener attached in the constructor decides when to load, using
 * allObjectModel's nextPageUrl and the isLoading flag. The load-more listener it triggers appends
 * a null entry, shown as a loading row, and three seconds later calls LoadData. LoadData drops
 * that trailing entry, appends the new page and replaces allObjectModel, so the newest page's
 * nextPageUrl decides whether scrolling loads again. isLoading stays true from the trigger until
 * setLoaded runs in the fetch callback.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Model.AllReviewsModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.ReviewModel;
import com.norrivik.smartzone.R;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType picks the view type per position: a real review gets VIEW_TYPE_ITEM and a
     * null list entry gets VIEW_TYPE_LOADING.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private final Activity activity;
    LayoutInflater layoutInflater;
    List<ReviewModel> objectsModelList;
    OnLoadMoreListener mOnLoadMoreListener;
    View view;
    AllReviewsModel allObjectModel;
    /**
     * True from the moment a load is triggered until setLoaded runs in the LoadData callback, so
     * further scroll events cannot start a second load meanwhile.
     */
    private boolean isLoading;
    private int lastVisibleItem, totalItemCount;
    /**
     * How close to the end the last visible row must be before a load starts: with 20 items, a
     * last visible position of 15 gives 20 <= 15 + 5 and triggers a load, while 14 gives 20 <= 19
     * and does not.
     */
    private int visibleThreshold = 5;
    String type;
    /**
     * showLoadMore recomputes this on every scroll; it is false when there is no page model or its
     * nextPageUrl is null.
     */
    boolean show_loading = false;
    /**
     * Page number that the next LoadData call requests; the first fetch asks for page 2 and each
     * successful fetch increments it.
     */
    int nextPage = 2;

    public ReviewsAdapter(Activity activity, RecyclerView recyclerView, List<ReviewModel> objectsModelList, AllReviewsModel allObjectModel) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.allObjectModel = allObjectModel;
        // The cast requires the RecyclerView to already have a LinearLayoutManager; it is read
        // once here and queried on every scroll event.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                showLoadMore();
                // Loads only when another page exists, no load is running, and the last visible
                // position is within visibleThreshold of the item count.
                if (show_loading && !isLoading && totalItemCount<=(lastVisibleItem+visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
        // Registers the listener that inserts the loading row and schedules LoadData, so paging
        // works without the caller setting a listener.
        setOnloadListener();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_review, parent, false);
            return new ReviewsAdapter.ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder type follows getItemViewType, so a ProductsHolder is only bound to a non-null
        // review entry.
        if(holder instanceof ProductsHolder){
            final ProductsHolder productHolder = (ProductsHolder)holder;
            if(objectsModelList!=null) {
                final ReviewModel objectsModel = objectsModelList.get(position);
                // Both branches set name, city and image, because holders are recycled and would
                // otherwise keep the previous review's values.
                if(objectsModel.client!=null){
                    productHolder.userNameTxt.setText(objectsModel.client.name);
                    productHolder.cityTxt.setText(objectsModel.client.district_name);

                    // The avatar path is appended to GlobalData.FileURL, and error_logo is shown
                    // until the image loads.
                    Glide.with(activity).asBitmap().load(GlobalData.FileURL+objectsModel.client.avatar).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(productHolder.userImg);
                }
                else{
                    productHolder.userNameTxt.setText("-");
                    productHolder.cityTxt.setText("-");
                    Glide.with(activity).asBitmap().load(R.drawable.avatar).into(productHolder.userImg);
                }
                productHolder.contentTxt.setText(objectsModel.comment);

                // Shows the raw rating value followed by " / 5"; the same value drives the star
                // bar.
                String rating = objectsModel.rating+" / 5";
                productHolder.ratingTxt.setText(rating);
                productHolder.reviewRating.setRating(objectsModel.rating);
            }
        }
        else if(holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        if(objectsModelList!=null) {
            return objectsModelList.size();
        }
        else{
            return 0;
        }
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row added by the load-more listener; getItemCount counts
        // it like any review.
        return objectsModelList != null && objectsModelList.get(position) == null ?
                VIEW_TYPE_LOADING :
                VIEW_TYPE_ITEM;
    }

    /**
     * Holder for the loading row; onBindViewHolder sets its progress bar to indeterminate.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar =  view.findViewById(R.id.progressBar1);
        }
    }

    class ProductsHolder extends RecyclerView.ViewHolder  {
        private ImageView userImg;
        private TextView userNameTxt;
        private TextView cityTxt;
        private TextView ratingTxt;
        private ScaleRatingBar reviewRating;
        private TextView contentTxt;

        public ProductsHolder(View v) {
            super(v);

            userImg = v.findViewById(R.id.userImg);
            userNameTxt = v.findViewById(R.id.userNameTxt);
            cityTxt = v.findViewById(R.id.cityTxt);
            ratingTxt = v.findViewById(R.id.ratingTxt);
            reviewRating = v.findViewById(R.id.reviewRating);
            contentTxt = v.findViewById(R.id.contentTxt);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }

    }


    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the insert until after onScrolled returns, since RecyclerView
                // does not expect adapter changes inside a scroll callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // a null entry is shown as the loading row
                        objectsModelList.add(null);
                        // The null entry is now last, so its index is size minus one; with 20
                        // reviews it sits at position 20.
                        notifyItemInserted(objectsModelList.size() - 1);
                    }
                });

                // Runs three seconds later, after the posted insert above, so the null entry is
                // already last when LoadData's callback removes the last element.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadData(nextPage);
                    }
                }, 3000);


            }
        });
    }

    public void showLoadMore() {
        if (allObjectModel != null) {
            show_loading = allObjectModel.nextPageUrl != null;
        } else {
            show_loading = false;
        }
    }

    public void LoadData(final int page) {
        // The request uses the place id of the entry at index 0, so the list must start with a
        // loaded review.
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String resultMessage, boolean state) {
                if (state) {
                    // Both branches first remove the last element, expected to be the loading row;
                    // afterwards size() equals that row's former position, e.g. 20 reviews plus
                    // the row leave size 20.
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());

                    // pos is where the new page starts; appending 10 reviews after 20 notifies the
                    // range from 20 to 29.
                    int pos = objectsModelList.size();
                    ResultAPIModel model = (ResultAPIModel) result;

                    // Replacing the page model updates nextPageUrl, which showLoadMore reads on
                    // the next scroll.
                    allObjectModel = (AllReviewsModel) model.data;
                    List<ReviewModel> reviewModels = allObjectModel.items;
                    objectsModelList.addAll(reviewModels);

                    nextPage++;
                    notifyItemRangeInserted(pos, objectsModelList.size() - pos);
                } else {
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                }
                // Runs after success and failure alike; after a failure nextPage and
                // allObjectModel are unchanged, so a later scroll requests the same page again.
                setLoaded();

            }
        }).getPlaceReviews(objectsModelList.get(0).placeId, page, false);

    }

    /**
     * Returns this adapter; setOnloadListener uses it to register the listener on itself.
     */
    public ReviewsAdapter getAdapter(){
        return this;
    }

}
