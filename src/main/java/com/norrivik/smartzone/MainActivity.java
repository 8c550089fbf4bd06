package com.norrivik.smartzone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norrivik.smartzone.Activity.ActivityBase;
import com.norrivik.smartzone.Activity.FragmentShowActivity;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Activity.ManagePlaceActivity;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Fragment.AnalyticsFragment;
import com.norrivik.smartzone.Fragment.ContactAdminFragment;
import com.norrivik.smartzone.Fragment.FragmentNavigationDrawer;
import com.norrivik.smartzone.Fragment.MainScreenFragment;
import com.norrivik.smartzone.Fragment.SuggestPlaceFragment;

/**
 * Main screen: a drawer (FragmentNavigationDrawer) beside the content, which is MainScreenFragment
 * with its bottom tabs, or one of the drawer pages (suggest a place, contact the admin, analytics)
 * in its place. Back from a drawer page returns to the tabs.
 */
public class MainActivity extends ActivityBase implements FragmentNavigationDrawer.NavigationDrawerCallbacks {

    public static final String MENU_HOME = "home";
    public static final String MENU_CATEGORIES = "categories";
    public static final String MENU_LAST_OFFERS = "last_offers";
    public static final String MENU_DISTRICTS = "districts";
    public static final String MENU_SUGGEST_PLACE = "suggest_place";
    public static final String MENU_CONTACT_ADMIN = "contact_admin";
    public static final String MENU_ANALYTICS = "analytics";
    public static final String MENU_MANAGE_PLACE = "manage_place";
    public static final String MENU_CHATS = "chats";
    public static final String MENU_SIGN_OUT = "sign_out";

    /**
     * The rows of FragmentNavigationDrawer.generateClientData, in order (Sign Out only when logged
     * in).
     */
    static final String[] CLIENT_MENU = {MENU_HOME, MENU_CATEGORIES, MENU_LAST_OFFERS, MENU_DISTRICTS,
            MENU_SUGGEST_PLACE, MENU_CONTACT_ADMIN, MENU_SIGN_OUT};
    /**
     * The rows of FragmentNavigationDrawer.generatePlaceOwnerData, in order.
     */
    static final String[] OWNER_MENU = {MENU_HOME, MENU_CATEGORIES, MENU_LAST_OFFERS, MENU_DISTRICTS,
            MENU_ANALYTICS, MENU_MANAGE_PLACE, MENU_CHATS, MENU_CONTACT_ADMIN, MENU_SIGN_OUT};

    /**
     * Bottom tab positions of MainScreenFragment.selectBottom.
     */
    static final int TAB_MAIN = 0;
    static final int TAB_CHATS = 1;
    static final int TAB_DISTRICTS = 3;

    private static final String TAG_DRAWER = "tag_drawer";
    private static final String TAG_MAIN_SCREEN = "tag_main_screen";
    private static final String TAG_MENU_PAGE = "tag_menu_page";

    private DrawerLayout drawerLayout;
    private TextView menuBtn;

