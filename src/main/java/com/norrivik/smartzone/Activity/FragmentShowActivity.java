/*
 * Hosts a single fragment chosen by the "key_fragment_type" intent extra. onCreate reads the
 * extra, and selectFragment creates the matching fragment and sets the screen title. If a fragment
 * was created, it replaces the contents of the container in one transaction.
 */
package com.norrivik.smartzone.Activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norrivik.smartzone.Fragment.BottomProfileFragment;
import com.norrivik.smartzone.Fragment.CategoriesFragment;
import com.norrivik.smartzone.Fragment.LastOffersFragment;
import com.norrivik.smartzone.Fragment.NearestPlacesFragment;
import com.norrivik.smartzone.R;

public class FragmentShowActivity extends ActivityBase {
    String fragType;
    private FrameLayout container;
    Fragment newFragment;
    FragmentTransaction ft;
    FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_show);
        container=findViewById(R.id.container);
        Bundle extras= getIntent().getExtras();
        if (extras!=null)
            fragType=extras.getString("key_fragment_type");

        selectFragment(fragType);

        if (newFragment != null) {
            try {
                newFragment.setRetainInstance(true);
                fragmentManager= this.getSupportFragmentManager();
                ft = fragmentManager.beginTransaction();
                // commitNowAllowingStateLoss applies the replace at once instead of queueing it,
                // and does not throw if the activity state was already saved. Any other exception
                // is printed, and the container stays empty.
                ft.replace(R.id.container, newFragment).commitNowAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recognises four type strings; any other value leaves newFragment null, so onCreate commits
     * nothing, and the title becomes an empty string.
     */
    private void selectFragment(String type) {
        String title="";
        switch (type) {
            case "frag_categories":
                newFragment = new CategoriesFragment();
                title=getString(R.string.categories);
                break;
            case "frag_nearest_places":
                newFragment = new NearestPlacesFragment();
                title=getString(R.string.nearest_places);
                break;
            case "frag_last_offers":
                newFragment = new LastOffersFragment();
                title=getString(R.string.last_offers);
                break;
            case "frag_profile":
                newFragment = new BottomProfileFragment();
                title=getString(R.string.profile);
                break;
        }
        setTitle(title);
    }
}
