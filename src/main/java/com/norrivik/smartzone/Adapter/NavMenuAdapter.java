/*
 * Renders navigation drawer rows from NavModel items. Each row has a title, an icon shown as text,
 * an optional description, an optional colored icon background and optional top and bottom
 * dividers. A tap sends the row's adapter position to the callback, which decides the action. That
 * callback is invoked without a null check, so callers must supply one.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.NavModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class NavMenuAdapter extends RecyclerView.Adapter<NavMenuAdapter.MyHolder> {

    private final Activity activity;
    List<NavModel> list;
    LayoutInflater layoutInflater;
    View view;
    DataFetcherCallBack dataFetcherCallBack;

    public NavMenuAdapter(Activity activity, List<NavModel> list, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.list = list;
        this.dataFetcherCallBack = dataFetcherCallBack;
    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer_item, null, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        if (list != null) {
            NavModel model = list.get(position);
            holder.itemTitle.setText(model.getTitle());
            // The icon is set as text, because itemIcon is a TextView.
            holder.itemIcon.setText(model.getIcon());

            // The value from getBackgrounColor is used as a drawable resource id, and 0 means no
            // background. With a drawable the icon text turns white; without one the background is
            // cleared and the text uses colorAccent.
            if (model.getBackgrounColor() != 0) {
                holder.itemIcon.setBackground(ContextCompat.getDrawable(activity, model.getBackgrounColor()));
                holder.itemIcon.setTextColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                holder.itemIcon.setBackground(null);
                holder.itemIcon.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
            }

            // The description row is shown only for a non-null, non-empty description and is
            // hidden otherwise.
            if (model.getDesc() != null && !model.getDesc().isEmpty()) {
                holder.itemDesc.setText(model.getDesc());
                holder.itemDesc.setVisibility(View.VISIBLE);
            } else {
                holder.itemDesc.setVisibility(View.GONE);
            }

            // Each visibility is set in both directions, so a recycled holder doesn't keep a
            // divider from a previous row.
            if (model.getTopShowDivider()){
                holder.topDividerLY.setVisibility(View.VISIBLE);
            }else {
                holder.topDividerLY.setVisibility(View.GONE);
            }

            if (model.getBottomShowDivider()){
                holder.bottomDividerLY.setVisibility(View.VISIBLE);
            }else {
                holder.bottomDividerLY.setVisibility(View.GONE);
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
        private TextView topDividerLY,itemIcon;
        private TextView itemTitle, itemDesc, bottomDividerLY;

        public MyHolder(@NonNull View view) {
            super(view);
            topDividerLY = view.findViewById(R.id.topDividerLY);
            rowLY = view.findViewById(R.id.rowLY);
            itemIcon = view.findViewById(R.id.item_icon);
            itemTitle = view.findViewById(R.id.item_title);
            itemDesc = view.findViewById(R.id.item_desc);
            bottomDividerLY = view.findViewById(R.id.bottomDividerLY);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is passed, so the callback must index the same list to
                    // know which entry was tapped.
                    dataFetcherCallBack.Result(getAdapterPosition(),"",true);
                }
            });
        }
    }
}
