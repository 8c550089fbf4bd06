/*
 * Shows one place's public page. It reads the place id and a notification flag from the launching
 * intent and sets the buttons by user type. It then either loads the place through DataFeacher or,
 * for an owner viewing their own unverified place, shows a not-active panel. A loaded PlaceModel
 * fills the collapsing header and a four-tab pager, and the favourite and follow buttons flip its
 * flags once the server confirms. Logins started from the favourite, chat and follow buttons
 * reload the page through onActivityResult. Pressing back after arriving from a notification
 * restarts the main screen instead of returning.
 */
package com.norrivik.smartzone.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.AppBarStateChangeListener;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ConfirmDialog;
import com.norrivik.smartzone.Dialogs.ReportPlaceDialog;
import com.norrivik.smartzone.Fragment.PlaceDetailsFragment;
import com.norrivik.smartzone.Fragment.PlaceEventsFragment;
import com.norrivik.smartzone.Fragment.PlaceOffersFragment;
import com.norrivik.smartzone.Fragment.PlaceServicesFragment;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.SpichalViews.STabLayout;
import com.norrivik.smartzone.Utils.ActivityHandler;
import com.norrivik.smartzone.Utils.MapHandler;
import com.norrivik.smartzone.Utils.NumberHandler;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailsActivity extends ActivityBase {

    /**
     * loadingProgressLY, failGetDataLY, notActiveLY and the data pair (appBarLY plus dataLY) act
     * as alternative screen states; getPlaceDetails and its callback show one of them and hide the
     * rest.
     */
    private LinearLayout loadingProgressLY;
    private LinearLayout failGetDataLY;
    private TextView failTxt;
    private LinearLayout refreshBtn;
    private LinearLayout notActiveLY;
    private TextView editBtn;
    private LinearLayout dataLY;
    private AppBarLayout appBarLY;
    private CollapsingToolbarLayout collapsToolbar;
    private ImageView coverImg;
    private ImageView avaterImg;
    private TextView chatBtn;
    private TextView followBtn;
    private TextView placeNameTxt;
    private ImageView specialIcon;
    private TextView districtNameTxt;
    private ScaleRatingBar restaurantRating;
    private TextView reviewsCountTxt;
    private TextView placeBtnsDivider1;
    private LinearLayout placeBtnsLY;
    private LinearLayout directionBtn;
    private LinearLayout reportBtn;
    private LinearLayout shareBtn;
    private LinearLayout reviewBtn;
    private LinearLayout contactBtn;
    private TextView placeBtnsDivider2;
    private Toolbar toolBar;
    private TextView backBtn;
    private TextView mainTitle;
    private TextView favBtn;
    private TextView editPlaceBtn;
    private STabLayout tabs;
    private ViewPager viewpager;

    /**
     * Read from the "key_place_id" extra and left at 0 when no extras arrive. It is matched
     * against the owner's own place and sent with every place request, the chat screen and the
     * reviews screen.
     */
    int placeId;
    /**
     * Null until the details callback stores a non-null result; initData and most click handlers
     * read its fields directly.
     */
    PlaceModel placeModel;
    /**
     * When true, onBackPressed restarts MainActivity rather than popping back.
     */
    boolean isNotify;

    /**
     * Cached member data; it is replaced by the profile refresh in getPlaceDetails and re-read
     * after a successful login.
     */
    MemberModel user;

    ConfirmDialog confirmDialog;

    /**
     * Set once a profile refresh has returned data, so later calls for an unverified own place go
     * straight to the not-active panel without asking again.
     */
    boolean isCheckMyProfile;

    /**
     * Non-null only while a report dialog is showing; sendReport uses it to avoid opening a second
     * one.
     */
    ReportPlaceDialog reportPlaceDialog;
    /**
     * Request code matched in onActivityResult; only logins started with this code trigger a
     * reload.
     */
    private final int REQUEST_LOGIN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);


        loadingProgressLY = (LinearLayout) findViewById(R.id.loadingProgressLY);
        failGetDataLY = (LinearLayout) findViewById(R.id.failGetDataLY);
        failTxt = (TextView) findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) findViewById(R.id.refreshBtn);
        notActiveLY = (LinearLayout) findViewById(R.id.notActiveLY);
        editBtn = (TextView) findViewById(R.id.editBtn);
        dataLY = (LinearLayout) findViewById(R.id.dataLY);
        appBarLY = (AppBarLayout) findViewById(R.id.appBarLY);
        collapsToolbar = (CollapsingToolbarLayout) findViewById(R.id.collaps_toolbar);
        coverImg = (ImageView) findViewById(R.id.coverImg);
        avaterImg = (ImageView) findViewById(R.id.avaterImg);
        chatBtn = (TextView) findViewById(R.id.chatBtn);
        followBtn = (TextView) findViewById(R.id.followBtn);
        placeNameTxt = (TextView) findViewById(R.id.placeNameTxt);
        specialIcon = (ImageView) findViewById(R.id.specialIcon);
        districtNameTxt = (TextView) findViewById(R.id.districtNameTxt);
        restaurantRating = (ScaleRatingBar) findViewById(R.id.restaurantRating);
        reviewsCountTxt = (TextView) findViewById(R.id.reviewsCountTxt);
        placeBtnsDivider1 = (TextView) findViewById(R.id.placeBtnsDivider1);
        placeBtnsLY = (LinearLayout) findViewById(R.id.placeBtnsLY);
        directionBtn = (LinearLayout) findViewById(R.id.directionBtn);
        reportBtn = (LinearLayout) findViewById(R.id.reportBtn);
        shareBtn = (LinearLayout) findViewById(R.id.shareBtn);
        reviewBtn = (LinearLayout) findViewById(R.id.reviewBtn);
        contactBtn = (LinearLayout) findViewById(R.id.contactBtn);
        placeBtnsDivider2 = (TextView) findViewById(R.id.placeBtnsDivider2);
        backBtn = (TextView) findViewById(R.id.backBtn);
        mainTitle = (TextView) findViewById(R.id.mainTitle);
        favBtn = (TextView) findViewById(R.id.favBtn);
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        backTxt = (TextView) findViewById(R.id.backTxt);
        editPlaceBtn = (TextView) findViewById(R.id.editPlaceBtn);
        tabs = (STabLayout) findViewById(R.id.tabs);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        // The pager holds four tabs, so a limit of 4 keeps every tab's page alive while swiping
        // instead of destroying and rebuilding them.
        viewpager.setOffscreenPageLimit(4);
        tabs.setTabTextColor(ContextCompat.getColor(getActiviy(), R.color.header2));

        // With no extras, placeId stays 0 and isNotify stays false.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            placeId = b.getInt("key_place_id");
            isNotify = b.getBoolean("key_is_notify");
        }
        user = UtilityApp.getUserData();

        // Owners cannot favourite, chat with or follow places. The edit button appears only when
        // the owner's own place id equals placeId, and the report button is hidden in that case.
        // For other user types the report button keeps the visibility it gets from the layout.
        if (UtilityApp.getUserType().equals("owner")) {
            favBtn.setVisibility(View.GONE);
            chatBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
            if (user.place != null && user.place.id == placeId) {
                editPlaceBtn.setVisibility(View.VISIBLE);
                reportBtn.setVisibility(View.GONE);
            } else {
                editPlaceBtn.setVisibility(View.GONE);
                reportBtn.setVisibility(View.VISIBLE);
            }
        } else {
            editPlaceBtn.setVisibility(View.GONE);
            favBtn.setVisibility(View.VISIBLE);
            chatBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.VISIBLE);
        }

        appBarLY.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.i("BookRestaurant", "Log state " + state);
            }

            @Override
            public void onBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the toolbar title in as the header collapses. With a scroll range of 300,
                // an offset of -150 gives alpha 0.5, -300 (fully collapsed) gives 1, and 0
                // (expanded) gives 0.
                float t = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
                mainTitle.setAlpha(t);
            }
        });
        // Listeners are attached before the first request, and the handlers that read placeModel
        // depend on the details callback having stored it.
        initListener();
        getPlaceDetails();
    }

    /**
     * Several handlers need a login. Favourite, chat and follow start LoginActivity for a result
     * so the page reloads afterwards, while report and review start it plainly, so the page is not
     * reloaded after those logins.
     */
    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UtilityApp.isLogin()) {
                    // Requests the opposite of the current favoured flag; the icon and the model
                    // change only in the callback, after the server confirms.
                    setPlaceFavourite(!placeModel.IsFavored());
                } else {
                    Intent intent = new Intent(getActiviy(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlaceDetails();
            }
        });
        editPlaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both edit buttons open ManagePlaceActivity with no extras.
                Intent intent = new Intent(getActiviy(), ManagePlaceActivity.class);
                startActivity(intent);

            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActiviy(), ManagePlaceActivity.class);
                startActivity(intent);
            }
        });
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UtilityApp.isLogin()) {
                    Intent intent = new Intent(getActiviy(), ChatActivity.class);
                    // The place id is passed as the chat id, and the place name as the user name
                    // shown in the chat.
                    intent.putExtra("key_chat_id", placeId);
                    intent.putExtra("key_user_name", placeModel.name);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActiviy(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
            }
        });
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilityApp.isLogin()) {
                    followPlace(!placeModel.IsFollowed());
                } else {
                    Intent intent = new Intent(getActiviy(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
            }
        });
        directionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the place name and its stored coordinates to MapHandler to open a map at
                // the place.
                MapHandler.OpenGoogleMapIntent(getActiviy(), placeModel.name, placeModel.lat, placeModel.lng);
            }
        });
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilityApp.isLogin()) {
                    sendReport();
                } else {
                    Intent intent = new Intent(getActiviy(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the shared message as the place name in parentheses, a line of localized
                // description text, a blank line and then the place's URL.
                String shareText = "( "
                        + placeModel.name
                        + " )" + "\n" + getString(R.string.learn_more_about) + " "
                        + getString(R.string.the_place)
                        + " " + getString(R.string.with_smart_zone)
                        + "\n\n"
                        + placeModel.placeUrl;
                ActivityHandler.shareTextUrl(getActiviy(), shareText, null, null);
            }
        });
        reviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilityApp.isLogin()) {
                    Intent intent = new Intent(getActiviy(), ReviewsActivity.class);
                    intent.putExtra("key_place_id",placeId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActiviy(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The contact button acts only when a WhatsApp number is present; that number is
                // passed to the dialer, and a null or empty number does nothing.
                if (placeModel.whatsapp != null && !placeModel.whatsapp.isEmpty()) {
                    ActivityHandler.OpenDialerIntent(getActiviy(), placeModel.whatsapp);
                }
            }
        });

    }

    /**
     * Returns an empty string when no user location is stored. Otherwise it takes the
     * straight-line distance in metres from Location.distanceBetween (results[0]) and divides it
     * by 1000 to get kilometres, so 2500 m becomes 2.5 before NumberHandler rounds it. It then
     * appends the km and "far from you" strings.
     */
    private String getDistanceString() {
        String distanceString = "";
        UserLocationModel userLocationModel = UtilityApp.getUserLocation();
        if (userLocationModel != null) {
            float[] results = new float[1];
            Location.distanceBetween(userLocationModel.lat, userLocationModel.lng, placeModel.lat, placeModel.lng, results);
            distanceString = NumberHandler.roundDouble(results[0] / 1000)+" "+getString(R.string.km)
                    +" " + getString(R.string.far_from_you);
        }
        return distanceString;
    }


    private void sendReport() {
        // Creates and shows the dialog only when none is open. The dismiss listener clears the
        // field so the next tap can open a fresh one.
        if (reportPlaceDialog == null) {
            reportPlaceDialog = new ReportPlaceDialog(getActiviy(), placeId);
            reportPlaceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    reportPlaceDialog = null;
                }
            });
            reportPlaceDialog.show();
        }
    }

    /**
     * Fills the header from placeModel and builds the pager, so it must run only after placeModel
     * is non-null.
     */
    private void initData() {
        placeNameTxt.setText(placeModel.name);
        mainTitle.setText(placeModel.name);
        String distanceString = getDistanceString();
        // Joins district and state with " . " and appends " . " plus the distance only when
        // getDistanceString returned text. Without a stored location the line is just "district .
        // state".
        String locationStr = placeModel.districtName+" . "+placeModel.stateName
                +(!distanceString.isEmpty() ? " . "+ distanceString : "");
        districtNameTxt.setText(locationStr);
        restaurantRating.setRating(placeModel.ratingTotal);
        reviewsCountTxt.setText(placeModel.reviewCount + " " + getString(R.string.reviews));
        if (placeModel.IsSpecial()) {
            specialIcon.setVisibility(View.VISIBLE);
        } else {
            specialIcon.setVisibility(View.GONE);
        }

        // Image paths from the model are relative and prefixed with GlobalData.FileURL; error_logo
        // is shown as the placeholder while each image loads.
        Glide.with(getActiviy()).asBitmap()
                .load(GlobalData.FileURL + placeModel.cover).apply(new RequestOptions()
                .placeholder(R.drawable.error_logo)).into(coverImg);
        Glide.with(getActiviy()).asBitmap()
                .load(GlobalData.FileURL + placeModel.logo).apply(new RequestOptions()
                .placeholder(R.drawable.error_logo)).into(avaterImg);

        // A new adapter with new fragments is built each time initData runs, including after a
        // reload, replacing the previous one.
        setupViewPager(viewpager);
        tabs.setupWithViewPager(viewpager);

        // The heart glyph shows the current favoured state. The follow button shows the action
        // available, so a followed place reads "unfollow".
        if (placeModel.IsFavored()) {
            favBtn.setText(getString(R.string.icon_heart));
        } else {
            favBtn.setText(getString(R.string.icon_heart_o));
        }

        if (placeModel.IsFollowed()) {
            followBtn.setText(getString(R.string.unfollow));
        } else {
            followBtn.setText(getString(R.string.follow));
        }
    }

    /**
     * isFav is the state being requested. The "error" and "fail" messages only show a toast. Any
     * other message with hasData true confirms the change, and only then are the model flag and
     * icon updated, so the next tap requests the right opposite state. With hasData false, a toast
     * reports the failed add or remove.
     */
    private void setPlaceFavourite(final boolean isFav) {
        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String message, boolean hasData) {

                if (message.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (message.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    if (hasData) {
                        if (isFav) {
                            favBtn.setText(getString(R.string.icon_heart));
                            placeModel.isFavored = true;
                        } else {
                            favBtn.setText(getString(R.string.icon_heart_o));
                            placeModel.isFavored = false;
                        }

                    } else {
                        if (isFav) {
                            Toast(R.string.fail_add_place_to_favortie);
                        } else {
                            Toast(R.string.fail_remove_place_from_favortie);
                        }

                    }
                }
            }
        });
        // Picks the add or remove request from the requested state; the callback above handles
        // both.
        if (isFav) {
            dataFeacher.addPlaceToFavorite(placeId, true);
        } else {
            dataFeacher.removePlaceFromFavorite(placeId, true);
        }
    }

    /**
     * Mirrors setPlaceFavourite for following. placeModel.isFollowed and the button text change
     * only after a confirmed result with data, and a result without data shows a failure toast for
     * the requested action.
     */
    private void followPlace(final boolean isFollow) {
        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String message, boolean hasData) {

                if (message.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (message.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    if (hasData) {
                        if (isFollow) {
                            placeModel.isFollowed = true;
                            followBtn.setText(getString(R.string.unfollow));
                        } else {
                            placeModel.isFollowed = false;
                            followBtn.setText(getString(R.string.follow));
                        }

                    } else {
                        if (isFollow) {
                            Toast(R.string.fail_follow_place);
                        } else {
                            Toast(R.string.fail_unfollow_place);
                        }
                    }
                }
            }
        });
        // Picks the follow or unfollow request from the requested state.
        if (isFollow) {
            dataFeacher.followPlace(placeId, true);
        } else {
            dataFeacher.unfollowPlace(placeId, true);
        }
    }

    /**
     * Creates the four tab fragments, each with its own arguments. The details tab gets the whole
     * serialized PlaceModel, and the services tab gets the id, the name and the services PDF URL.
     * The offers and events tabs get only the place id, stored as a Serializable.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("key_place_model", placeModel);
        Fragment fragment1 = new PlaceDetailsFragment();
        fragment1.setArguments(bundle1);
        fragment1.setRetainInstance(true);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("key_place_id", placeModel.id);
        bundle2.putString("key_place_name", placeModel.name);
        bundle2.putString("key_services_url", placeModel.servicesListPdf);
        Fragment fragment2 = new PlaceServicesFragment();
        fragment2.setArguments(bundle2);
        fragment2.setRetainInstance(true);

        Bundle bundle3 = new Bundle();
        bundle3.putSerializable("key_place_id", placeModel.id);
        Fragment fragment3 = new PlaceOffersFragment();
        fragment3.setArguments(bundle3);
        fragment3.setRetainInstance(true);

        Bundle bundle4 = new Bundle();
        bundle4.putSerializable("key_place_id", placeModel.id);
        Fragment fragment4 = new PlaceEventsFragment();
        fragment4.setArguments(bundle4);
        fragment4.setRetainInstance(true);

        // The order of these calls sets the tab order, and each title is stored at the same index
        // as its fragment.
        adapter.addFragment(fragment1, getString(R.string.details));
        adapter.addFragment(fragment2, getString(R.string.services));
        adapter.addFragment(fragment3, getString(R.string.offers));
        adapter.addFragment(fragment4, getString(R.string.events));

        viewPager.setAdapter(adapter);
    }

    private void getPlaceDetails() {

        // An owner viewing his own unverified place: refresh the profile once, then retry
        if (UtilityApp.getUserType().equals("owner") &&
                user.place != null && user.place.id == placeId && !user.place.IsVerified()) {
            // Only the first pass asks for the profile. The not-active panel below is shown at
            // once, while that request is still pending, and also on every later pass.
            if (!isCheckMyProfile) {
                DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                    @Override
                    public void Result(Object object, String message, boolean hasData) {

                        if (message.equals("error")) {
                            Toast(R.string.error_in_data);
                        } else if (message.equals("fail")) {
                            Toast(R.string.fail_to_get_data);
                        } else {
                            if (hasData) {
                                // The flag is set before the re-run, so if the refreshed profile
                                // still shows an unverified own place, the re-run shows the
                                // not-active panel without another request instead of looping.
                                isCheckMyProfile = true;
                                // Re-runs the whole check against the refreshed profile. The
                                // details request is only made if that check no longer matches an
                                // unverified own place.
                                user = (MemberModel) ((ResultAPIModel) object).data;
                                getPlaceDetails();
                            }
                        }
                    }
                });
                // The refreshed profile arrives in the callback above as a ResultAPIModel whose
                // data is a MemberModel.
                dataFeacher.getMyProfile(false);
            }
            loadingProgressLY.setVisibility(View.GONE);
            failGetDataLY.setVisibility(View.GONE);
            showDataLY(false);
            notActiveLY.setVisibility(View.VISIBLE);
        } else {
            // Normal path: the loading state is shown and every other panel hidden before the
            // request is sent.
            loadingProgressLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            notActiveLY.setVisibility(View.GONE);
            showDataLY(false);
            DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object object, String message, boolean hasData) {

                    // Loading is hidden first on every result. The data state appears only when
                    // hasData is true and the payload is a non-null PlaceModel; otherwise the fail
                    // panel appears, and its refresh button calls this method again.
                    loadingProgressLY.setVisibility(View.GONE);
                    ResultAPIModel resultAPIModel = (ResultAPIModel) object;
                    if (hasData) {
                        placeModel = (PlaceModel) resultAPIModel.data;
                        if (placeModel != null) {
                            showDataLY(true);
                            initData();
                        } else {
                            failGetDataLY.setVisibility(View.VISIBLE);
                        }
                    } else {
                        failGetDataLY.setVisibility(View.VISIBLE);
                    }
                }
            });
            dataFeacher.getPlaceDetails(placeId, false);
        }
    }

    /**
     * The app bar and the data layout are always shown or hidden together.
     */
    private void showDataLY(boolean show) {
        appBarLY.setVisibility(show ? View.VISIBLE : View.GONE);
        dataLY.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login that returns RESULT_OK triggers a reload, for the user just logged in. A
        // cancelled login leaves the page as it was.
        if (REQUEST_LOGIN == requestCode) {
            if (resultCode == RESULT_OK) {
                // Re-reads the stored member before reloading, because getPlaceDetails compares
                // user.place with placeId.
                user = UtilityApp.getUserData();
                getPlaceDetails();
            }
        }
    }

    /**
     * Also reached through the toolbar back button. Coming from a notification, the flags start
     * MainActivity in a new task that replaces the current one, and this activity is finished;
     * otherwise default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (isNotify) {
            Intent intent = new Intent(getActiviy(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pager adapter backed by two index-aligned lists, one of fragments and one of titles.
     * Fragments must be added before the adapter is set on the pager, since getCount reads the
     * list size.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager rather than building a new one, so
            // each fragment keeps the arguments given there.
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
            // Uses the title stored at the same index as the fragment, which is the tab label that
            // setupWithViewPager shows.
            return mFragmentTitleList.get(position);
        }
    }
}
