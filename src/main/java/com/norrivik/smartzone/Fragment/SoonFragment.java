/*
 * Shows the fixed fragment_soon layout with no data loading or listeners, keeping a fresh
 * reference to its activity in each lifecycle step.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivik.smartzone.R;

public class SoonFragment extends FragmentBase {

    /**
     * Reassigned in onCreateView, onActivityCreated and onResume.
     */
    Activity activity;
    static final int DElAY_TIME = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_soon, container, false);
        activity = getActivity();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }
}
