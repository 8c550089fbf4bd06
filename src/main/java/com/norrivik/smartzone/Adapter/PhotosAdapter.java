/*
 * Shows a place's photos as rows, each loading its image through Glide from GlobalData.FileURL
 * plus the photo's path, with a delete button on every row. Tapping delete builds a ConfirmDialog,
 * and confirming it sends a DataFeacher delete request for that photo's id. On success the photo
 * is removed from the list the caller passed in, which the adapter holds by reference, so the
 * caller's list shrinks too. The confirmDialog field is shared between taps: while it is set,
 * further delete taps do nothing, and the dialog's dismiss listener clears it.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.OnLoadMoreListener;
import com.norrivik.smartzone.Dialogs.ConfirmDialog;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Held by reference, not copied, so removals in deletePhoto change the caller's list as well.
     */
    List<PlacePhotoModel> objectsModelList;
    LayoutInflater layoutInflater;

    OnLoadMoreListener mOnLoadMoreListener;


    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_ADD_ITEM = 1;

    DataFetcherCallBack dataFetcherCallBack;

    View view;
    ConfirmDialog confirmDialog;

    public PhotosAdapter(Activity activity, List<PlacePhotoModel> objectsModelList, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.objectsModelList = objectsModelList;
        this.dataFetcherCallBack = dataFetcherCallBack;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is reported as a plain photo row, whatever the list holds.
        return VIEW_TYPE_ITEM;

    }

    class ProductsHolder extends RecyclerView.ViewHolder {

        private TextView deleteBtn;
        private ImageView photoImg;


        public ProductsHolder(View view) {
            super(view);


            photoImg = (ImageView) view.findViewById(R.id.photoImg);
            deleteBtn = (TextView) view.findViewById(R.id.deleteBtn);

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than at bind time, so it stays
                    // correct after earlier rows have been deleted and the rows below have shifted
                    // up.
                    PlacePhotoModel model = objectsModelList.get(getAdapterPosition());
                    deletePhoto(model.id, getAdapterPosition());


                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        }
    }

    class AddItemViewHolder extends RecyclerView.ViewHolder {


        public AddItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            // Passing the parent with attach=false gives the row the RecyclerView's layout params
            // without attaching it, since RecyclerView attaches rows itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.row_photo, parent, false);
            return new ProductsHolder(view);
        } else if (viewType == VIEW_TYPE_ADD_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_add_photo, parent, false);
            return new AddItemViewHolder(view);
        }
        // Any view type other than the two handled above yields no holder.
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductsHolder) {
            ProductsHolder productsHolder = (ProductsHolder) holder;
            if (objectsModelList != null) {
                final PlacePhotoModel model = objectsModelList.get(position);


                // Each image is decoded as a bitmap and resized to 200 by 200 pixels, with
                // error_logo shown until it loads; the URL is FileURL followed by the path, so a
                // path of "a.jpg" loads FileURL + "a.jpg".
                Glide.with(activity)
                        .asBitmap()
                        .load(GlobalData.FileURL + model.path)
                        .apply(new RequestOptions().placeholder(R.drawable.error_logo).override(200, 200))
                        .into(productsHolder.photoImg);

            }


        } else if (holder instanceof AddItemViewHolder) {

        }


    }


    @Override
    public int getItemCount() {


        if (objectsModelList != null) {
            return objectsModelList.size();
        }
        // A null list shows as empty instead of failing.
        return 0;
    }


    private void deletePhoto(int id, int pos) {

        // Acts as a guard: a second tap while a dialog exists builds nothing, so only one delete
        // confirmation exists at a time.
        if(confirmDialog == null){

                ConfirmDialog.Click click = new ConfirmDialog.Click() {
                    @Override
                    public void click() {


                        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                            @Override
                            public void Result(Object data, String status, boolean success) {

                                // Status is tested before the success flag: "error" and "fail"
                                // each show their own toast even if success is true, and only
                                // other statuses fall through to the success check.
                                if (status.equals("error"))
                                    GlobalData.Toast(activity, R.string.error_in_data);
                                else if (status.equals("fail")) {
                                    GlobalData.Toast(activity, R.string.fail_to_get_data);

                                } else if (success) {


                                    // pos was captured when the button was tapped; removing from
                                    // the list before notifyItemRemoved keeps the adapter's count
                                    // and the RecyclerView in step, and every row below moves up
                                    // one.
                                    objectsModelList.remove(pos);
                                    notifyItemRemoved(pos);


                                } else {
                                    // Any other unsuccessful result keeps the row and only shows
                                    // the delete-failed toast.
                                    GlobalData.Toast(activity, R.string.fail_to_delete_photo);
                                }

                            }
                        });


                        dataFeacher.deletePhoto(id, true);


                    }
                };


                // The message, confirm and cancel labels are string resources; only the confirm
                // action is given a handler, and the last argument is null.
                confirmDialog = new ConfirmDialog(activity, R.string.want_to_delete_photo, R.string.ok, R.string.cancel, click, null);


                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field on dismiss is what lets the next delete tap build a
                        // new dialog.
                        confirmDialog = null;
                    }
                });


        }

    }


    /**
     * Returns this same instance.
     */
    public PhotosAdapter getAdapter() {
        return this;
    }


}