    FragmentNavigationDrawer mNavigationDrawerFragment;
    MainScreenFragment mainScreenFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawerLayout);
        menuBtn = findViewById(R.id.menuBtn);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mNavigationDrawerFragment = new FragmentNavigationDrawer();
            mainScreenFragment = new MainScreenFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.navigationDrawer, mNavigationDrawerFragment, TAG_DRAWER)
                    .replace(R.id.mainContainer, mainScreenFragment, TAG_MAIN_SCREEN)
                    .commitNow();
        } else {
            mNavigationDrawerFragment = (FragmentNavigationDrawer) fragmentManager.findFragmentByTag(TAG_DRAWER);
            mainScreenFragment = (MainScreenFragment) fragmentManager.findFragmentByTag(TAG_MAIN_SCREEN);
        }
        mNavigationDrawerFragment.setUp(R.id.navigationDrawer, drawerLayout);

        setTitle(getString(R.string.app_name));

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationDrawerFragment.OpenDrawer();
            }
        });
    }

    /**
     * Maps a drawer row to its entry. The drawer shows the owner menu only to a logged-in owner,
     * everyone else gets the client menu (the same test as FragmentNavigationDrawer). Null for a
     * position outside the menu.
     */
    public static String getMenuItem(boolean isOwnerMenu, int position) {
        String[] menu = isOwnerMenu ? OWNER_MENU : CLIENT_MENU;
        if (position < 0 || position >= menu.length) {
            return null;
        }
        return menu[position];
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        boolean isOwnerMenu = UtilityApp.isLogin() && UtilityApp.getUserType().equals("owner");
        String item = getMenuItem(isOwnerMenu, position);
        if (item == null) {
            return;
        }

        Intent intent;
        switch (item) {
            case MENU_HOME:
                showMainScreen(TAB_MAIN);
                break;
            case MENU_CATEGORIES:
                intent = new Intent(getActiviy(), FragmentShowActivity.class);
                intent.putExtra("key_fragment_type", "frag_categories");
                startActivity(intent);
                break;
            case MENU_LAST_OFFERS:
                intent = new Intent(getActiviy(), FragmentShowActivity.class);
                intent.putExtra("key_fragment_type", "frag_last_offers");
                startActivity(intent);
                break;
            case MENU_DISTRICTS:
                showMainScreen(TAB_DISTRICTS);
                break;
            case MENU_CHATS:
                showMainScreen(TAB_CHATS);
                break;
            case MENU_SUGGEST_PLACE:
                showMenuPage(new SuggestPlaceFragment(), mNavigationDrawerFragment.getModelTitle(position));
                break;
            case MENU_CONTACT_ADMIN:
                showMenuPage(new ContactAdminFragment(), mNavigationDrawerFragment.getModelTitle(position));
                break;
            case MENU_ANALYTICS:
                showMenuPage(new AnalyticsFragment(), mNavigationDrawerFragment.getModelTitle(position));
                break;
            case MENU_MANAGE_PLACE:
                intent = new Intent(getActiviy(), ManagePlaceActivity.class);
                startActivity(intent);
                break;
            case MENU_SIGN_OUT:
                signOut();
                break;
        }
    }

    /**
     * Removes a drawer page if one is shown, shows the tabs again and selects the given tab.
     */
    private void showMainScreen(int tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment menuPage = fragmentManager.findFragmentByTag(TAG_MENU_PAGE);
        if (menuPage != null) {
            fragmentManager.beginTransaction()
                    .remove(menuPage)
                    .show(mainScreenFragment)
                    .commitNowAllowingStateLoss();
        }
        setTitle(getString(R.string.app_name));
        mainScreenFragment.selectBottom(tab);
    }

    /**
     * Shows a drawer page over the tabs (which are hidden, not destroyed, so they keep their
     * state) and puts its title in the top bar.
     */
    private void showMenuPage(Fragment page, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldPage = fragmentManager.findFragmentByTag(TAG_MENU_PAGE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (oldPage != null) {
            ft.remove(oldPage);
        }
        ft.hide(mainScreenFragment)
                .add(R.id.mainContainer, page, TAG_MENU_PAGE)
                .commitNowAllowingStateLoss();
        setTitle(title);
    }

    /**
     * Tells the server first (the request needs the stored token), then forgets the member
     * whatever the answer, so the user is signed out even without a connection. The drawer menu
     * is rebuilt on its next resume and the login screen opens in a new task.
     */
    private void signOut() {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String message, boolean success) {
                UtilityApp.logOut();
                // As after the walkthrough: a client until someone logs in (the place page's
                // owner branch needs an owner's user).
                UtilityApp.setUserType("client");
                GlobalData.REFRESH_NAV_LIST = true;

                Intent intent = new Intent(getActiviy(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).logout(true);
    }

    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.CloseDrawer();
        } else if (getSupportFragmentManager().findFragmentByTag(TAG_MENU_PAGE) != null) {
            showMainScreen(TAB_MAIN);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * super hands results of requests that fragments started to those fragments. The location
     * settings dialog is started by MainScreenFragment with this activity as host, so its result
     * arrives here and is passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mainScreenFragment != null) {
            mainScreenFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
