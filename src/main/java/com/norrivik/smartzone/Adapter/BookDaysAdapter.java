/*
 * Shows one row_image row for each string in the list, without writing the strings or any other
 * data into the rows.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.R;

import java.util.List;

public class BookDaysAdapter extends RecyclerView.Adapter<BookDaysAdapter.MyHolder> {
    private final Activity activity;

    List<String> list;
    View view;
    LayoutInflater layoutInflater;
    DataFetcherCallBack dataFetcherCallBack;
    int selectedPos;


    public BookDaysAdapter(Activity activity, List<String> list, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.list = list;
        this.dataFetcherCallBack = dataFetcherCallBack;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the parent does not apply the layout width and height set on
        // row_image's root; each call also overwrites the shared view field.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, null, false);

        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        public MyHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
