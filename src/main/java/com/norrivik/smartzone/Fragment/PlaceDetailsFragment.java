/*
 * Shows one place's details: its contact number, its address with the distance from the user's
 * stored location, its opening hours, a static map image, a list of third-party services, a
 * horizontal photo strip and social link buttons. onCreateView binds the views, sets up the two
 * lists and reads the PlaceModel from the arguments. onActivityCreated then fills the views
 * through initData and attaches the click handlers, so placeModel must already be set by then. The
 * photo list asks the enclosing ViewPager not to intercept its drags, so sideways swipes scroll
 * photos rather than pages.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Adapter.PlacePhotosAdapter;
import com.norrivik.smartzone.Adapter.ThirdServicesAdapter;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;
import com.norrivik.smartzone.Utils.DateHandler;
import com.norrivik.smartzone.Utils.MapHandler;
import com.norrivik.smartzone.Utils.NumberHandler;

public class PlaceDetailsFragment extends FragmentBase {
    /**
     * Deserialized from the fragment arguments in onCreateView; initData, the click handlers and
     * every helper read it without a null check.
     */
    PlaceModel placeModel;
    /**
     * Set from the container passed to onCreateView; used only to stop it intercepting touches on
     * the photo list.
     */
    ViewPager viewPager;
    private NestedScrollView nestedScrollView;
    private TextView mobileNumberTxt, addressTxt, workHourTxt, servicesLabel;
    private LinearLayout photosLY;


    private RecyclerView servicesRV, photosRV;
    /**
     * Reassigned in onCreateView, onActivityCreated and onResume; serves as the context for
     * adapters, Glide and the intent helpers.
     */
    Activity activity;
    private ImageView mapImg;
    private TextView facebookBtn, telegramBtn, linkedinBtn, instagramBtn, youTubeBtn, twitterBtn;

    public PlaceDetailsFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_place_details, container, false);
        activity = getActivity();
        // The cast assumes the fragment's container is a ViewPager; any other ViewGroup type
        // throws here.
        viewPager = (ViewPager) container;
        nestedScrollView = view.findViewById(R.id.parent);
        mobileNumberTxt = view.findViewById(R.id.mobileNumberTxt);
        addressTxt = view.findViewById(R.id.addressTxt);
        mapImg = view.findViewById(R.id.mapImg);
        workHourTxt = view.findViewById(R.id.workHourTxt);
        servicesLabel = view.findViewById(R.id.servicesLabel);
        servicesRV = view.findViewById(R.id.servicesRV);
        facebookBtn = view.findViewById(R.id.facebookBtn);
        telegramBtn = view.findViewById(R.id.telegramBtn);
        linkedinBtn = view.findViewById(R.id.linkedinBtn);
        instagramBtn = view.findViewById(R.id.instagramBtn);
        youTubeBtn = view.findViewById(R.id.youTubeBtn);
        twitterBtn = view.findViewById(R.id.twitterBtn);

        photosLY = view.findViewById(R.id.photosLY);
        photosRV = view.findViewById(R.id.photosRV);

        // The services list scrolls vertically, while the photo list below uses a horizontal
        // manager.
        servicesRV.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        servicesRV.setLayoutManager(mLayoutManager);


        photosRV.setHasFixedSize(true);
        LinearLayoutManager LayoutManagerHorizontal = new LinearLayoutManager(activity);
        LayoutManagerHorizontal.setOrientation(RecyclerView.HORIZONTAL);
        photosRV.setLayoutManager(LayoutManagerHorizontal);

        photosRV.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    // The request is sent on the initial press and again on every move, so it
                    // stays in force for the whole drag.
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        // Keep the ViewPager from taking over the photo list's swipes.
                        viewPager.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                // Returning false leaves the event with the RecyclerView itself; only the side
                // effect on the ViewPager matters here.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });


        // Without arguments, placeModel stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            placeModel = (PlaceModel) bundle.getSerializable("key_place_model");
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The views are filled before the listeners below are attached; both steps read
        // placeModel.
        initData();

        mobileNumberTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same whatsapp value shown as the number is passed to the dialer helper; a
                // null value makes the tap do nothing.
                if (placeModel.whatsapp != null) {
                    ActivityHandler.OpenDialerIntent(activity, placeModel.whatsapp);
                }
            }
        });

        mapImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the place's name and coordinates to MapHandler, which receives the tap on
                // the static map.
                MapHandler.OpenGoogleMapIntent(activity, placeModel.name, placeModel.lat,placeModel.lng);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }


    /**
     * Fills every view from placeModel and toggles the optional sections, then wires the social
     * buttons.
     */
    private void initData() {
        mobileNumberTxt.setText(placeModel.whatsapp);
        String distanceStr = getDistanceString();

        // Example: an address "12 Main St" with distance text D gives "12 Main St", a blank line,
        // then D. With no stored user location D is "", so the address keeps two trailing
        // newlines, or the text is empty when there is no address either.
        String address = "";
        if (placeModel.address != null) {
            address = placeModel.address + "\n\n" + distanceStr;
        } else {
            address = distanceStr;
        }
        addressTxt.setText(address);

        String workHour = "";

        // Hours appear only when both times are present; each is passed with the
        // SimpleDateFormat-style patterns "HH:mm" (24-hour) and "hh:mm aa" (12-hour with marker),
        // and the two results are joined with " | ".
        if (placeModel.openTimeAt != null && placeModel.closeTimeAt != null) {
            workHour = DateHandler.FormatDate4(placeModel.openTimeAt, "HH:mm", "hh:mm aa") + " | " + DateHandler.FormatDate4(placeModel.closeTimeAt, "HH:mm", "hh:mm aa");
        }

        workHourTxt.setText(workHour);

        // Requests a 300x300 map image for the coordinates; error_logo is shown as a placeholder
        // while the image loads.
        String mapUrl = MapHandler.GetMapImage("300x300", placeModel.lat, placeModel.lng);
        Glide.with(activity).asBitmap().load(mapUrl).apply(new RequestOptions().placeholder(R.drawable.error_logo)).into(mapImg);

        // The label and the list are shown or hidden together, and the adapter is created only
        // when there is at least one service.
        if (placeModel.thirdPartyServices != null && placeModel.thirdPartyServices.size() > 0) {
            servicesLabel.setVisibility(View.VISIBLE);
            servicesRV.setVisibility(View.VISIBLE);
            initServicesAdapter();
        } else {
            servicesLabel.setVisibility(View.GONE);
            servicesRV.setVisibility(View.GONE);
        }


        // photosLY wraps the whole photo section, so hiding it also hides the photo list.
        if (placeModel.photos != null && placeModel.photos.size() > 0) {
            photosLY.setVisibility(View.VISIBLE);
            initPhotoAdapter();
        } else {
            photosLY.setVisibility(View.GONE);
        }

        // Visibility is set first; hidden buttons cannot be tapped, so the shared listener only
        // fires for links that are present.
        initSocialBtns();
        initListener();
    }

    /**
     * Location.distanceBetween writes the distance in meters into result[0], and dividing by 1000
     * gives kilometers. For example, 2345 m becomes 2.345, which is passed to roundDouble. With no
     * stored user location the method returns "".
     */
    private String getDistanceString() {
        String distance = "";
        UserLocationModel userLocationModel = UtilityApp.getUserLocation();
        if (userLocationModel != null) {
            float[] result = new float[1];
            Location.distanceBetween(userLocationModel.lat, userLocationModel.lng, placeModel.lat, placeModel.lng, result);
            distance = getString(R.string.far_from_you) + " " + NumberHandler.roundDouble(result[0] / 1000) + " " + getString(R.string.km);
        }
        return distance;
    }

    /**
     * One listener serves all six buttons and picks the link by the tapped view's id.
     */
    private void initListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.facebookBtn:
                        ActivityHandler.OpenBrowser(activity, placeModel.facebook);
                        break;
                    case R.id.instagramBtn:
                        ActivityHandler.OpenBrowser(activity, placeModel.instagram);
                        break;
                    case R.id.linkedinBtn:
                        ActivityHandler.OpenBrowser(activity, placeModel.linkedin);
                        break;
                    case R.id.telegramBtn:
                        ActivityHandler.OpenBrowser(activity, placeModel.telegram);
                        break;
                    case R.id.twitterBtn:
                        ActivityHandler.OpenBrowser(activity, placeModel.twitter);
                        break;
                    case R.id.youTubeBtn:
                        ActivityHandler.OpenBrowser(activity, placeModel.youtube);
                        break;
                }
            }
        };

        facebookBtn.setOnClickListener(onClickListener);
        telegramBtn.setOnClickListener(onClickListener);
        linkedinBtn.setOnClickListener(onClickListener);
        instagramBtn.setOnClickListener(onClickListener);
        youTubeBtn.setOnClickListener(onClickListener);
        twitterBtn.setOnClickListener(onClickListener);
    }

    /**
     * Each button is visible only when its link is non-null and non-empty; otherwise it is GONE
     * and takes no space.
     */
    private void initSocialBtns() {
        if (placeModel.facebook != null && !placeModel.facebook.isEmpty()) {
            facebookBtn.setVisibility(View.VISIBLE);
        } else {
            facebookBtn.setVisibility(View.GONE);
        }

        if (placeModel.telegram != null && !placeModel.telegram.isEmpty()) {
            telegramBtn.setVisibility(View.VISIBLE);
        } else {
            telegramBtn.setVisibility(View.GONE);
        }

        if (placeModel.linkedin != null && !placeModel.linkedin.isEmpty()) {
            linkedinBtn.setVisibility(View.VISIBLE);
        } else {
            linkedinBtn.setVisibility(View.GONE);
        }

        if (placeModel.instagram != null && !placeModel.instagram.isEmpty()) {
            instagramBtn.setVisibility(View.VISIBLE);
        } else {
            instagramBtn.setVisibility(View.GONE);
        }

        if (placeModel.youtube != null && !placeModel.youtube.isEmpty()) {
            youTubeBtn.setVisibility(View.VISIBLE);
        } else {
            youTubeBtn.setVisibility(View.GONE);
        }

        if (placeModel.twitter != null && !placeModel.twitter.isEmpty()) {
            twitterBtn.setVisibility(View.VISIBLE);
        } else {
            twitterBtn.setVisibility(View.GONE);
        }
    }

    private void initServicesAdapter() {
        // The adapter receives the place's own list along with null and false arguments as given.
        ThirdServicesAdapter adapter = new ThirdServicesAdapter(activity, placeModel.thirdPartyServices, null, false);
        servicesRV.setAdapter(adapter);
    }

    private void initPhotoAdapter() {
        PlacePhotosAdapter adapter = new PlacePhotosAdapter(activity, placeModel.photos, null);
        photosRV.setAdapter(adapter);
    }


}
