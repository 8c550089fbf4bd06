/*
 * Backs a RecyclerView list of third-party services, where each row shows a name, an icon loaded
 * with Glide, and a check-box image. The selection state lives in one map keyed by
 * String.valueOf(id). The constructor builds that map, each bind reads it to choose the check
 * image, and the click handlers change it and then redraw the list. In manage mode, tapping the
 * check box toggles a service, and tapping the name opens an AddLinkDialog whose URL is stored on
 * the model and also selects it. Outside manage mode, either tap opens the model's link in the
 * browser.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Dialogs.AddLinkDialog;
import com.norrivik.smartzone.Model.ThirdPartyModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdServicesAdapter extends RecyclerView.Adapter<ThirdServicesAdapter.MyHolder> {
    LayoutInflater layoutInflater;
    View view;
    List<ThirdPartyModel> list;
    private final Activity activity;
    /**
     * Holds the caller's map by reference when one is given, so toggles and links added here show
     * up in the caller's map too; a key being present means the service is selected.
     */
    Map<String, ThirdPartyModel> selectedthirdPartyMap;

    /**
     * Read both when holders are created (check-box visibility) and on every click (toggle versus
     * open link); it is never changed after construction.
     */
    boolean isManage;

    /**
     * Non-null while a link dialog exists; further name taps create nothing until its dismiss
     * listener clears it.
     */
    AddLinkDialog addLinkDialog;

    public ThirdServicesAdapter(Activity activity, List<ThirdPartyModel> list,
                                Map<String, ThirdPartyModel> selectedthirdPartyMap,
                                boolean isManage) {
        this.activity = activity;
        this.list = list;
        this.isManage = isManage;
        if (selectedthirdPartyMap != null) {
            this.selectedthirdPartyMap = selectedthirdPartyMap;
            // Replace list entries with the already selected models so their links are kept
            for (int i = 0; i < this.list.size(); i++) {
                ThirdPartyModel currItem = this.list.get(i);
                if (this.selectedthirdPartyMap.containsKey(String.valueOf(currItem.id))) {
                    // For example, if list item 3 has id 7 and the map has key "7", slot 3 now
                    // holds the map's instance, so a link edited through the list also updates the
                    // selected entry; the caller's list is modified in place.
                    this.list.set(i, this.selectedthirdPartyMap.get(String.valueOf(currItem.id)));
                }
            }
        } else {
            // With no map given, every row starts unchecked.
            this.selectedthirdPartyMap = new HashMap<>();
        }

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_services, null, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        if (list != null) {
            ThirdPartyModel currItem = list.get(position);
            holder.serviceNameTxt.setText(currItem.name);
            Glide.with(activity)
                    .asBitmap()
                    .load(GlobalData.FileURL + currItem.icon)
                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                    .into(holder.serviceImg);
            // The check image is derived purely from map membership, so it only reflects a toggle
            // after the list is redrawn.
            if (selectedthirdPartyMap.containsKey(String.valueOf(currItem.id))) {
                holder.serviceCB.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fill_check_box));
            } else {
                holder.serviceCB.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_empty_check_box));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return list != null ? list.size() : 0;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView serviceImg;
        private ImageView serviceCB;
        private TextView serviceNameTxt;

        public MyHolder(View itemView) {
            super(itemView);
            serviceCB = itemView.findViewById(R.id.serviceCB);
            serviceImg = itemView.findViewById(R.id.serviceImg);
            serviceNameTxt = itemView.findViewById(R.id.serviceNameTxt);

            // Visibility is fixed once per holder, which is correct only because isManage never
            // changes.
            if (isManage) {
                serviceCB.setVisibility(View.VISIBLE);
            } else {
                serviceCB.setVisibility(View.GONE);
            }

            serviceCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThirdPartyModel currItem = list.get(getAdapterPosition());
                    if (isManage) {
                        // Tapping again on a checked row removes it, so a service is stored at
                        // most once, under its id string.
                        if (selectedthirdPartyMap.containsKey(String.valueOf(currItem.id))) {
                            selectedthirdPartyMap.remove(String.valueOf(currItem.id));
                        } else {
                            selectedthirdPartyMap.put(String.valueOf(currItem.id), currItem);
                        }
                        // Redraws every row so each check image is re-evaluated against the map.
                        notifyDataSetChanged();
                    } else {
                        // A model with no link does nothing when tapped.
                        if (currItem.link != null) {
                            ActivityHandler.OpenBrowser(activity, currItem.link);
                        }
                    }
                }
            });

            serviceNameTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThirdPartyModel currItem;
                    if (isManage) {
                        currItem = list.get(getAdapterPosition());
                        if (addLinkDialog == null) {
                            // Captured in a final local so the callback updates the model that was
                            // tapped, even if rows move before the dialog returns.
                            final ThirdPartyModel thirdPartyModel = currItem;
                            String dialogName = activity.getString(R.string.enter_url_for) + " " + thirdPartyModel.name;
                            addLinkDialog = new AddLinkDialog(activity, dialogName, thirdPartyModel.link, new DataFetcherCallBack() {
                                @Override
                                public void Result(Object result, String message, boolean isValid) {
                                    // The callback treats the result as the URL string and stores
                                    // it without reading isValid; saving a link also marks the
                                    // service as selected.
                                    String url = (String) result;
                                    thirdPartyModel.link = url;
                                    selectedthirdPartyMap.put(String.valueOf(thirdPartyModel.id), thirdPartyModel);
                                    notifyDataSetChanged();
                                }
                            });

                            addLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Clearing the field allows the next name tap to build a fresh
                                    // dialog.
                                    addLinkDialog = null;
                                }
                            });
                        }
                    } else {
                        currItem = list.get(getAdapterPosition());
                        if (currItem.link != null) {
                            ActivityHandler.OpenBrowser(activity, currItem.link);
                        }
                    }

                }
            });
        }
    }
}
