/*
 * Shows one or more images full-screen in a swipeable pager over a transparent window. onCreate
 * reads a start position and a list of image URLs from the intent. setupViewPager makes one
 * ImageFragment2 per URL, or a single fragment for the imgUrl field when the list is missing or
 * empty. The pager then jumps to the requested position.
 */
package com.norrivik.smartzone.Activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrivik.smartzone.Fragment.ImageFragment2;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ZoomImage2Activity  extends ActivityBase {
    /**
     * Used only by the fallback page; no code here assigns it after it is initialised.
     */
    String imgUrl = "";
    int imgPos;
    /**
     * Can become null when the intent lacks "key_IMAGES_LIST", since getStringArrayList then
     * returns null. Both uses below check for that.
     */
    ArrayList<String> imgsUrlList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background and fullscreen flags are applied before setContentView, which
        // requestWindowFeature requires.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_zoom2);
        CustomViewPager viewpager = findViewById(R.id.viewpager);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            imgPos = bundle.getInt("key_images_pos");
            imgsUrlList = bundle.getStringArrayList("key_IMAGES_LIST");
        }

        // The adapter must be set before setCurrentItem, because a pager with no adapter has no
        // pages to move to.
        setupViewPager(viewpager);
        // without a list only the single fallback page exists
        viewpager.setOffscreenPageLimit(imgsUrlList != null ? imgsUrlList.size() : 1);
        // imgPos is 0 when the key or the bundle is missing, so the first image opens by default.
        viewpager.setCurrentItem(imgPos);
    }

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
       // A non-empty list gives one page per URL. For example, three URLs make three pages, and
       // with the offscreen limit of three they all stay loaded.
       if (imgsUrlList != null && imgsUrlList.size() > 0) {
            for (int i = 0; i < imgsUrlList.size(); i++) {
                ImageFragment2 imageFragment = new ImageFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("key_image_url", imgsUrlList.get(i));
                imageFragment.setArguments(bundle);
                // Retaining the instance keeps each fragment object alive across configuration
                // changes such as rotation.
                imageFragment.setRetainInstance(true);
                adapter.addFragment(imageFragment, "");
            }
        } else {
            ImageFragment2 imageFragment = new ImageFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("key_image_url", imgUrl);
            imageFragment.setArguments(bundle);
            imageFragment.setRetainInstance(true);
            adapter.addFragment(imageFragment, "");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps the fragments and titles in two parallel lists in insertion order; getItem and
     * getPageTitle index both by position.
     */
    public class ViewPagerAdapter  extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
