/*
 * Shows one image from the server inside a fragment, with the path and an optional banner link
 * passed as arguments under "key_image_url" and "key_banner_url". The image path is appended to
 * GlobalData.FileURL and loaded with Glide, and tapping the image opens the banner link in a
 * browser when one was given.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;

public class ImageFragment extends FragmentBase {

    private ImageView img;
    String imgUrl = "";
    String bannerUrl;
    Activity activity;

    public ImageFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        img = (ImageView) view.findViewById(R.id.img);
        // The activity is stored again in onActivityCreated, where the click handler and Glide use
        // it.
        activity = getActivity();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        Bundle bundle = getArguments();
        // Without arguments the image path stays empty and the banner stays null, so the image
        // does nothing when tapped.
        if (bundle != null) {
            imgUrl = bundle.getString("key_image_url");
            bannerUrl = bundle.getString("key_banner_url");
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bannerUrl != null) {
                    // The global auto-slider flag is switched off before the browser opens.
                    GlobalData.AUTO_SLIDER = false;

                    Log.i(getClass().getSimpleName(), "Log bannerUrl " + bannerUrl);
                    ActivityHandler.OpenBrowser(activity, bannerUrl);
                }
            }
        });

        // Glide is tied to the activity here, with error_logo shown while the image loads.
        Glide.with(activity)
                .asBitmap()
                .load(GlobalData.FileURL + imgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.error_logo))
                .into(img);

    }

}
