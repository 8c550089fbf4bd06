/*
 * Shows one image, given under the "key_image_url" argument, in a zoom layout with a loading
 * indicator. The indicator appears before the Glide request starts, and a listener hides it and
 * shows the image when the load succeeds or fails. The argument is loaded as given, with no server
 * prefix added.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norrivik.smartzone.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ImageFragment2 extends FragmentBase {

    private ImageView img;
    private AVLoadingIndicatorView loadingLY;
    /**
     * Defaults to an empty string when no arguments are passed; a value found in the arguments
     * replaces it.
     */
    String imgUrl = "";
    Activity activity;

    public ImageFragment2() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_zoom, container, false);

        img = (ImageView) view.findViewById(R.id.img);
        loadingLY = (AVLoadingIndicatorView) view.findViewById(R.id.loadingLY);
        activity = getActivity();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            imgUrl = bundle.getString("key_image_url");
        }

        // Shown before the request starts; only the listener below hides it again.
        loadingLY.setVisibility(View.VISIBLE);
        // Loading through the fragment ties the request to this fragment's lifecycle.
        // SIZE_ORIGINAL decodes the bitmap at full size.
        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                // incase that other images have big resolution --> in this case, the function will use real resolution and will not scale down
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide still set the bitmap or the
                        // failure drawable on the view itself.
                        loadingLY.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        loadingLY.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(img);
    }
}
