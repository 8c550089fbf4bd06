/*
 * Shows events in a paged RecyclerView that fetches more rows as the user nears the end, and can
 * delete events. The constructor attaches a scroll listener. When allObjectModel has a nextPageUrl
 * and the last visible row is within visibleThreshold of the end, the listener fires the load-more
 * listener once and sets isLoading. The listener set in setOnloadListener appends a null entry,
 * which renders as a spinner row. After a delay it calls LoadData, which swaps the spinner for the
 * fetched page and calls setLoaded. Tapping a row opens EventDetailsActivity. The delete button,
 * visible only when showEdit is set, leads through a ConfirmDialog to deleteEvent.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Activity.EventDetailsActivity;
import com.norrivik.smartzone.Activity.EventsActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Dialogs.ConfirmDialog;
import com.norrivik.smartzone.Model.AllEventsModel;
import com.norrivik.smartzone.Model.EventModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.DateHandler;

import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    LayoutInflater layoutInflater;
    View view;
    ConfirmDialog confirmDialog;
    boolean showEdit;
    List<EventModel> objectsModelList;
    /**
     * True from the moment a load-more fires until setLoaded runs at the end of LoadData's
     * callback, so further scroll events don't start a second fetch.
     */
    private boolean isLoading;
    /**
     * Both are refreshed from the layout manager on every scroll event before the threshold test.
     */
    private int lastVisibleItem,
            totalItemCount;
    OnLoadMoreListener mOnLoadMoreListener;
    /**
     * A null element in objectsModelList maps to VIEW_TYPE_LOADING, and any other element maps to
     * VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Example: with 20 rows and last visible position 15, the test 20 <= 15 + 5 passes and a load
     * fires; at position 14, 20 <= 19 fails.
     */
    private int visibleThreshold = 5;
    /**
     * Mirrors whether allObjectModel currently reports a nextPageUrl; it is recomputed on each
     * scroll.
     */
    boolean show_loading = false;
    AllEventsModel allObjectModel;
    /**
     * Page number for the next fetch. It advances only after a successful load, so a failed page
     * is asked for again on the next trigger.
     */
    int nextPage = 2;


    public EventsAdapter(Activity activity, RecyclerView recyclerView, List<EventModel> objectsModelList, AllEventsModel allObjectModel, boolean showEdit) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.allObjectModel = allObjectModel;
        this.showEdit = showEdit;
        // The cast requires the RecyclerView to use a LinearLayoutManager; any other manager
        // throws ClassCastException here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Runs before the test so that a nextPageUrl received from the last LoadData is
                // taken into account.
                showLoadMore();

                if (show_loading) {
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener!=null){
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, which blocks further triggers
                        // until setLoaded is called.
                        isLoading = true;
                    }
                }
            }
        });

        // Registers the adapter's own load-more handler; a later external setOnLoadMoreListener
        // call replaces it.
        setOnloadListener();


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view =LayoutInflater.from(activity).inflate(R.layout.row_event, parent, false);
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
                // Null entries never reach here, since getItemViewType routes them to
                // LoadingViewHolder.
                EventModel eventModel = objectsModelList.get(position);
                productsHolder.eventNameTxt.setText(eventModel.name);
                productsHolder.descTxt.setText(eventModel.about);
                productsHolder.districtNameTxt.setText(eventModel.stateName);

                String startDate = "";

                // The start date is reformatted from yyyy-MM-dd to dd MMM yyyy; with no date the
                // text is cleared, so a recycled row doesn't keep an old value.
                if (eventModel.startDateAt != null) {
                    startDate = DateHandler.FormatDate4(eventModel.startDateAt, "yyyy-MM-dd", "dd MMM yyyy");
                }
                productsHolder.dateTxt.setText(startDate);
                // eventModel.logo is appended to GlobalData.FileURL. The placeholder shows until
                // the image loads.
                Glide.with(activity)
                        .asBitmap().load(GlobalData.FileURL + eventModel.logo).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(productsHolder.eventImg);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner row has no data and only needs its ProgressBar set to indeterminate.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    @Override
    public int getItemCount() {
        if (objectsModelList != null) {
            return objectsModelList.size();
        } else {
            return 0;
        }
    }

    /**
     * Re-enables the scroll trigger; LoadData calls it on both success and failure.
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


    class ProductsHolder extends RecyclerView.ViewHolder {
        private ImageView eventImg;
        private TextView eventNameTxt, dateTxt, districtNameTxt, descTxt, deleteBtn;

        public ProductsHolder(@NonNull View view) {
            super(view);
            eventImg = view.findViewById(R.id.eventImg);
            eventNameTxt = view.findViewById(R.id.eventNameTxt);
            descTxt = view.findViewById(R.id.descTxt);
            dateTxt = view.findViewById(R.id.dateTxt);
            districtNameTxt = view.findViewById(R.id.districtNameTxt);
            deleteBtn = view.findViewById(R.id.deleteBtn);

            // Visibility is decided once, when the holder is created, rather than on each bind.
            if (showEdit) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current index, which stays correct after
                    // earlier rows have been removed.
                    final EventModel eventModel = objectsModelList.get(getAdapterPosition());
                    final int id = eventModel.id;

                    // At most one confirm dialog exists at a time; the dismiss listener clears the
                    // field so the next tap builds a fresh one.
                    if (confirmDialog == null) {
                        ConfirmDialog.Click click = new ConfirmDialog.Click() {

                            @Override
                            public void click() {
                                deleteEvent(id, eventModel);
                            }
                        };

                        confirmDialog = new ConfirmDialog(activity, R.string.want_to_delete_event, R.string.ok, R.string.cancel, click, null);

                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                confirmDialog = null;
                            }
                        });
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventModel eventModel = objectsModelList.get(getAdapterPosition());
                    Intent intent = new Intent(activity, EventDetailsActivity.class);
                    // The receiving activity must read the event id under this same key.
                    intent.putExtra("key_event_id", eventModel.id);
                    activity.startActivity(intent);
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

    /**
     * Sends the delete request through DataFeacher. On success the callback shows a toast and
     * removes the event's row; on failure it only shows a toast.
     */
    private void deleteEvent(final int eventId, final EventModel eventModel) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String msg, boolean status) {
                if (status) {
                    GlobalData.Toast(activity, R.string.success_delete_event);
                    // The row is looked up now, since other rows may have moved meanwhile.
                    int position = objectsModelList.indexOf(eventModel);
                    objectsModelList.remove(position);
                    notifyItemRemoved(position);
                } else {
                    GlobalData.Toast(activity, R.string.fail_delete_event);
                }
            }
        });
        dataFeacher.deleteEvent(eventId, true);
    }

    public void setOnloadListener() {
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // onLoadMore is invoked from inside onScrolled. Posting the insert to the handler
                // moves the adapter change out of the scroll callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        objectsModelList.add(null);
                        notifyItemInserted(objectsModelList.size() - 1);

                    }
                });

                // The fetch starts 3000 ms after the trigger, so the spinner row shows for at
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

    /**
     * A null allObjectModel is treated the same as having no next page, which disables loading
     * more.
     */
    public void showLoadMore() {
        if (allObjectModel != null) {
            if (allObjectModel.nextPageUrl != null) {
                show_loading = true;
            } else {
                show_loading = false;
            }
        } else {
            show_loading = false;
        }
    }

    /**
     * Fetches one page. On success it replaces the trailing spinner with the page's items; on
     * failure it only removes the spinner. In both cases it re-enables loading.
     */
    public void LoadData(final int page) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String msg, boolean status) {
                if (status) {
                    // Removes the trailing null spinner. Example: with 10 events plus the spinner
                    // the size is 11; after removal it is 10, which is the index that is notified.
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());

                    int pos = objectsModelList.size();

                    ResultAPIModel resultAPIModel = (ResultAPIModel) object;
                    // Keeping the new response lets showLoadMore see its nextPageUrl, and a null
                    // nextPageUrl stops further loading.
                    allObjectModel = (AllEventsModel) resultAPIModel.data;

                    final List<EventModel> incomeList = allObjectModel.items;


                    objectsModelList.addAll(incomeList);
                    nextPage++;
                    // Example: 10 existing rows and 8 incoming items are inserted at positions 10
                    // through 17.
                    notifyItemRangeInserted(pos, incomeList.size());
                } else {
                    objectsModelList.remove(objectsModelList.size() - 1);
                    notifyItemRemoved(objectsModelList.size());
                }
                setLoaded();
            }
        });
        // In EventsActivity all events are paged. Any other host pages the events of the place
        // taken from the first entry in the list.
        if (activity instanceof EventsActivity) {
            dataFeacher.getEvents(page, false);
        } else {
            dataFeacher.getPlaceEvents(objectsModelList.get(0).placeId, page, false);
        }
    }

    /**
     * Returns this adapter itself.
     */
    public EventsAdapter getAdapter() {
        return this;
    }

}
