/*
 * Shows offers as rows with title, place name, price, expiry date and photo, opens an offer's
 * details on tap and, for an owner, lets a row be deleted after confirmation. Paging is driven by
 * a scroll listener: near the end of the list, and while the latest page model has a next page,
 * the load-more listener appends a null loading row and three seconds later calls LoadData.
 * LoadData asks either for the place's offers or for the latest offers, depending on whether the
 * hosting activity is PlaceDetailsActivity. Its callback drops the loading row, appends the page,
 * advances nextPage and calls setLoaded so another load can start. Deletion runs through
 * ConfirmDialog and deleteOffer, and only removes a row once the server reports success.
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
import com.norrivik.smartzone.Activity.OfferDetailsActivity;
import com.norrivik.smartzone.Activity.PlaceDetailsActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Dialogs.ConfirmDialog;
import com.norrivik.smartzone.Model.AllOffersModel;
import com.norrivik.smartzone.Model.OfferModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.DateHandler;

import java.util.List;

/**
 * Paged list of offers: the latest offers (LastOffersFragment) or one place's offers
 * (PlaceOffersFragment, inside PlaceDetailsActivity). showEdit is true only for the owner of that
 * place and shows a delete button on each row. A null entry in objectsModelList is the loading
 * row at the bottom of the list.
 */
