/*
 * Shows selectable services with name and image, marking a row as selected when its id, converted
 * to a string, is in selectedServiceIds. When isClickable is true, a tap adds or removes that id,
 * rebinds the row and reports the tapped position to dataFetcherCallBack; otherwise taps change
 * nothing. A non-null id list given to the constructor is kept and changed in place, so the caller
 * sees the current selection through its own reference.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of services whose selection is kept as service ids in string form, not positions.
 */
public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.MyHolder> {

    private final Activity activity;
    LayoutInflater layoutInflater;
    List<ServicesModel> list;
    View view;
    /**
     * Ids are held as strings: a service with id 7 counts as selected when "7" is in this list.
     */
    List<String> selectedServiceIds;
    boolean isClickable;
    DataFetcherCallBack dataFetcherCallBack;

    public ServicesAdapter(Activity activity, List<ServicesModel> list, List<String> selectedServiceIds, DataFetcherCallBack dataFetcherCallBack, boolean isClickable) {
        this.activity = activity;
        this.list = list;
        this.isClickable = isClickable;
        this.dataFetcherCallBack = dataFetcherCallBack;
        // A null argument is replaced by an empty list held only by the adapter, so later toggles
        // cannot be seen by the caller.
        if(selectedServiceIds!=null){
            this.selectedServiceIds = selectedServiceIds;
        }
        else{
            this.selectedServiceIds = new ArrayList<>();
        }
    }

    @Override
    public ServicesAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_service, null, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(ServicesAdapter.MyHolder holder, int position) {
        if(list!=null) {
            ServicesModel model = list.get(position);
            holder.serviceNameTxt.setText(model.name);

            // The photo path is appended to GlobalData.FileURL, and error_logo is shown until the
            // image loads.
            Glide.with(activity).asBitmap().load(GlobalData.FileURL+model.photo).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(holder.serviceImg);

            // Both branches set background and text colour, so a recycled row never keeps another
            // service's selected look.
            if(selectedServiceIds.contains(String.valueOf(model.id))){
                holder.rowLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_white_fill_border_primary));
                holder.serviceNameTxt.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            }
            else{
                holder.rowLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_white_fill_border_gray));
                holder.serviceNameTxt.setTextColor(ContextCompat.getColor(activity, R.color.header4));
            }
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

        private LinearLayout rowLY;
        private ImageView serviceImg;
        private TextView serviceNameTxt;

        public MyHolder(View view) {
            super(view);

            rowLY = view.findViewById(R.id.rowLY);
            serviceImg = view.findViewById(R.id.serviceImg);
            serviceNameTxt = view.findViewById(R.id.serviceNameTxt);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is looked up from the row's current adapter position at tap time
                    // rather than captured when the row was bound.
                    ServicesModel model = list.get(getAdapterPosition());
                    if(isClickable) {
                        if (selectedServiceIds.contains(String.valueOf(model.id))) {
                            // The argument is a String, so remove(Object) deletes the matching id
                            // string rather than an element at an index.
                            selectedServiceIds.remove(String.valueOf(model.id));
                        } else {
                            selectedServiceIds.add(String.valueOf(model.id));
                        }
                        // Rebinds the toggled row's border and text colour; positions stay valid.
                        notifyItemChanged(getAdapterPosition());
                        if(dataFetcherCallBack!=null) {
                            // Passes the row position, not the service id, as the result, with an
                            // empty message and state true.
                            dataFetcherCallBack.Result(getAdapterPosition(), "", true);
                        }
                    }
                }
            });

        }
    }

}
