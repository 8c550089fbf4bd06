/*
 * Runs a four-step wizard for editing the owner's place, with one fragment per step in a pager
 * that cannot be swiped. Every step receives the same Bundle holding the OwnerPlaceModel from
 * UtilityApp.getOwnerPlace. Next posts a MessageEvent carrying the current position on the
 * EventBus instead of moving the pager. Back decrements the shared static currPos and moves the
 * pager itself. A page listener switches the button labels and the visibility of Back.
 */
package com.norrivik.smartzone.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Fragment.ManagePlace1Fragment;
import com.norrivik.smartzone.Fragment.ManagePlace2Fragment;
import com.norrivik.smartzone.Fragment.ManagePlace3Fragment;
import com.norrivik.smartzone.Fragment.ManagePlace4Fragment;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ManagePlaceActivity extends ActivityBase {
    private CustomViewPager viewpager;
    private Button backwardBtn;
    private Button nextBtn;
    /**
     * Static, so its value outlives this activity instance; onBackPressed resets it to 0 so the
     * next opening starts at step one. In this class it is only decremented by Back and read by
     * Next.
     */
    public static int currPos=0;
    OwnerPlaceModel placeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_place);
        setTitle(getString(R.string.manage_place));

        viewpager = findViewById(R.id.viewpager);
        backwardBtn=findViewById(R.id.backwardBtn);
        nextBtn=findViewById(R.id.nextBtn);

        // A limit of 4 covers all four steps, so every step's fragment stays alive while moving
        // between pages.
        viewpager.setOffscreenPageLimit(4);

        placeModel= UtilityApp.getOwnerPlace();


        // The adapter and the page indicator are attached 150 ms after onCreate. The indicator is
        // linked only after the adapter is set, so it can read the page count.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setup the view pager with the sections adapter.
                setupViewPager(viewpager);
                indicatorView.setViewPager(viewpager);
            }
        },150);

        indicatorView.setVisibility(View.VISIBLE);
        // Swiping is turned off, so pages change only through setCurrentItem calls.
        viewpager.setPagingEnabled(false);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                // Page 3 is the last of the four, so Next reads Finish there; on that page only
                // the label changes, and Back keeps the visibility it had on the earlier page.
                if (i==3){
                    nextBtn.setText(getString(R.string.finish));
                }else {
                    if (i>0) {
                        backwardBtn.setVisibility(View.VISIBLE);
                        nextBtn.setText(getString(R.string.next));
                    }
                    else {
                        backwardBtn.setVisibility(View.GONE);
                        nextBtn.setText(getString(R.string.next));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        initListener();

    }


    private void initListener() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only posts the "pager" event with the current position; this button changes
                // neither currPos nor the pager.
                EventBus.getDefault().post(new MessageEvent("pager",currPos));
            }
        });

        backwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one page back through the shared counter, since swiping is disabled.
                currPos--;
                viewpager.setCurrentItem(currPos);
            }
        });

    }

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Bundle bundle = new Bundle();
        // All four fragments share this one Bundle instance, so they all read the same
        // OwnerPlaceModel entry.
        bundle.putSerializable("key_place_model", placeModel);

        Fragment fragment1 = new ManagePlace1Fragment();
        fragment1.setArguments(bundle);
        fragment1.setRetainInstance(true);

        Fragment fragment2 = new ManagePlace2Fragment();
        fragment2.setArguments(bundle);
        fragment2.setRetainInstance(true);

        Fragment fragment3 = new ManagePlace3Fragment();
        fragment3.setArguments(bundle);
        fragment3.setRetainInstance(true);

        Fragment fragment4 = new ManagePlace4Fragment();
        fragment4.setArguments(bundle);
        fragment4.setRetainInstance(true);


        // Insertion order is the step order, so index 3 is the page the listener treats as the
        // last.
        adapter.addFragment(fragment1, "");
        adapter.addFragment(fragment2, "");
        adapter.addFragment(fragment3, "");
        adapter.addFragment(fragment4, "");


        viewPager.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        currPos=0;
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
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
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
