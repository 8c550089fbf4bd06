/*
 * Lists either districts or states, chosen by a flag, as image rows with a name and a count.
 * Tapping a district opens its states; tapping a state opens search results for it. It keeps the
 * same load-more setup as the other list adapters: a scroll listener, a null placeholder row for
 * the spinner, and a delayed LoadData call. Here, though, showLoadMore always sets show_loading to
 * false, so the scroll listener never starts that chain. The whole list arrives through the
 * constructor, and the adapter works on that same list instance.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Activity.SearchResultActivity;
import com.norrivik.smartzone.Activity.StatesActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Model.DistrictModel;
import com.norrivik.smartzone.Model.StateModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class CitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private boolean isLoading;
    OnLoadMoreListener mOnLoadMoreListener;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    List objectsModelList;
    LayoutInflater layoutInflater;
    View view;
    boolean show_loading = false;
    int nextPage = 2;
    private final Activity activity;
    /**
     * Decides how every entry is cast. All entries must be StateModel when true and DistrictModel
     * when false, or binding and clicks throw ClassCastException.
     */
    boolean isStates = false;
    public CitiesAdapter(final Activity activity, RecyclerView recyclerView, List objectsModelList, boolean isStates) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.isStates = isStates;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                showLoadMore();
                // show_loading is false after every showLoadMore call, so this condition never
                // passes and isLoading stays false.
                if (show_loading && !isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
        setOnloadListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_city, parent, false);
            return new ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new CitiesAdapter.LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CitiesAdapter.ProductsHolder) {
            ProductsHolder itemViewHolder = (ProductsHolder) holder;
            if (objectsModelList != null) {

                // States show their places count and districts their states count. Both load their
                // photo from GlobalData.FileURL plus the photo name.
                if(isStates){
                    StateModel currentItem = (StateModel) objectsModelList.get(position);
                    itemViewHolder.cityNameTxt.setText(currentItem.name);
                    // Example: a placesCount of 12 becomes "12 " followed by the localized places
                    // string.
                    String placesCount = currentItem.placesCount + " " + activity.getString(R.string.places);
                    itemViewHolder.countTxt.setText(placesCount);

                    Glide.with(activity).asBitmap()
                            .load(GlobalData.FileURL + currentItem.photo)
                            .apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(itemViewHolder.cityImg);
                }else{
                    DistrictModel currentItem = (DistrictModel) objectsModelList.get(position);
                    itemViewHolder.cityNameTxt.setText(currentItem.name);
                    String statesCount = currentItem.statesCount + " " + activity.getString(R.string.states);
                    itemViewHolder.countTxt.setText(statesCount);

                    Glide.with(activity).asBitmap()
                            .load(GlobalData.FileURL + currentItem.photo)
                            .apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(itemViewHolder.cityImg);
                }
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((CitiesAdapter.LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        if (objectsModelList != null) {
            return objectsModelList.size();
        }
        return 0;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Null entries are the load-more placeholder; all other entries are city or state rows.
     */
    @Override
    public int getItemViewType(final int position) {
        if (objectsModelList != null)
            if (objectsModelList.get(position) == null)
                return VIEW_TYPE_LOADING;
            else
                return VIEW_TYPE_ITEM;
        return VIEW_TYPE_ITEM;
    }

    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Adds the null placeholder and reports it at the new last position, so the
                // spinner row appears.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        objectsModelList.add(null);
                        notifyItemInserted(objectsModelList.size() - 1);
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadData(nextPage);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Always false, so no load-more ever starts from scrolling.
     */
    public void showLoadMore() {
        show_loading = false;
    }

    /**
     * The callback removes the trailing placeholder in both outcomes, advances nextPage only on
     * success, and then clears isLoading. Nothing is appended, so the reported insert range has
     * zero length.
     */
    public void LoadData(int next_page) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object results, String message, boolean isSuccess) {
                if (isSuccess) {
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                    int from_index = objectsModelList.size();
                    nextPage += 1;
                    notifyItemRangeInserted(from_index, objectsModelList.size() - from_index);
                } else {
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                }
                setLoaded();
            }
        });
    }

    public CitiesAdapter getAdapter() {
        return this;
    }
    /**
     * Binds one city or state row. The click target depends on isStates.
     */
    class ProductsHolder extends RecyclerView.ViewHolder {
        private ImageView cityImg;
        private TextView cityNameTxt, countTxt;

        public ProductsHolder(View view) {
            super(view);
            cityImg = (ImageView) view.findViewById(R.id.cityImg);
            cityNameTxt = (TextView) view.findViewById(R.id.cityNameTxt);
            countTxt = (TextView) view.findViewById(R.id.countTxt);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A state tap passes its id as key_state_id to SearchResultActivity. A
                    // district tap passes its id as key_district_id to StatesActivity.
                    if (isStates) {
                        StateModel stateModel = (StateModel) objectsModelList.get(getAdapterPosition());
                        Intent intent = new Intent(activity, SearchResultActivity.class);
                        intent.putExtra("key_state_id", stateModel.id);
                        activity.startActivity(intent);
                    } else {
                        DistrictModel city = (DistrictModel) objectsModelList.get(getAdapterPosition());
                        Intent intent = new Intent(activity, StatesActivity.class);
                        intent.putExtra("key_district_id", city.id);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
