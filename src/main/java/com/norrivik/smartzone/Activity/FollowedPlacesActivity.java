/*
 * Shows favourite places and followed places as two swipeable tabs. onCreate inflates the layout
 * and builds a pager adapter holding two FollowedPlacesFragment instances. The two fragments
 * differ only in their "key_fragment_type" argument. It then links the tab strip to the pager so
 * each tab takes its label from the adapter.
 */
package com.norrivik.smartzone.Activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrivik.smartzone.Fragment.FollowedPlacesFragment;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.SpichalViews.CustomViewPager;
import com.norrivik.smartzone.SpichalViews.STabLayout;

import java.util.ArrayList;
import java.util.List;

public class FollowedPlacesActivity extends ActivityBase {
    private STabLayout tabs;
    private CustomViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed_places);
        setTitle(getString(R.string.places));

        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);


        // Setup the view pager with the sections adapter.
        setupViewPager(viewpager);
        // Runs after setupViewPager has set the adapter, so the tab strip can be built from the
        // adapter's two pages and their titles.
        tabs.setupWithViewPager(viewpager);



    }

    // <editor-fold defaultstate="collapsed" desc="View Pager">
    private void setupViewPager(CustomViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        //Fav
        Bundle bundle = new Bundle();
        // This argument value is the only difference between the two pages; the second page gets
        // "frag_followed_places" under the same key.
        bundle.putSerializable("key_fragment_type", "frag_favorite_places");
        Fragment fragment = new FollowedPlacesFragment();
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);
        //fp
        bundle = new Bundle();
        bundle.putSerializable("key_fragment_type", "frag_followed_places");
        Fragment fragment2 = new FollowedPlacesFragment();
        fragment2.setArguments(bundle);
        fragment2.setRetainInstance(true);


        // Insertion order sets the tab order: index 0 is Favorite and index 1 is Followed.
        adapter.addFragment(fragment, getString(R.string.favorite));
        adapter.addFragment(fragment2, getString(R.string.followed));


        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so a page's fragment
     * and title share one index. getItem hands back the prebuilt instance rather than creating
     * one. notifyDataSetChanged is never called, so all pages are added before setAdapter.
     */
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
    //</editor-fold>
}
