/*
 * Shows a place's photos and opens them full-screen in ZoomImage2Activity when one is tapped. The
 * constructor builds photoList, a list of full URLs (FileURL plus each photo's path) in the same
 * order as the models. Each tap passes that whole URL list along with the tapped row's position,
 * so the viewer can start on the tapped image and page through the others. photoList is filled
 * only once, during construction, so later changes to the model list do not reach it.
 */
package com.norrivik.smartzone.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Activity.ZoomImage2Activity;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.PlacePhotoModel;
import com.norrivik.smartzone.R;

import java.util.ArrayList;
import java.util.List;

public class PlacePhotosAdapter extends RecyclerView.Adapter<PlacePhotosAdapter.MyHolder> {

    private final Activity activity;
    List<PlacePhotoModel> list;
    LayoutInflater layoutInflater;
    int selectedPos;
    ArrayList<String> photoList = new ArrayList<>();

    DataFetcherCallBack dataFetcherCallBack;
    View view;

    public PlacePhotosAdapter(Activity activity, List<PlacePhotoModel> list, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = activity;
        this.list = list;

        this.dataFetcherCallBack = dataFetcherCallBack;
        // Runs after list is assigned because it iterates it; the URL list is therefore fixed at
        // this point.
        getPhotoUrls();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private ImageView img;


        public MyHolder(View view) {
            super(view);


            img = (ImageView) view.findViewById(R.id.img);


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, ZoomImage2Activity.class);
                    // The tapped adapter position is also an index into photoList, because both
                    // lists are in the same order.
                    intent.putStringArrayListExtra("key_IMAGES_LIST", photoList);
                    intent.putExtra("key_images_pos", getAdapterPosition());
                    activity.startActivity(intent);
                }
            });


        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, null, false);

        return new MyHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        if (list != null) {

            final PlacePhotoModel model = list.get(position);

            // No size override here, unlike the delete-photo rows, so Glide sizes the image to the
            // ImageView; error_logo shows while it loads.
            Glide.with(activity)
                    .asBitmap()
                    .load(GlobalData.FileURL + model.path)
                    .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                    .into(holder.img);

        }


    }


    @Override
    public int getItemCount() {

        if (list != null) {
            return list.size();
        }

        return 0;
    }


    private void getPhotoUrls() {
        // Each URL is built the same way as in onBindViewHolder, so the full-screen viewer shows
        // the same files as the thumbnails.
        for (PlacePhotoModel placePhotoModel : list) {
            photoList.add(GlobalData.FileURL + placePhotoModel.path);
        }
    }


}
