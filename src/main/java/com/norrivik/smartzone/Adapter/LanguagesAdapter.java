/*
 * Lists languages with an image and a name, and shows a check mark on the row whose key matches
 * selectedVal. selectedVal starts as UtilityApp.getLanguage(). Tapping a row makes that language's
 * key selected, rebinds every row and passes the LanguageModel to the callback. The adapter itself
 * stores nothing beyond selectedVal.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.LanguageModel;
import com.norrivik.smartzone.R;

import java.util.List;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.MyHolder> {

    private final Activity activity;
    List<LanguageModel> list;
    LayoutInflater layoutInflater;
    View view;
    DataFetcherCallBack dataFetcherCallBack;
    String selectedVal;

    public LanguagesAdapter(Activity activity, List<LanguageModel> list, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.list = list;
        this.dataFetcherCallBack = dataFetcherCallBack;
        // The starting selection comes from the language UtilityApp reports, so the check mark
        // marks that language when the list first appears.
        selectedVal = UtilityApp.getLanguage();
    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_language, null, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        if (list != null) {
            LanguageModel model = list.get(position);
            holder.languageNameTxt.setText(model.name);
            // Integer.valueOf turns model.image into an Integer, which Glide loads as a drawable
            // resource id.
            Glide.with(activity)
                    .asBitmap().load(Integer.valueOf(model.image)).into(holder.languageImg);

            // Calling equals on selectedVal requires it to be non-null; a language whose key
            // doesn't match, or is null, gets no check mark.
            if (selectedVal.equals(model.key)) {
                holder.langCB.setVisibility(View.VISIBLE);
            } else {
                holder.langCB.setVisibility(View.GONE);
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
        private ImageView languageImg,langCB;
        private TextView languageNameTxt;

        public MyHolder(@NonNull View view) {
            super(view);
            languageImg = view.findViewById(R.id.languageImg);
            languageNameTxt = view.findViewById(R.id.languageNameTxt);
            langCB = view.findViewById(R.id.langCB);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LanguageModel languageModel = list.get(getAdapterPosition());
                    // There is no toggle here: tapping the already checked language keeps it
                    // checked and still calls the callback.
                    selectedVal = languageModel.key;
                    // All rows are rebound so the check mark moves from the old row to the new
                    // one.
                    notifyDataSetChanged();

                    if (dataFetcherCallBack != null) {
                        dataFetcherCallBack.Result(languageModel, "", true);
                    }
                }
            });
        }
    }
}
