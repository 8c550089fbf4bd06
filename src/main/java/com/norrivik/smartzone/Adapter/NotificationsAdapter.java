/*
 * Shows notifications as rows of title, body and date, and fetches further pages as the user nears
 * the end of the list. A scroll listener set up in the constructor refreshes show_loading from the
 * latest page model and measures the distance to the bottom. When both allow it, the scroll
 * listener fires the load-more listener, which appends a null loading row and, three seconds
 * later, asks DataFeacher.getNotifications for page nextPage. The result callback removes that
 * row, appends the new items, advances nextPage and calls setLoaded. isLoading, nextPage and
 * allObjectModel are shared between the scroll listener and that callback.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.Activity.ChatActivity;
import com.norrivik.smartzone.Activity.EventDetailsActivity;
import com.norrivik.smartzone.Activity.OfferDetailsActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Firebase.FCMService;
import com.norrivik.smartzone.Model.AllNotificationsModel;
import com.norrivik.smartzone.Model.NotificationModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.List;

/**
 * Paged list of the user's notifications. A null entry in objectsModelList is the loading row.
 * A tap opens the screen the notification is about, chosen by its notification_name (the same
 * names as the push messages of FCMService) with notification_id as the offer, event or chat id.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    List<NotificationModel> objectsModelList;
    AllNotificationsModel allObjectModel;
    /**
     * Set true as soon as a load is triggered and false again in setLoaded when the page result
     * arrives, so one pass near the bottom requests only one page.
     */
    private boolean isLoading;
    private int lastVisibleItem, totalItemCount;
    OnLoadMoreListener mOnLoadMoreListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int visibleThreshold = 5;
    /**
     * Recomputed by showLoadMore on every scroll; while false no further page is requested.
     */
    boolean show_loading = false;
    /**
     * Page number passed to LoadData. It starts at 2 and only advances after a successful result.
     */
    int nextPage = 2;

    /**
     * The list is held as the same object the caller passed, so the adapter's appends and removals
     * also change the caller's list.
     */
    public NotificationsAdapter(Activity activity, RecyclerView recyclerView, List<NotificationModel> objectsModelList, AllNotificationsModel allObjectModel) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.allObjectModel = allObjectModel;

        // The cast requires a LinearLayoutManager already set on the RecyclerView before the
        // adapter is built, or a ClassCastException is thrown here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                showLoadMore();
                // With 20 rows and the last visible at index 15, 20 <= 15 + 5 holds and a load
                // starts; with the last visible at 14 it waits.
                if (show_loading && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });

        // Registers the adapter's own load-more listener, so paging works without the caller
        // setting one; a later setOnLoadMoreListener call replaces it.
        setOnloadListener();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 inflates a notification row, 1 the loading
        // row.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_notification, parent, false);
            return new ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductsHolder) {
            ProductsHolder productsHolder = (ProductsHolder) holder;
            if (objectsModelList != null) {
                NotificationModel notificationModel = objectsModelList.get(position);
                productsHolder.titleTxt.setText(notificationModel.title);
                productsHolder.bodyTxt.setText(notificationModel.body);
                String date = "";
                // Without createdAt the date text is set empty, so a recycled row does not keep
                // another notification's date.
                if (notificationModel.createdAt != null)
                    date = NumberHandler.arabicToDecimal(DateHandler.FormatDate(notificationModel.createdAt));
                productsHolder.dateTxt.setText(date);
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        if (objectsModelList != null) {
            // The count includes the trailing loading row while one is present.
            return objectsModelList.size();
        }
        return 0;
    }

    /**
     * Called from the LoadData callback on success and on failure alike; without it isLoading
     * would stay true and no later page would load.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return (objectsModelList != null && objectsModelList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Opens the offer, event or chat the notification is about. A new follower, an unknown name
     * or an id that is not a number opens nothing.
     */
    private void openNotification(NotificationModel notificationModel) {
        // Both checks come first because switching on a null String throws NullPointerException.
        if (notificationModel.notificationName == null || notificationModel.notificationId == null)
            return;
        int id;
        try {
            // An id of "42" opens item 42; an id such as "abc" ends here with nothing opened.
            id = Integer.parseInt(notificationModel.notificationId);
        } catch (NumberFormatException e) {
            return;
        }

        Intent intent = null;
        // Java requires compile-time String constants as case labels, so FCMService's names are
        // constants; any other name leaves intent null.
        switch (notificationModel.notificationName) {
            case FCMService.NEW_OFFER:
                intent = new Intent(activity, OfferDetailsActivity.class);
                intent.putExtra("key_offer_id", id);
                break;
            case FCMService.NEW_EVENT:
                intent = new Intent(activity, EventDetailsActivity.class);
                intent.putExtra("key_event_id", id);
                break;
            case FCMService.NEW_CHAT_MESSAGE:
                intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("key_chat_id", id);
                intent.putExtra("key_user_name", notificationModel.username);
                break;
        }
        if (intent != null)
            activity.startActivity(intent);
    }

    class ProductsHolder extends RecyclerView.ViewHolder {
        private TextView titleTxt, bodyTxt, dateTxt;

        public ProductsHolder(@NonNull View view) {
            super(view);
            titleTxt = view.findViewById(R.id.titleTxt);
            bodyTxt = view.findViewById(R.id.bodyTxt);
            dateTxt = view.findViewById(R.id.dateTxt);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a row shifted by later inserts still
                    // opens its own notification.
                    openNotification(objectsModelList.get(getAdapterPosition()));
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

    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted, because RecyclerView rejects data changes made inside a scroll callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The trailing null makes getItemViewType show a spinner at the bottom.
                        objectsModelList.add(null);
                        notifyItemInserted(objectsModelList.size() - 1);
                    }
                });

                // nextPage is read when this runnable runs, three seconds after the loading row
                // was posted.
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
     * Load-more stays on only while the most recent page model has a nextPageUrl.
     */
    public void showLoadMore() {
        if (allObjectModel != null) {
            // Only a successful load replaces allObjectModel, so a null data model there turns
            // paging off for the rest of this adapter's life.
            show_loading = allObjectModel.nextPageUrl != null;
        } else {
            show_loading = false;
        }
    }

    public void LoadData(int page) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String msg, boolean status) {
                // Drops the trailing loading row on both paths.
                objectsModelList.remove(objectsModelList.size() - 1);
                // After the removal size() equals the removed row's old index: with 21 entries the
                // null at 20 is removed and index 20 is notified.
                notifyItemRemoved(objectsModelList.size());
                if (status) {
                    int pos = objectsModelList.size();
                    ResultAPIModel resultAPIModel = (ResultAPIModel) object;
                    allObjectModel = (AllNotificationsModel) resultAPIModel.data;
                    if (allObjectModel != null && allObjectModel.items != null) {
                        objectsModelList.addAll(allObjectModel.items);
                        // pos is the first new index: with 20 rows and 10 new items, positions 20
                        // through 29 are announced.
                        notifyItemRangeInserted(pos, allObjectModel.items.size());
                    }
                    // On failure nextPage and allObjectModel stay as they were, so the next scroll
                    // near the end asks for the same page again.
                    nextPage++;
                }
                setLoaded();
            }
        });
        dataFeacher.getNotifications(page, false);
    }

    /**
     * Returns this adapter; setOnloadListener uses it to register the listener on itself.
     */
    public NotificationsAdapter getAdapter() {
        return this;
    }
}
