/*
 * Lists the reasons for reporting a place and lets the user pick one. Tapping a row stores its
 * position in selectedVal, redraws every row so that only the selected one shows its check image,
 * and passes that reason's id to the caller's callback. The callback fires on every tap, including
 * a tap on the row that is already selected.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.ReasonModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class ReportPlaceAdapter extends RecyclerView.Adapter<ReportPlaceAdapter.MyHolder> {

    private final Activity activity;
    List<ReasonModel> list;
    LayoutInflater layoutInflater;

    DataFetcherCallBack dataFetcherCallBack;
    View view;
    /**
     * -1 matches no position, so no row shows a check until the first tap.
     */
    int selectedVal = -1;

    public ReportPlaceAdapter(Activity activity, List<ReasonModel> list, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.list = list;
        this.dataFetcherCallBack = dataFetcherCallBack;
    }

    class MyHolder extends RecyclerView.ViewHolder {


        private TextView reasonNameTxt;
        private ImageView reasonCB;


        public MyHolder(View view) {
            super(view);

            reasonNameTxt = (TextView) view.findViewById(R.id.reasonNameTxt);
            reasonCB = (ImageView) view.findViewById(R.id.reasonCB);


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    final ReasonModel reasonModel = list.get(getAdapterPosition());


                    // Rows are refreshed only when the selection moves; notifyDataSetChanged
                    // rebinds every row, so the previously checked row hides its mark.
                    if (selectedVal != getAdapterPosition()) {
                        selectedVal = getAdapterPosition();

                        notifyDataSetChanged();
                    }
                    if (dataFetcherCallBack != null) {
                        // The reason id is passed as the data object, with an empty status and
                        // success true.
                        dataFetcherCallBack.Result(reasonModel.id, "", true);
                    }
                }
            });


        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report, null, false);

        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        if (list != null) {

            final ReasonModel model = list.get(position);
            holder.reasonNameTxt.setText(model.title);

            // Both branches set visibility because a recycled holder may have shown the check for
            // another position.
            if (selectedVal == position) {
                holder.reasonCB.setVisibility(View.VISIBLE);
            } else {
                holder.reasonCB.setVisibility(View.GONE);

            }


        }


    }


    @Override
    public int getItemCount() {

        if (list != null) {
            return list.size();
        }

        // A null list shows as empty instead of failing.
        return 0;
    }


}
