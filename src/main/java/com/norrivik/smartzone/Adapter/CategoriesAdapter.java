/*
 * Shows categories in a grid and pages further entries in as the user scrolls near the end. A
 * scroll listener set up in the constructor refreshes show_loading from the latest page's
 * nextPageUrl. When the last visible row comes within visibleThreshold of the end and no load is
 * running, it calls the listener that setOnloadListener installed. That listener appends a null
 * entry, which shows as a loading row two spans wide, and three seconds later LoadData asks for
 * nextPage; the result replaces the null with new items, updates allObjectModel and clears
 * isLoading. Tapping a row opens a screen chosen from the category id and catId.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Activity.EventsActivity;
import com.norrivik.smartzone.Activity.FragmentShowActivity;
import com.norrivik.smartzone.Activity.SearchResultActivity;
import com.norrivik.smartzone.Activity.SubCategoriesActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Model.AllCategoryModel;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /// for pagination
    private final int VIEW_TYPE_ITEM = 0; // normal object row
    private final int VIEW_TYPE_LOADING = 1; /// loading row
    /**
     * Blocks further load triggers from the moment onLoadMore fires until setLoaded runs after
     * LoadData's result.
     */
    private boolean isLoading;
    private int lastVisibleItem, totalItemCount;
    OnLoadMoreListener mOnLoadMoreListener;

    List<CategoryModel> objectsModelList;
    AllCategoryModel allObjectModel;
    View view;
    LayoutInflater layoutInflater;
    GridLayoutManager gridLayoutManager = null;
    /**
     * A load starts once the last visible position is within this many rows of the total count.
     */
    private int visibleThreshold = 5;
    boolean show_loading = false;
    boolean isMain;
    /**
     * Starts at 2 and rises by one only after a successful load, so a failed load asks for the
     * same page at the next trigger.
     */
    int nextPage = 2;
    /**
     * When non-zero, clicks open search results for this category with the tapped id, and LoadData
     * sends requests only while it is set.
     */
    int catId;

    /**
     * The RecyclerView must already have a GridLayoutManager, and objectsModelList must allow add
     * and remove once paging runs, since the loading row and new pages are written straight into
     * it.
     */
    public CategoriesAdapter(Activity activity, RecyclerView recyclerView, List<CategoryModel> objectsModelList, AllCategoryModel allObjectModel, boolean isMain,int catId) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.allObjectModel = allObjectModel;
        this.isMain = isMain;
        this.catId = catId;

        /// for pagination
        gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();


        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_ITEM:
                        return 1;
                    case VIEW_TYPE_LOADING:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        /// for pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                showLoadMore();

                if (show_loading == true) {
                    // With 20 rows and last visible position 15, 20 <= 15 + 5 starts a load; at
                    // position 14 it does not, since 20 > 19. isLoading is set even without a
                    // listener, so nothing fires again until setLoaded.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            }
        });

        // Registers the paging listener on this adapter; without it the scroll check never starts
        // a load.
        setOnloadListener();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_category, parent, false);
            return new ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ProductsHolder) {
            final ProductsHolder holder = (ProductsHolder) viewHolder;
            if (objectsModelList != null) {
                final CategoryModel model = objectsModelList.get(position);
                holder.nameTxt.setText(model.name);
                holder.countTxt.setText(String.valueOf(model.placesCount));
                Glide.with(activity).asBitmap().load(GlobalData.FileURL +model.photo).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(holder.catImg);
                Glide.with(activity).asBitmap().load(GlobalData.FileURL +model.icon).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(holder.iconImg);

            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        if (objectsModelList != null) {
            if(isMain && objectsModelList.size() > 6){
                return 6;
            }
            return objectsModelList.size();
        }

        // With no list yet, 6 or 8 rows are reported; getItemViewType makes them normal rows and
        // onBindViewHolder leaves them unfilled.
        if(isMain){
            return 6;
        }
        return 8;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row added by onLoadMore.
        if (objectsModelList != null && objectsModelList.get(position) == null) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }


    class ProductsHolder extends RecyclerView.ViewHolder {

        private TextView nameTxt, countTxt;
        private ImageView catImg, iconImg;

        public ProductsHolder(View itemView) {
            super(itemView);
            catImg = (ImageView) itemView.findViewById(R.id.catImg);
            iconImg = (ImageView) itemView.findViewById(R.id.iconImg);
            nameTxt = (TextView) itemView.findViewById(R.id.nameTxt);
            countTxt = (TextView) itemView.findViewById(R.id.countTxt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The empty rows shown without a list have no category to open.
                    if (objectsModelList == null) return;
                    CategoryModel model = objectsModelList.get(getAdapterPosition());

                    // The id checks come before catId, so ids 13 and -1 open their own screens
                    // even inside a sub-category list.
                    if(model.id == 13){/// events
                        Intent categoryWiseIntent = new Intent(activity, EventsActivity.class);
                        activity.startActivity(categoryWiseIntent);
                    }else if(model.id == -1){ /// offers
                        Intent categoryWiseIntent = new Intent(activity, FragmentShowActivity.class);
                        categoryWiseIntent.putExtra("key_fragment_type", "frag_last_offers");
                        activity.startActivity(categoryWiseIntent);
                    }else if(catId != 0){
                        Intent categoryWiseIntent = new Intent(activity, SearchResultActivity.class);
                        categoryWiseIntent.putExtra("key_category_id", catId);
                        categoryWiseIntent.putExtra("key_sub_category_id", model.id);
                        activity.startActivity(categoryWiseIntent);
                    }else {
                        Intent categoryWiseIntent = new Intent(activity, SubCategoriesActivity.class);
                        categoryWiseIntent.putExtra("key_category_id", model.id);
                        categoryWiseIntent.putExtra("key_category_name", model.name);
                        activity.startActivity(categoryWiseIntent);
                    }

                }
            });
        }
    }

    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Handler() uses the current thread's looper, which is the main thread for a
                // scroll callback; posting defers the insert until that callback returns, because
                // RecyclerView warns against changing data inside one.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        objectsModelList.add(null);
                        notifyItemInserted(objectsModelList.size() - 1);
                    }
                });
                // The request starts 3000 ms later, so the loading row stays on screen for at
                // least that long.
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
            // Loading is offered only while the latest page reports a next page URL, and stays off
            // before any page arrives.
            show_loading = allObjectModel.nextPageUrl != null ? true : false;
        } else {
            show_loading = false;
        }
    }

    public void LoadData(int page) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean success) {
                if (success) {

                    // With 10 categories plus the loading row there are 11 entries; removing the
                    // last leaves 10, notifyItemRemoved(10) names the old index, start is 10, and
                    // eight new items give notifyItemRangeInserted(10, 8).
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                    int start = objectsModelList.size();
                    ResultAPIModel resultGetModel = (ResultAPIModel) obj;
                    // The next scroll reads this page's nextPageUrl from here, which turns paging
                    // off after the last page.
                    allObjectModel = (AllCategoryModel) resultGetModel.data;
                    List<CategoryModel> list = ((AllCategoryModel)resultGetModel.data).items;
                    objectsModelList.addAll(list);
                    nextPage = nextPage + 1;
                    notifyItemRangeInserted(start, objectsModelList.size() - start);
                } else {

                    // On failure only the loading row is dropped, and nextPage is unchanged.
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                }
                // Runs on both paths so the scroll listener can trigger again.
                setLoaded();
            }
        });

        // Paging requests go through getSubCategoriesPaging, and only when catId is set.
        if(catId != 0) {
            dataFeacher.getSubCategoriesPaging(catId, page, false);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * The bind sets the bar to indeterminate, since no progress value is known while a page
         * loads.
         */
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    public CategoriesAdapter getAdapter() {
        return this;
    }
}
