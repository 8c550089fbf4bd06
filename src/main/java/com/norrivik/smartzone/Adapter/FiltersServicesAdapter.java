/*
 * Shows a row for each service as a filter option, with its photo and name, and highlights the row
 * whose id equals selectedServId. Tapping a row toggles the selection: a different service becomes
 * selected, and tapping the selected one sets the id to 0. Every row is then rebound, and the
 * callback receives the new id with status true.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.ServicesModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class FiltersServicesAdapter extends RecyclerView.Adapter<FiltersServicesAdapter.MyHolder> {

    private final Activity activity;
    List<ServicesModel> list;
    LayoutInflater layoutInflater;
    View view;
    DataFetcherCallBack dataFetcherCallBack;
    /**
     * Holds the id of the highlighted service; the click handler stores 0 when the current
     * selection is tapped again.
     */
    private int selectedServId;

    public FiltersServicesAdapter(Activity activity, List<ServicesModel> list, int selectedServId, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.list = list;
        this.dataFetcherCallBack = dataFetcherCallBack;
        this.selectedServId=selectedServId;
    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the row layout's root are
        // not applied.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_service_linear, null, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        if (list != null) {
            final ServicesModel servicesModel = list.get(position);
            holder.serviceNameTxt.setText(servicesModel.name);
            // The image address is GlobalData.FileURL followed by servicesModel.photo; the
            // placeholder shows until the image loads.
            Glide.with(activity)
                    .asBitmap().load(GlobalData.FileURL + servicesModel.photo).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(holder.serviceImg);


            // Both branches set background and text color, so a recycled row never keeps an
            // earlier highlight.
            if (selectedServId==servicesModel.id) {
                holder.rowLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_primary_trans));
                holder.serviceNameTxt.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }else {
                holder.rowLY.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_corner_gray_trans));
                holder.serviceNameTxt.setTextColor(ContextCompat.getColor(activity, R.color.header3));
            }
        }


    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }


    class MyHolder extends RecyclerView.ViewHolder {
        private LinearLayout rowLY;
        private ImageView serviceImg;
        private TextView serviceNameTxt;

        public MyHolder(@NonNull View view) {
            super(view);
            rowLY = view.findViewById(R.id.rowLY);
            serviceImg = view.findViewById(R.id.serviceImg);
            serviceNameTxt = view.findViewById(R.id.serviceNameTxt);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServicesModel servicesModel = list.get(getAdapterPosition());
                   // Example: with 3 selected, tapping service 5 selects 5, and tapping 5 again
                   // sets the selection to 0.
                   if (selectedServId!=servicesModel.id){
                       selectedServId = servicesModel.id;
                   }else {
                       selectedServId=0;
                   }

                    // A full refresh is used because both the old and the new selected rows must
                    // be redrawn.
                    notifyDataSetChanged();

                    if (dataFetcherCallBack!=null){
                        // The callback receives the selected id boxed as an Integer in place of
                        // the result object.
                        dataFetcherCallBack.Result(selectedServId,"",true);
                    }
                }
            });
        }
    }
}
