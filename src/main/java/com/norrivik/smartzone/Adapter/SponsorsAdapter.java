/*
 * Lists sponsor images and, depending on isClick, acts as an editor or a viewer. In edit mode each
 * row shows a delete button that leads through a confirm dialog and a delete request before the
 * row is removed, and tapping a row opens a dialog whose result becomes that sponsor's url. In
 * view mode the delete button is hidden, and tapping a row opens its url in the browser when one
 * is set. At most one link dialog and one confirm dialog are held at a time, each field cleared
 * when its dialog is dismissed.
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
import com.norrivik.smartzone.Dialogs.AddLinkDialog;
import com.norrivik.smartzone.Dialogs.ConfirmDialog;
import com.norrivik.smartzone.Model.SponsorModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;

import java.util.List;

public class SponsorsAdapter extends RecyclerView.Adapter<SponsorsAdapter.MyHolder> {

    private final Activity activity;
    LayoutInflater layoutInflater;
    List<SponsorModel> list;
    View view;
    /**
     * Non-null while a link dialog exists, which keeps repeated taps from creating a second one.
     */
    AddLinkDialog addLinkDialog;
    ConfirmDialog confirmDialog;
    /**
     * Fixed for the adapter's lifetime: true enables deleting and editing links, false makes a row
     * tap open the sponsor's url.
     */
    boolean isClick;

    public SponsorsAdapter(Activity activity, List<SponsorModel> list, boolean isClick) {
        this.activity = activity;
        this.list = list;
        this.isClick = isClick;
    }

    @Override
    public SponsorsAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sponsors_linear, null, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(SponsorsAdapter.MyHolder holder, int position) {
        if(list!=null) {

            SponsorModel model = list.get(position);

            // The photo path is appended to GlobalData.FileURL, and error_logo is shown until the
            // image loads.
            Glide.with(activity).asBitmap().load(GlobalData.FileURL+model.photo).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(holder.sponsorImg);

        }
    }

    @Override
    public int getItemCount() {
        if(list!=null) {
            return list.size();
        }
        else{
            return 0;
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView sponsorImg;
        private TextView deleteBtn;

        public MyHolder(View view) {
            super(view);

            sponsorImg = view.findViewById(R.id.sponsorImg);
            deleteBtn = view.findViewById(R.id.deleteBtn);

            // Visibility is set once per holder rather than on bind, because isClick never changes
            // after construction.
            if(isClick) {
                deleteBtn.setVisibility(View.VISIBLE);
            }
            else{
                deleteBtn.setVisibility(View.GONE);
            }

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the sponsor at the row's current adapter position at the moment of the
                    // tap.
                    SponsorModel sponsorModel = list.get(getAdapterPosition());
                    deletePhoto(sponsorModel.id, sponsorModel);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SponsorModel sponsorModel = list.get(getAdapterPosition());
                    if (isClick) {
                        // A tap while a link dialog already exists does nothing.
                        if (addLinkDialog == null) {
                            String title = activity.getString(R.string.enter_url_for_sponsor);
                            addLinkDialog = new AddLinkDialog(activity, title, sponsorModel.url, new DataFetcherCallBack() {
                                @Override
                                public void Result(Object result, String resultMessage, boolean state) {
                                    // The dialog's result is taken as the new url string; the row
                                    // is located again by the holder's position when the result
                                    // arrives, and the whole list is redrawn.
                                    String value = (String)result;
                                    sponsorModel.url = value;
                                    list.set(getAdapterPosition(), sponsorModel);
                                    notifyDataSetChanged();
                                }
                            });
                            addLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    addLinkDialog = null;
                                }
                            });
                        }
                    }
                    else{
                        // In view mode a sponsor without a url ignores taps.
                        if(sponsorModel.url!=null){
                            ActivityHandler.OpenBrowser(activity, sponsorModel.url);
                        }
                    }
            }
            });

        }
    }

    /**
     * Asks for confirmation before deleting. sponsorModel is the row tapped; on success it is
     * looked up again, since other rows may have gone meanwhile. Only one confirm dialog exists at
     * a time, and it is cleared on dismiss.
     */
    private void deletePhoto(final int id, final SponsorModel sponsorModel) {
        // While a confirm dialog exists, a further delete tap is ignored.
        if(confirmDialog==null) {
            ConfirmDialog.Click click = new ConfirmDialog.Click() {
                @Override
                public void click() {
                    DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                        @Override
                        public void Result(Object result, String resultMessage, boolean state) {
                            // The message is checked before state: "error" and "fail" each show
                            // their own toast, and only for any other message does state choose
                            // between removing the row and a delete-failure toast.
                            if (resultMessage.equals("error")) {
                                GlobalData.Toast(activity, R.string.error_in_data);
                            } else if (resultMessage.equals("fail")) {
                                GlobalData.Toast(activity, R.string.fail_to_get_data);
                            } else {
                                if (state) {
                                    // indexOf finds the sponsor by equals at its current position;
                                    // if it was at 3 and row 1 was removed meanwhile, it is found
                                    // at 2 and that position is removed and notified.
                                    int position = list.indexOf(sponsorModel);
                                    list.remove(position);
                                    notifyItemRemoved(position);
                                } else {
                                    GlobalData.Toast(activity, R.string.fail_to_delete_photo);
                                }
                            }
                        }
                    });
                    dataFeacher.deletePhoto(id, true);
                }
            };
            confirmDialog = new ConfirmDialog(activity, R.string.want_to_delete_photo, R.string.ok, R.string.cancel, click, null);
            // Clearing the field on dismiss lets the next delete tap create a new confirm dialog.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    confirmDialog = null;
                }
            });
        }
    }

}