public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    List<OfferModel> objectsModelList;
    AllOffersModel allObjectModel;
    /**
     * Fixed at construction and read in each ProductsHolder constructor to show or hide that row's
     * delete button.
     */
    boolean showEdit;
    /**
     * Holds the open delete confirmation; null when none is open, which is what lets a tap build a
     * new one.
     */
    ConfirmDialog confirmDialog;
    /**
     * True when the list is a place's offers: the next pages then come from that place.
     */
    boolean isPlaceOffers;
    /**
     * Set true when a load is triggered and cleared by setLoaded in the LoadData callback, so one
     * approach to the end requests a single page.
     */
    private boolean isLoading;
    private int lastVisibleItem, totalItemCount;
    OnLoadMoreListener mOnLoadMoreListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * With 20 rows and the last visible at index 15, 20 <= 15 + 5 holds and a load starts.
     */
    private int visibleThreshold = 5;
    /**
     * Recomputed from allObjectModel by showLoadMore on every scroll.
     */
    boolean show_loading = false;
    /**
     * Page number passed to LoadData. It starts at 2 and only advances after a successful result.
     */
    int nextPage = 2;

    /**
     * The list is kept as the same object the caller passed, so rows added or removed here also
     * change the caller's list.
     */
    public OffersAdapter(Activity activity, RecyclerView recyclerView, List<OfferModel> objectsModelList, AllOffersModel allObjectModel, boolean showEdit) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.allObjectModel = allObjectModel;
        this.showEdit = showEdit;
        // The place's offers tab is the only list of offers shown in PlaceDetailsActivity.
        this.isPlaceOffers = activity instanceof PlaceDetailsActivity;

        // The cast needs a LinearLayoutManager already set on the RecyclerView; any other manager
        // throws ClassCastException here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Refreshes show_loading from the latest page model before deciding whether to
                // load more.
                showLoadMore();
                if (show_loading && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });

        // Registers the adapter's own load-more behaviour; calling setOnLoadMoreListener later
        // replaces it.
        setOnloadListener();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0 inflates an offer row and 1 the loading row, as chosen by getItemViewType.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_offer, parent, false);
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
                OfferModel offerModel = objectsModelList.get(position);
                productsHolder.offerNameTxt.setText(offerModel.title);

                // Falls back to the nested place's name when the offer has no flat placeName; both
                // missing leaves the text null.
                String placeName = offerModel.placeName;
                if (placeName == null && offerModel.place != null)
                    placeName = offerModel.place.name;
                productsHolder.placeNameTxt.setText(placeName);

                String price = "";
                // An amount of 5 shows as "5", a space and the currency text; no amount gives an
                // empty price so a recycled row is cleared.
                if (offerModel.amount != null)
                    price = offerModel.amount + " " + activity.getString(R.string.currency);
                productsHolder.priceTxt.setText(price);

                // Empty by default so that a recycled row never keeps a previous offer's date.
                String expiredDate = "";
                if (offerModel.expiredAt != null)
                    expiredDate = DateHandler.FormatDate4(offerModel.expiredAt, "yyyy-MM-dd", "dd MMM yyyy");
                productsHolder.dateTxt.setText(expiredDate);

                // The single photo when there is one, otherwise the first of the photos.
                String photo = offerModel.photo;
                if (photo == null && offerModel.photos != null && offerModel.photos.size() > 0)
                    photo = offerModel.photos.get(0);
                // The photo path is appended to GlobalData.FileURL; error_logo is shown as the
                // placeholder while the image loads.
                Glide.with(activity)
                        .asBitmap()
                        .load(GlobalData.FileURL + photo)
                        .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                        .into(productsHolder.offerImg);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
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
     * Called from the LoadData callback whatever the outcome; without it isLoading would stay true
     * and paging would stop.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loading row. Every other entry is an offer row.
        return (objectsModelList != null && objectsModelList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    class ProductsHolder extends RecyclerView.ViewHolder {
        private ImageView offerImg;
        private TextView offerNameTxt, placeNameTxt, priceTxt, dateTxt, deleteBtn;

        public ProductsHolder(@NonNull View view) {
            super(view);
            offerImg = view.findViewById(R.id.offerImg);
            offerNameTxt = view.findViewById(R.id.offerNameTxt);
            placeNameTxt = view.findViewById(R.id.placeNameTxt);
            priceTxt = view.findViewById(R.id.priceTxt);
            dateTxt = view.findViewById(R.id.dateTxt);
            deleteBtn = view.findViewById(R.id.deleteBtn);

            // showEdit never changes after construction.
            if (showEdit) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offer id is taken at tap time, before the dialog, so the id sent is that
                    // of the row that was tapped.
                    final int id = objectsModelList.get(getAdapterPosition()).id;

                    // Only one confirm dialog at a time; repeated taps are ignored until it is
                    // dismissed.
                    if (confirmDialog == null) {
                        ConfirmDialog.Click click = new ConfirmDialog.Click() {
                            @Override
                            public void click() {
                                // The position is read again when the user confirms, so a row
                                // moved by paging in the meantime is still the one removed.
                                deleteOffer(id, getAdapterPosition());
                            }
                        };

                        confirmDialog = new ConfirmDialog(activity, R.string.want_to_delete_offer, R.string.ok, R.string.cancel, click, null);
                        // Clearing the field on dismiss lets the next delete tap build a fresh
                        // dialog.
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
                    // Reads the row's current adapter position, so a row shifted by inserts or
                    // deletes still opens its own offer.
                    OfferModel offerModel = objectsModelList.get(getAdapterPosition());
                    Intent intent = new Intent(activity, OfferDetailsActivity.class);
                    intent.putExtra("key_offer_id", offerModel.id);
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
     * Removes the row only after the server reports success; otherwise the list stays as it was.
     */
    private void deleteOffer(final int offerId, final int position) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String msg, boolean status) {
                if (status) {
                    GlobalData.Toast(activity, R.string.success_delete_offer);
                    // position was taken when the user confirmed; the row leaves the list and the
                    // RecyclerView is told of the removal at that same index.
                    objectsModelList.remove(position);
                    notifyItemRemoved(position);
                } else {
                    GlobalData.Toast(activity, R.string.fail_delete_offer);
                }
            }
        });
        dataFeacher.deleteOffer(offerId, true);
    }

    public void setOnloadListener() {
        // Registers on this adapter itself through getAdapter, since the callback runs inside the
        // anonymous listener.
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted, because RecyclerView rejects data changes made inside a scroll callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The trailing null makes getItemViewType show a spinner as the last row.
                        objectsModelList.add(null);
                        notifyItemInserted(objectsModelList.size() - 1);
                    }
                });

                // nextPage is read when this runs, three seconds after the loading row was posted.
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
            // Only a successful load replaces allObjectModel, so once its nextPageUrl is null, or
            // the data model is null, no further page is requested.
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
                    allObjectModel = (AllOffersModel) resultAPIModel.data;
                    if (allObjectModel != null && allObjectModel.items != null) {
                        objectsModelList.addAll(allObjectModel.items);
                        // pos is the first new index: 20 offers plus 10 new ones are announced as
                        // inserted at 20 through 29.
                        notifyItemRangeInserted(pos, allObjectModel.items.size());
                    }
                    // On failure nextPage and allObjectModel stay as they were, so the next scroll
                    // near the end asks for the same page again.
                    nextPage++;
                }
                setLoaded();
            }
        });

        // The place id is read from the first row when LoadData runs, while the loading row is
        // still at the end of the list.
        if (isPlaceOffers) {
            // Every offer of this list belongs to the same place.
            int placeId = objectsModelList.get(0).placeId;
            dataFeacher.getPlaceOffers(placeId, page, false);
        } else {
            dataFeacher.getLastOffers(page, false);
        }
    }

    /**
     * Returns this adapter so setOnloadListener can register on itself.
     */
    public OffersAdapter getAdapter() {
        return this;
    }
}
