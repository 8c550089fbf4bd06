/*
 * Builds the app's side drawer: a header with the member's avatar, name and email, a RecyclerView
 * menu whose entries depend on whether the logged-in user's type is "owner", and shortcut buttons
 * for followed places, settings, sharing and notifications. The host activity must implement
 * NavigationDrawerCallbacks and call setUp with its DrawerLayout. A tapped menu entry closes the
 * drawer and reports its position to that activity. The menu list and adapter are built in
 * onCreateView and rebuilt in onResume when GlobalData.REFRESH_NAV_LIST is set, and the header is
 * refilled on every resume.
 */
package com.norrivik.smartzone.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivik.smartzone.Activity.FollowedPlacesActivity;
import com.norrivik.smartzone.Activity.FragmentShowActivity;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Activity.NotificationsActivity;
import com.norrivik.smartzone.Activity.SettingActivity;
import com.norrivik.smartzone.Adapter.NavMenuAdapter;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.NavModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class FragmentNavigationDrawer extends Fragment {

    /**
     * Backing list for the menu adapter; each generate method replaces it with a new list, so a
     * new adapter must be built after calling one.
     */
    List<NavModel> navModels = new ArrayList<>();

    /**
     * Bundle key under which the last selected menu position survives recreation; written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private int mCurrentSelectedPosition = 0;

    /**
     * The host activity, set in onAttach and cleared in onDetach; selectItem reports to it only
     * while it is non-null.
     */
    private NavigationDrawerCallbacks mCallbacks;


    /**
     * Both drawer fields stay null until setUp runs, and every open, close and selection call
     * checks for null first, so before setUp they leave the drawer alone.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private RecyclerView mDrawerListView;

    private LinearLayout profileLY;
    private ImageView userImg;
    private TextView usernameTxt;
    private TextView emailTxt;
    private TextView favBtn;
    private TextView shareBtn;
    private TextView settingBtn;
    private TextView notificationBtn;
    /**
     * Static so notifiyAdapter can reach it without an instance. It holds the adapter created
     * most recently, by any instance of this fragment, until that instance's view is destroyed.
     */
    static NavMenuAdapter adapter;

    MemberModel user;

    /**
     * Request code passed with each login launch from the header and shortcut buttons.
     */
    private final int REQUEST_LOGIN = 10;

    public FragmentNavigationDrawer() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Without a saved state the selection stays at 0, the first menu entry.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView = (RecyclerView) view.findViewById(R.id.navRV);
        profileLY = (LinearLayout) view.findViewById(R.id.profileLY);
        userImg = (ImageView) view.findViewById(R.id.userImg);
        usernameTxt = (TextView) view.findViewById(R.id.usernameTxt);
        emailTxt = (TextView) view.findViewById(R.id.emailTxt);
        favBtn = (TextView) view.findViewById(R.id.favBtn);
        shareBtn = (TextView) view.findViewById(R.id.shareBtn);
        settingBtn = (TextView) view.findViewById(R.id.settingBtn);
        notificationBtn = (TextView) view.findViewById(R.id.notificationBtn);

        // The menu is a plain vertical list; fixed size lets the RecyclerView skip re-measuring
        // itself when the items change.
        mDrawerListView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mDrawerListView.setLayoutManager(linearLayoutManager);

        // Owners get the longer owner menu and lose the followed-places shortcut; guests and other
        // user types get the client menu.
        if (UtilityApp.isLogin() && UtilityApp.getUserType().equals("owner")) {
            generatePlaceOwnerData();
            favBtn.setVisibility(View.GONE);
        } else {
            generateClientData();
            favBtn.setVisibility(View.VISIBLE);
        }

        // The adapter hands back the tapped position as the result object; it is unboxed to an int
        // and passed to selectItem.
        adapter = new NavMenuAdapter(getActivity(), navModels, new DataFetcherCallBack() {
            @Override
            public void Result(Object o, String message, boolean isValid) {
                int position = (int) o;
                selectItem(position);
            }
        });
        mDrawerListView.setAdapter(adapter);

        profileLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDrawer();

                // The drawer is asked to close first, and the next screen starts 350 ms later, on
                // the main thread's handler.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Guests go to the login screen instead of the profile; the same check
                        // guards the followed-places and notifications buttons.
                        if (UtilityApp.isLogin()) {
                            Intent intent = new Intent(getActivity(), FragmentShowActivity.class);
                            intent.putExtra("key_fragment_type", "frag_profile");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }
                    }
                }, 350);
            }
        });

        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDrawer();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (UtilityApp.isLogin()) {
                            Intent intent = new Intent(getActivity(), FollowedPlacesActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }
                    }
                }, 350);
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDrawer();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            // Settings opens for guests and members alike, with no login check.
                            Intent intent = new Intent(getActivity(), SettingActivity.class);
                            startActivity(intent);
                    }
                }, 350);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing leaves the drawer open and starts no delayed task; the fixed message is
                // passed with both trailing arguments null.
                ActivityHandler.shareTextUrl(getActivity(), "قم بتنزيل التطبيق الرائد للأماكن السياحية والتجارية والخدمية،" +
                        " والخصومات، والفعاليات في سلطنة عمان\n" +
                        "                https://placesapp.example\n" +
                        "\n" +
                        "                Download the leading application for tourist, business, services," +
                        " discounts and events in Oman\n" +
                        "                https://placesapp.example", null, null);
            }
        });

        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDrawer();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (UtilityApp.isLogin()) {
                            Intent intent = new Intent(getActivity(), NotificationsActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, REQUEST_LOGIN);
                        }
                    }
                }, 350);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the rebuild, so one request causes one rebuild, even if
        // several resumes follow.
        if (GlobalData.REFRESH_NAV_LIST) {
            GlobalData.REFRESH_NAV_LIST = false;
            if (UtilityApp.isLogin() && UtilityApp.getUserType().equals("owner")) {
                generatePlaceOwnerData();
                favBtn.setVisibility(View.GONE);
            } else {
                generateClientData();
                favBtn.setVisibility(View.VISIBLE);
            }

            // A new adapter is needed because generate*Data swapped navModels for a new list that
            // the old adapter does not hold.
            adapter = new NavMenuAdapter(getActivity(), navModels, new DataFetcherCallBack() {
                @Override
                public void Result(Object o, String message, boolean isValid) {
                    int position = (int) o;
                    selectItem(position);
                }
            });
            mDrawerListView.setAdapter(adapter);
        }

        // Runs on every resume, so a login or logout made in another screen shows in the header on
        // return.
        LoadMemberInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Only the adapter this instance set on its list is dropped; one set later by another
        // instance is kept.
        super.onDestroyView();
        // The static adapter must not keep this view's activity once the view is gone.
        if (adapter == mDrawerListView.getAdapter()) adapter = null;
    }

    /**
     * Static entry point for redrawing the menu from elsewhere; it does nothing while no view
     * holds an adapter, for example before the first onCreateView or after onDestroyView.
     */
    public static void notifiyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header. user is reloaded each time, null once logged out. While it is null, a
     * visitor greeting replaces the name and email, and the avatar is hidden.
     */
    public void LoadMemberInfo() {
        user = UtilityApp.isLogin() ? UtilityApp.getUserData() : null;

        if (user != null) {
            userImg.setVisibility(View.VISIBLE);
            usernameTxt.setText(user.getName());

            // An empty or missing email hides the email line rather than showing a blank one.
            if (user.email != null && !user.email.isEmpty()) {
                emailTxt.setVisibility(View.VISIBLE);
                emailTxt.setText(user.email);
            } else {
                emailTxt.setVisibility(View.GONE);
            }

            int replaceDefaultImg = R.drawable.avatar;
            // With no avatar the bundled default image is loaded by resource id; otherwise the
            // avatar path is appended to GlobalData.FileURL. Either way the bitmap is requested at
            // 250 by 250 pixels, with error_logo shown while it loads.
            Glide.with(getActivity())
                    .asBitmap()
                    .load((user.avatar != null)? GlobalData.FileURL + user.avatar : replaceDefaultImg)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.error_logo)
                            .override(250, 250))
                    .into(userImg);
        } else {
            userImg.setVisibility(View.GONE);

            // The email line is made visible again here because a previous logged-in member
            // without an email may have hidden it.
            emailTxt.setVisibility(View.VISIBLE);
            usernameTxt.setText(getActivity().getString(R.string.hello_in_smart));
            emailTxt.setText(getActivity().getString(R.string.login_as_visitor));
        }
    }

    public boolean isDrawerOpen() {
        // Reports false until setUp has supplied the drawer.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }


    /**
     * Must be called by the host after the fragment is attached; fragmentId is looked up in the
     * activity's layout and is the view the drawer opens and closes.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Positions index the list currently shown, so the same number means different items per menu:
     * position 4 is Suggest Place in the client menu but Analytics in the owner menu. The host
     * only receives the number and has to know which menu is active.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public void OpenDrawer() {
        if (mDrawerLayout != null) {
            // Opening goes by the start edge, while closing goes by the container view given to
            // setUp.
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void CloseDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Fails fast with a ClassCastException if the host activity does not implement
     * NavigationDrawerCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }



    /**
     * Implemented by the host activity to react to a menu tap, given the tapped position.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Builds six entries for guests and seven for logged-in clients, Sign Out being added last and
     * only when logged in; entries with background 0 are the last ones, Contact Admin and Sign
     * Out.
     */
    private void generateClientData() {
        navModels = new ArrayList<>();
        /**
         * Home, Categories, Last Offers, By Districts, Suggest Place, Contact Admin, Sign Out (when logged in) --> Client Menu
         */

        navModels.add(new NavModel(R.string.icon_side_home, R.drawable.circle_green_gradiant_fill, getString(R.string.home), "", false, false));
        // Each entry takes an icon string, a background drawable, a title, a subtitle and two
        // flags; only Suggest Place sets both flags to true.
        navModels.add(new NavModel(R.string.icon_categories, R.drawable.circle_orange_gradiant_fill, getString(R.string.categories), "", false, false));
        navModels.add(new NavModel(R.string.icon_last_offers, R.drawable.circle_red_gradiant_fill, getString(R.string.last_offers), "", false, false));
        navModels.add(new NavModel(R.string.icon_build_marker, R.drawable.circle_trquaz_gradiant_fill, getString(R.string.districts), getString(R.string.browse_places_by_districts), false, false));
        navModels.add(new NavModel(R.string.icon_suggest_place, R.drawable.circle_accent_fill, getString(R.string.suggest_place), getString(R.string.help_to_develop_app), true, true));
        navModels.add(new NavModel(R.string.icon_technical_support, 0, getString(R.string.contact_app_admin), "", false, false));

        if (UtilityApp.isLogin()) {
            navModels.add(new NavModel(R.string.icon_sign_out, 0, getString(R.string.sign_out), "", false, false));
        }

    }

    /**
     * Builds nine entries; Sign Out is always included because this menu is only chosen for a
     * logged-in owner.
     */
    private void generatePlaceOwnerData() {
        navModels = new ArrayList<>();
        /**
         * Home, Categories, Last Offers, By Districts, Analytics, Manage Place, Chats, Contact Admin, Sign Out --> PLaceOwner Menu
         */
        navModels.add(new NavModel(R.string.icon_side_home, R.drawable.circle_green_gradiant_fill, getString(R.string.home), "", false, false));
        navModels.add(new NavModel(R.string.icon_categories, R.drawable.circle_orange_gradiant_fill, getString(R.string.categories), "", false, false));
        navModels.add(new NavModel(R.string.icon_last_offers, R.drawable.circle_red_gradiant_fill, getString(R.string.last_offers), "", false, false));
        navModels.add(new NavModel(R.string.icon_build_marker, R.drawable.circle_trquaz_gradiant_fill, getString(R.string.districts), getString(R.string.browse_places_by_districts), false, false));
        navModels.add(new NavModel(R.string.icon_graph_bars, R.drawable.circle_green_gradiant_fill, getString(R.string.analytics), "", false, false));
        // Manage Place sets only the first flag and Chats only the second, whereas Suggest Place
        // in the client menu sets both.
        navModels.add(new NavModel(R.string.icon_suggest_place, R.drawable.circle_accent_fill, getString(R.string.manage_place), "", true, false));
        navModels.add(new NavModel(R.string.icon_envelope, R.drawable.circle_trquaz_gradiant_fill, getString(R.string.chats), getString(R.string.your_place_visitors_chats), false, true));
        navModels.add(new NavModel(R.string.icon_technical_support, 0, getString(R.string.contact_app_admin), "", false, false));
        navModels.add(new NavModel(R.string.icon_sign_out, 0, getString(R.string.sign_out), "", false, false));
    }

    public String getModelTitle(int position) {
        // A negative position, such as -1, falls back to the first entry's title; other positions
        // are read straight from navModels.
        return (position >= 0)? navModels.get(position).getTitle() : navModels.get(0).getTitle() ;
    }

    private void signOut() {
    }

}
