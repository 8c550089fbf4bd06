/*
 * Builds the home tab: a banner slider, a two-column category grid with an extra offers tile, and
 * a two-column grid of nearest places, plus pull-to-refresh. Banners and categories are read first
 * from DBFunction's cache. Only when nothing is cached or a refresh is forced does DataFeacher
 * fetch them, and on success the section re-reads the cache and rebuilds itself. Places are always
 * fetched for the location held in UtilityApp. The offers count is fetched separately and written
 * into the offers tile. A pull refresh resets refreshCount, and the spinner stops once the
 * banners, categories and places answers have all been counted. Between onStart and onStop the
 * fragment listens on EventBus for "data" events, which reload places for a newly stored location.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.norrivik.smartzone.Activity.FragmentShowActivity;
import com.norrivik.smartzone.Adapter.CategoriesAdapter;
import com.norrivik.smartzone.Adapter.PlacesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.BannerModel;
import com.norrivik.smartzone.Model.CategoryModel;
import com.norrivik.smartzone.Model.MessageEvent;
import com.norrivik.smartzone.Model.PlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.UserLocationModel;
import com.norrivik.smartzone.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomMainFragment extends FragmentBase {
    Activity activity;

    private PageIndicatorView pageIndicatorView;
    private ViewPager sliderViewPager;
    private RecyclerView catRV;
    private SwipeRefreshLayout swipeDataContainer;

    CategoriesAdapter categoriesAdapter;
    List<CategoryModel> categoryModels;
    List<BannerModel> bannerModels;

    private TextView allCatsBtn;
    private TextView allPlacesBtn;

    private RecyclerView nearPlacesRV;

    private AVLoadingIndicatorView loadingLY;
    private LinearLayout failGetDataLY, refreshBtn;
    private TextView failTxt;
    private TextView noDataTxt;

    List<PlaceModel> placeModels;

    UserLocationModel userLocationModel;

    /**
     * Reset to 0 by a pull refresh. The banners, categories and places steps each add 1 when they
     * finish, whether they succeed or fail, and the spinner is stopped when the count reaches
     * exactly 3.
     */
    int refreshCount;
    int offersCount;

    int DELAY_SEC = 1000;
    /**
     * 3 × 1000 ms, the pause between banner slides.
     */
    int DELAY = DELAY_SEC * 3;
    /**
     * These hold the latest scheduled slide so refresh and onDestroyView can remove it.
     */
    Handler handler;
    Runnable runnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_main, container, false);
        activity = getActivity();

        swipeDataContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeDataContainer);

        sliderViewPager = (ViewPager) v.findViewById(R.id.sliderViewPager);
        pageIndicatorView = (PageIndicatorView) v.findViewById(R.id.pageIndicatorView);
        catRV = (RecyclerView) v.findViewById(R.id.catRV);
        allCatsBtn = (TextView) v.findViewById(R.id.allCatsBtn);

        loadingLY = (AVLoadingIndicatorView) v.findViewById(R.id.loadingLY);
        failGetDataLY = (LinearLayout) v.findViewById(R.id.failGetDataLY);
        failTxt = (TextView) v.findViewById(R.id.failTxt);
        refreshBtn = (LinearLayout) v.findViewById(R.id.refreshBtn);
        noDataTxt = (TextView) v.findViewById(R.id.noDataTxt);

        nearPlacesRV = (RecyclerView) v.findViewById(R.id.nearPlacesRV);
        allPlacesBtn = (TextView) v.findViewById(R.id.allPlacesBtn);

        //category
        catRV.setHasFixedSize(true);
        catRV.setNestedScrollingEnabled(false);
        GridLayoutManager glm1 = new GridLayoutManager(activity, 2);
        glm1.setOrientation(RecyclerView.VERTICAL);
        catRV.setLayoutManager(glm1);


        //nearest
        nearPlacesRV.setHasFixedSize(true);
        nearPlacesRV.setNestedScrollingEnabled(false);
        GridLayoutManager glm2 = new GridLayoutManager(activity, 2);
        glm2.setOrientation(RecyclerView.VERTICAL);
        nearPlacesRV.setLayoutManager(glm2);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Read once here; while null, the places section is skipped until a "data" event supplies
        // a location.
        userLocationModel = UtilityApp.getUserLocation();

        //swipe color
        swipeDataContainer.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        swipeDataContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables auto sliding and cancels the pending slide, because the reloaded
                // banners start a new loop.
                GlobalData.AUTO_SLIDER = true;
                if (handler != null)
                    handler.removeCallbacks(runnable);

                refreshCount = 0;
                // Banners, categories and offers are forced from the server. Places reload without
                // hiding the current grid behind the loading view.
                getBanners(true);
                getMainCategories(true);
                getPlaces(false);
                getLastOffers(true);
            }
        });

        allCatsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FragmentShowActivity.class);
                intent.putExtra("key_fragment_type", "frag_categories");
                activity.startActivity(intent);
            }
        });

        allPlacesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FragmentShowActivity.class);
                intent.putExtra("key_fragment_type", "frag_nearest_places");
                activity.startActivity(intent);
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlaces(true);
            }
        });

        noDataTxt.setText(activity.getString(R.string.no_places_near_you));

        // Fetches the offers count; its answer updates the offers tile, even one built later.
        getLastOffers(true);

        //first time
        getBanners(false);
        // Writes the stored offers count into the tile if the categories were built from cache
        // just above.
        getMainCategories(false);
        getLastOffers(false);
        if (userLocationModel != null) {
            getPlaces(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Adds an offers tile with id -1. With more than two categories it goes at index 1, e.g.
     * [A,B,C] becomes [A,Offers,B,C]. Otherwise it is appended, e.g. [A,B] becomes [A,B,Offers].
     * The list from DBFunction is changed in place. The tile shows the stored offers count.
     */
    private void initCatsAdapter() {
        //to add the offers entry
        CategoryModel lastOffers = new CategoryModel();
        lastOffers.id = -1;
        lastOffers.name = getString(R.string.offers);
        lastOffers.placesCount = UtilityApp.getOffersCount();
        lastOffers.photo = "/uploads/offers_bg.jpg";
        lastOffers.icon = "/uploads/offers_icon.png";
        if (categoryModels.size() > 2)
            categoryModels.add(1, lastOffers);
        else
            categoryModels.add(lastOffers);

        categoriesAdapter = new CategoriesAdapter(activity, catRV, categoryModels, null, true, 0);
        catRV.setAdapter(categoriesAdapter);
    }

    private void initPlacesAdapter() {
        PlacesAdapter placesAdapter = new PlacesAdapter(activity, nearPlacesRV, placeModels, null, null, null, true);
        nearPlacesRV.setAdapter(placesAdapter);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The pager's pages are managed by the activity's fragment manager, not this fragment's
        // child manager.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());

        // Each banner becomes its own ImageFragment, carrying its image URL and link URL as
        // arguments.
        for (int i = 0; i < bannerModels.size(); i++) {
            Fragment fragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_image_url", bannerModels.get(i).photo);
            bundle.putString("key_banner_url", bannerModels.get(i).url);
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, "");
        }

        viewPager.setAdapter(adapter);
        // Each build of the pager starts a slide loop.
        slidePager();
    }

    /**
     * Schedules one slide 3 s ahead and reschedules from inside the runnable, so the loop runs for
     * as long as AUTO_SLIDER is true and the view exists (onDestroyView ends it). The next index
     * wraps from last to first, e.g. with 3 banners index 2 goes to 0. It is computed when
     * scheduled, not when run.
     */
    private void slidePager() {
        // getAdapter is non-null here because setupViewPager sets it before the first call.
        if (GlobalData.AUTO_SLIDER && sliderViewPager.getAdapter().getCount() > 0) {
            final int nextItem;
            if (sliderViewPager.getCurrentItem() == sliderViewPager.getAdapter().getCount() - 1) {
                nextItem = 0;
            } else {
                nextItem = sliderViewPager.getCurrentItem() + 1;
            }


            // A new Handler is made on each pass and overwrites the fields, so only the most
            // recently scheduled slide can be removed.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (GlobalData.AUTO_SLIDER)
                            sliderViewPager.setCurrentItem(nextItem, true);
                    } catch (Exception ex) {
                    }
                    // Rescheduled even if the slide threw, so one failed slide does not stop the
                    // loop.
                    slidePager();
                }
            };
            handler.postDelayed(runnable, DELAY);
        }
    }

    /**
     * Uses cached banners unless none are cached or a refresh is forced. After a successful fetch
     * it calls itself with false, reading the cache again to build the pager, unless the fragment
     * was removed meanwhile.
     */
    private void getBanners(boolean fromServer) {
        bannerModels = DBFunction.getBanners();
        // A null from DBFunction means nothing is cached, which forces a fetch even when
        // fromServer is false.
        if (bannerModels == null || fromServer) {
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean isSuccess) {
                    refreshCount++;
                    if (refreshCount == 3 && swipeDataContainer.isRefreshing())
                        swipeDataContainer.setRefreshing(false);
                    // isAdded stops the rebuild after the fragment has been removed, since the
                    // rebuild touches its views and adapter.
                    if (isSuccess && isAdded()) {
                        getBanners(false);
                    }
                }
            }).getBanners(false);
        } else {
            setupViewPager(sliderViewPager);
            pageIndicatorView.setViewPager(sliderViewPager);
        }
    }

    private void getMainCategories(boolean fromServer) {
        categoryModels = DBFunction.getMainCategories();
        // Every call re-reads the list from DBFunction, so initCatsAdapter always inserts the
        // offers tile into a fresh list, once.
        if (categoryModels == null || fromServer) {
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean isSuccess) {
                    refreshCount++;
                    if (refreshCount == 3 && swipeDataContainer.isRefreshing())
                        swipeDataContainer.setRefreshing(false);
                    if (isSuccess && isAdded()) {
                        getMainCategories(false);
                    }
                }
            }).getMainCategories(false);
        } else {
            initCatsAdapter();
        }
    }

    /**
     * Without a stored location there is nothing to ask for; a pull refresh still counts this
     * step, so its spinner stops.
     */
    private void getPlaces(boolean showLoading) {
        // Without a location no request is sent, but the step is still counted so a pull refresh
        // can stop its spinner.
        if (userLocationModel == null) {
            refreshCount++;
            return;
        }
        // The loading view replaces the grid, the no-data text and the failure view until the
        // answer arrives.
        if (showLoading) {
            loadingLY.setVisibility(View.VISIBLE);
            failGetDataLY.setVisibility(View.GONE);
            noDataTxt.setVisibility(View.GONE);
            nearPlacesRV.setVisibility(View.GONE);
        }
        new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean isSuccess) {
                //places nearest;
                loadingLY.setVisibility(View.GONE);
                refreshCount++;
                if (refreshCount == 3 && swipeDataContainer.isRefreshing())
                    swipeDataContainer.setRefreshing(false);

                // The cast runs before isSuccess is checked, so result must be a ResultAPIModel or
                // null on both paths.
                ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                if (isSuccess) {
                    placeModels = (List<PlaceModel>) resultAPIModel.data;
                    if (placeModels == null || placeModels.size() <= 0) {
                        noDataTxt.setVisibility(View.VISIBLE);
                        nearPlacesRV.setVisibility(View.GONE);
                    } else {
                        nearPlacesRV.setVisibility(View.VISIBLE);
                        noDataTxt.setVisibility(View.GONE);
                        failGetDataLY.setVisibility(View.GONE);
                        initPlacesAdapter();
                    }
                } else {
                    // A failure shows the failure view, whose refresh button retries with the
                    // loading view.
                    failGetDataLY.setVisibility(View.VISIBLE);
                    nearPlacesRV.setVisibility(View.GONE);
                    noDataTxt.setVisibility(View.GONE);
                }

            }
        }).getNearestPlaces(userLocationModel.lat, userLocationModel.lng, false);
    }

    private void getLastOffers(boolean fromServer) {
        // The stored count is read first; a server fetch only writes it into the tile after the
        // callback calls this again with false.
        offersCount = UtilityApp.getOffersCount();

        if (fromServer) {
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String message, boolean isSuccess) {
                    if (isSuccess) {
                        getLastOffers(false);
                    }
                }
            }).getLastOffers(1, false);
        } else {
            // initCatsAdapter put the offers tile at index 1 of a list of more than two
            // categories, else at the end.
            if (categoryModels != null && categoryModels.size() > 0) {
                // Worked positions: 2 categories become [A,B,Offers], size 3, so the index is 2. 3
                // categories become [A,Offers,B,C], size 4, so the index is 1.
                int offersIndex = categoryModels.size() > 3 ? 1 : categoryModels.size() - 1;
                categoryModels.get(offersIndex).placesCount = offersCount;
                // The adapter is null until initCatsAdapter has run; the list is updated either
                // way and the grid shows the count when it is built.
                if (categoriesAdapter != null)
                    categoriesAdapter.notifyItemChanged(offersIndex);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slide loop ends with the views it moves; a new view starts it again.
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events only arrive while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // type must be non-null. A "data" event re-reads the stored location and reloads places
        // without the loading view.
        if (messageEvent.type.equals("data")) {
            userLocationModel = UtilityApp.getUserLocation();
            getPlaces(false);
        }
    }

    /**
     * Keeps pages and their titles in two parallel lists, where the same position indexes both;
     * addFragment must append to both together.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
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
