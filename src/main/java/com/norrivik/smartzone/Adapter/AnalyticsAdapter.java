/*
 * Lays out analytics entries in a grid where the first entry fills a whole row and every later
 * entry takes one column. The constructor installs a span lookup on the RecyclerView's
 * GridLayoutManager that asks getItemViewType for each position, so that one choice drives both
 * the layout inflated in onCreateViewHolder and the width in the grid. Both holder types fill the
 * same four views from an AnalyticModel: the title, the count, one color shared by the count and
 * the dot, and an icon loaded through Glide.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrivik.smartzone.Model.AnalyticModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class AnalyticsAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final int VIEW_TYPE_ITEM_HALF = 0; // normal object row
    private final int VIEW_TYPE_ITEM_FULL = 1; /// main object row

    /**
     * Read on every bind and count; a null list gives zero rows instead of an error.
     */
    List<AnalyticModel> list;
    View view;
    LayoutInflater layoutInflater;


    /**
     * The RecyclerView must already have a GridLayoutManager set: the cast fails for any other
     * manager, and a missing manager leaves a null to call into.
     */
    public AnalyticsAdapter(Activity activity, RecyclerView recyclerView, List<AnalyticModel> list) {
        this.activity = activity;
        this.list = list;

        // full rows take both grid columns, half rows take one
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two columns and five entries, position 0 returns 2 and fills the first row,
                // then positions 1 to 4 return 1 each and pair up into two more rows.
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_ITEM_HALF:
                        return 1;
                    case VIEW_TYPE_ITEM_FULL:
                        return 2;
                    default:
                        return -1;
                }
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The two layouts differ, yet both must contain analyticImg, analyticNameTxt, dotTxt and
        // countTxt, because both holders look them up by the same ids.
        if (viewType == VIEW_TYPE_ITEM_HALF) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_analytic, parent, false);
            return new HalfHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_FULL) {
            View view = LayoutInflater.from(activity).inflate(R.layout.row_analytic_full, parent, false);
            return new FullHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof HalfHolder) {
            final HalfHolder holder = (HalfHolder) viewHolder;
            if (list != null) {
                final AnalyticModel model = list.get(position);
                holder.analyticNameTxt.setText(model.title);
                holder.countTxt.setText(String.valueOf(model.count));
                // model.color goes through ContextCompat.getColor, so it must hold a color
                // resource id, not a ready color value; the dot gets the same color so the two
                // match.
                holder.countTxt.setTextColor(ContextCompat.getColor(activity,model.color));
                holder.dotTxt.setTextColor(ContextCompat.getColor(activity,model.color));
                // Glide ties the load to the activity and replaces any earlier load into this
                // recycled ImageView, so a reused row never keeps a stale icon.
                Glide.with(activity).load(model.icon).into(holder.analyticImg);
            }

        } else if (viewHolder instanceof FullHolder) {
            final FullHolder holder = (FullHolder) viewHolder;
            if (list != null) {
                final AnalyticModel model = list.get(position);
                holder.analyticNameTxt.setText(model.title);
                holder.countTxt.setText(String.valueOf(model.count));
                holder.countTxt.setTextColor(ContextCompat.getColor(activity,model.color));
                holder.dotTxt.setTextColor(ContextCompat.getColor(activity,model.color));
                Glide.with(activity).load(model.icon).into(holder.analyticImg);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 becomes the full-width row; a null list already reports a count of zero,
        // so no position is asked for then.
        if (list != null && position == 0) {
            return VIEW_TYPE_ITEM_FULL;
        }
        return VIEW_TYPE_ITEM_HALF;
    }

    /**
     * Caches the one-column row's views so that binding does not search the view tree each time.
     */
    class HalfHolder extends RecyclerView.ViewHolder {

        private TextView analyticNameTxt;
        private TextView dotTxt;
        private TextView countTxt;
        private ImageView analyticImg;

        public HalfHolder(View itemView) {
            super(itemView);

            analyticImg = (ImageView) itemView.findViewById(R.id.analyticImg);
            analyticNameTxt = (TextView) itemView.findViewById(R.id.analyticNameTxt);
            dotTxt = (TextView) itemView.findViewById(R.id.dotTxt);
            countTxt = (TextView) itemView.findViewById(R.id.countTxt);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Caches the same four views, found in the full-width layout.
     */
    class FullHolder extends RecyclerView.ViewHolder {

        private TextView analyticNameTxt;
        private TextView dotTxt;
        private TextView countTxt;
        private ImageView analyticImg;

        public FullHolder(View itemView) {
            super(itemView);

            analyticImg = (ImageView) itemView.findViewById(R.id.analyticImg);
            analyticNameTxt = (TextView) itemView.findViewById(R.id.analyticNameTxt);
            dotTxt = (TextView) itemView.findViewById(R.id.dotTxt);
            countTxt = (TextView) itemView.findViewById(R.id.countTxt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
