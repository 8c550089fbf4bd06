/*
 * One page of a walkthrough: it reads an image resource id, a title and a description from its
 * arguments and shows them. onCreateView does all the work: it binds the views, reads the Bundle
 * and loads the image with Glide.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.norrivik.smartzone.R;

public class WalkthroughFragment extends FragmentBase {
    Activity activity;
    private LinearLayout parent;
    private ImageView img;
    private TextView titleTxt;
    private TextView descTxt;

    /**
     * Drawable resource id handed to Glide; stays 0 when no arguments were given.
     */
    int walkImg;
    String walkTitle;
    String walkDesc;

    public WalkthroughFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        activity = getActivity();
        parent = view.findViewById(R.id.parent);
        img = view.findViewById(R.id.img);
        titleTxt = view.findViewById(R.id.titleTxt);
        descTxt = view.findViewById(R.id.descTxt);

        // Argument keys are key_walkthrough_img_res, key_walkthrough_title and
        // key_walkthrough_desc; with no Bundle the title and description stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            walkImg = bundle.getInt("key_walkthrough_img_res");
            walkTitle = bundle.getString("key_walkthrough_title");
            walkDesc = bundle.getString("key_walkthrough_desc");
        }

        titleTxt.setText(walkTitle);
        descTxt.setText(walkDesc);
        Glide.with(activity)
                .asBitmap()
                .load(walkImg)
                .into(img);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }
}
