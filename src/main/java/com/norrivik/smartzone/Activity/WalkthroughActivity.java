/*
 * Runs the first-launch walkthrough: a full-screen pager of three slides with a page indicator and
 * a start button. setupViewPager builds one WalkthroughFragment per image, each given its image,
 * title and description through arguments, and the indicator is attached after the adapter is set.
 * The start button records in UtilityApp that the walkthrough was shown, sets the user type, and
 * replaces this screen with LoginActivity.
 */
package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Fragment.WalkthroughFragment;
import com.norrivik.smartzone.R;

import java.util.ArrayList;
import java.util.List;

public class WalkthroughActivity  extends ActivityBase {
    private LinearLayout parent, loadingProgressLY, failGetDataLY, refreshBtn;
    private PageIndicatorView pageIndicatorView;
    private ViewPager viewpager;
    private Button startNowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags are set before setContentView, because Android
        // does not allow requesting a window feature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_walkthrough);
        parent = findViewById(R.id.parent);
        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        refreshBtn = findViewById(R.id.refreshBtn);
        viewpager = findViewById(R.id.viewpager);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        startNowBtn = findViewById(R.id.startNowBtn);

        startNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These flags are saved before leaving, so later launches can read them. finish()
                // removes the walkthrough from the back stack, so Back from login does not return
                // here.
                UtilityApp.setIsShowWalkthrough(true);
                UtilityApp.setUserType("client");
                Intent intent = new Intent(getActiviy(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // With three pages, a limit of 3 keeps every slide alive, so swiping never recreates a
        // fragment.
        viewpager.setOffscreenPageLimit(3);
        setupViewPager(viewpager);
        // Attached after setAdapter so the indicator can read the page count from the pager.
        pageIndicatorView.setViewPager(viewpager);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The three arrays are indexed together by i. The loop is bounded by imgs.length, so title
        // and desc need at least as many entries.
        int[] imgs = new int[]{R.drawable.walkthrough1, R.drawable.walkthrough2, R.drawable.walkthrough3};
        String[] title = new String[]{getString(R.string.walkthruogh_title1), getString(R.string.walkthruogh_title2), getString(R.string.walkthruogh_title1)};
        String[] desc = new String[]{getString(R.string.walkthruogh_desc1), getString(R.string.walkthruogh_desc1), getString(R.string.walkthruogh_desc1)};
        for (int i = 0; i < imgs.length; i++) {
            // Each fragment gets its own Bundle, so its arguments are not shared with the other
            // slides.
            Bundle bundle = new Bundle();
            bundle.putInt("key_walkthrough_img_res", imgs[i]);
            bundle.putString("key_walkthrough_title", title[i]);
            bundle.putString("key_walkthrough_desc", desc[i]);
            WalkthroughFragment walkthroughFragment = new WalkthroughFragment();
            walkthroughFragment.setArguments(bundle);
            adapter.addFragment(walkthroughFragment, "");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps the fragments and titles in two parallel lists in insertion order. addFragment appends
     * to both, so the same position refers to the same page.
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
            // Every title added here is "", so the pages have no visible titles.
            return mFragmentTitleList.get(position);
        }
    }
}
