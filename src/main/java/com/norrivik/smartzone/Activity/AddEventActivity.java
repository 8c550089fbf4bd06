package com.norrivik.smartzone.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrivik.smartzone.Fragment.AddEvent1Fragment;
import com.norrivik.smartzone.Fragment.AddEvent2Fragment;
import com.norrivik.smartzone.Fragment.AddEvent3Fragment;
import com.norrivik.smartzone.Fragment.AddEvent4Fragment;
import com.norrivik.smartzone.Model.AddEventModel;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.RootApplication;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Four-step wizard for a new event of the owner's place (location, details, address and links,
 * services). Swiping is disabled: next posts a "pager" event with the current step, the step's
 * fragment checks its data, fills RootApplication.addEventModel and moves the pager; the last one
 * submits the event and finishes with RESULT_OK.
 */
public class AddEventActivity extends ActivityBase {
    private CustomViewPager viewpager;
    private Button backwardBtn;
    private Button nextBtn;
    /**
     * The current step, shared with the step fragments, which advance it.
     */
    public static int currPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        setTitle(getString(R.string.add_event));

        viewpager = findViewById(R.id.viewpager);
        backwardBtn = findViewById(R.id.backwardBtn);
        nextBtn = findViewById(R.id.nextBtn);

        // A new event starts from an empty draft at the first step.
        currPos = 0;
        RootApplication.addEventModel = new AddEventModel();

        // Keeps every step's fragment alive, so entered data is not lost between steps.
        viewpager.setOffscreenPageLimit(4);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViewPager(viewpager);
                indicatorView.setViewPager(viewpager);
            }
        }, 150);

        indicatorView.setVisibility(View.VISIBLE);
        viewpager.setPagingEnabled(false);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                backwardBtn.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
                nextBtn.setText(getString(i == 3 ? R.string.finish : R.string.next));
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
                // The fragment of the current step handles it (AddEvent4Fragment submits).
                EventBus.getDefault().post(new MessageEvent("pager", currPos));
            }
        });

        backwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Fragment fragment1 = new AddEvent1Fragment();
        fragment1.setRetainInstance(true);

        Fragment fragment2 = new AddEvent2Fragment();
        fragment2.setRetainInstance(true);

        Fragment fragment3 = new AddEvent3Fragment();
        fragment3.setRetainInstance(true);

        Fragment fragment4 = new AddEvent4Fragment();
        fragment4.setRetainInstance(true);

        adapter.addFragment(fragment1, "");
        adapter.addFragment(fragment2, "");
        adapter.addFragment(fragment3, "");
        adapter.addFragment(fragment4, "");

        viewPager.setAdapter(adapter);
    }

    /**
     * Back goes to the previous step; at the first step it leaves the wizard.
     */
    @Override
    public void onBackPressed() {
        if (currPos > 0) {
            currPos--;
            viewpager.setCurrentItem(currPos);
        } else {
            currPos = 0;
            super.onBackPressed();
        }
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
