/*
 * Checks MainActivity's navigation. The drawer's rows are compared with the position mapping in
 * getMenuItem for visitors, clients and owners. Other tests cover the bottom tabs that send
 * visitors to log in, the keys the search screens send to GET /search, the home and districts tabs
 * with no location or no network, and the drawer header after sign-out. The content helper returns
 * either the screen in mainContainer or the fragment in that screen's child container, where the
 * bottom tabs sit. Tests that need several users stop the host and build a new one between them.
 */
package com.norrivik.smartzone.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Activity.ManagePlaceActivity;
import com.norrivik.smartzone.Activity.SearchActivity;
import com.norrivik.smartzone.Activity.SearchResultActivity;
import com.norrivik.smartzone.Activity.SettingActivity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Fragment.AnalyticsFragment;
import com.norrivik.smartzone.Fragment.BottomChatsFragment;
import com.norrivik.smartzone.Fragment.BottomCitiesFragment;
import com.norrivik.smartzone.Fragment.BottomDiscoverFragment;
import com.norrivik.smartzone.Fragment.BottomMainFragment;
import com.norrivik.smartzone.Fragment.FragmentNavigationDrawer;
import com.norrivik.smartzone.Fragment.SuggestPlaceFragment;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The rules the browsing jobs rest on: the drawer's rows, the tabs for visitors, the search keys. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    AppHost host;

    @Before
    public void setUp() throws Exception {
        UtilityApp.setIsSelectLanguage(true);
        UtilityApp.setIsShowWalkthrough(true);
        // The flags are set before the host is built, so start skips the first-run screens.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Map.of takes at most ten pairs, exactly the count here, and rejects duplicate keys when the
     * class loads; an eleventh entry would need Map.ofEntries.
     */
    static final Map<String, Integer> TITLES = Map.of(MainActivity.MENU_HOME, R.string.home,
            MainActivity.MENU_CATEGORIES, R.string.categories, MainActivity.MENU_LAST_OFFERS, R.string.last_offers,
            MainActivity.MENU_DISTRICTS, R.string.districts, MainActivity.MENU_SUGGEST_PLACE, R.string.suggest_place,
            MainActivity.MENU_CONTACT_ADMIN, R.string.contact_app_admin, MainActivity.MENU_ANALYTICS, R.string.analytics,
            MainActivity.MENU_MANAGE_PLACE, R.string.manage_place, MainActivity.MENU_CHATS, R.string.chats,
            MainActivity.MENU_SIGN_OUT, R.string.sign_out);

    FragmentNavigationDrawer drawer(Activity main) {
        return (FragmentNavigationDrawer) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigationDrawer);
    }

    Fragment content(Activity main, int containerId) {
        Fragment screen = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // mainContainer holds the screen itself; any other id is looked up among that screen's
        // child fragments, which is where the bottom tabs sit.
        return containerId == R.id.mainContainer ? screen : screen.getChildFragmentManager().findFragmentById(containerId);
    }

    /** Each row the drawer shows is the entry MainActivity maps its position to. */
    void assertRowsMatchTheMapping(Activity main, boolean owner, int size) {
        RecyclerView rows = main.findViewById(R.id.navRV);
        assertEquals(size, rows.getAdapter().getItemCount());
        for (int i = 0; i < size; i++) {
            // Visitors and clients share the non-owner mapping but differ in row count: 6 for a
            // visitor and 7 for a client, against 9 for an owner.
            String item = MainActivity.getMenuItem(owner, i);
            // A menu key missing from TITLES gives null, which throws when it is unboxed for
            // getString.
            assertEquals(main.getString(TITLES.get(item)), drawer(main).getModelTitle(i));
        }
    }

    Activity tapRow(Activity main, int position) {
        // Resets the acting activity, since the previous tap may have opened another screen.
        host.current = main;
        host.click(R.id.menuBtn);
        return host.clickItem(R.id.navRV, position);
    }

    @Test
    public void drawerRowsOpenTheirScreensForVisitorClientAndOwner() throws Exception {
        Activity main = host.start();
        assertRowsMatchTheMapping(main, false, 6);
        // For a visitor, row 4 replaces the whole main content, row 3 switches the bottom tab, and
        // row 2 opens a new activity whose intent names the fragment to show.
        tapRow(main, 4);
        assertTrue(content(main, R.id.mainContainer) instanceof SuggestPlaceFragment);
        tapRow(main, 3);
        assertTrue(content(main, R.id.container) instanceof BottomCitiesFragment);
        assertEquals("frag_last_offers", tapRow(main, 2).getIntent().getStringExtra("key_fragment_type"));
        host.stop();

        // A new host for each user, since the previous one was stopped.
        host = new AppHost();
        main = host.login("client@example.com", "123456");
        assertRowsMatchTheMapping(main, false, 7);
        host.stop();

        host = new AppHost();
        main = host.login("owner@example.com", "123456");
        assertRowsMatchTheMapping(main, true, 9);
        // For an owner, row 4 shows analytics and retitles the screen, row 6 shows chats in the
        // tab container, and row 5 opens ManagePlaceActivity.
        tapRow(main, 4);
        assertTrue(content(main, R.id.mainContainer) instanceof AnalyticsFragment);
        assertEquals(main.getString(R.string.analytics), ((TextView) main.findViewById(R.id.mainTitleTxt)).getText().toString());
        tapRow(main, 6);
        assertTrue(content(main, R.id.container) instanceof BottomChatsFragment);
        assertTrue(tapRow(main, 5) instanceof ManagePlaceActivity);
    }

    @Test
    public void visitorsAreSentToLogInFromChatsAndProfileTabs() throws Exception {
        Activity main = host.start();
        // Login opens, but the tab behind it stays on the main fragment.
        assertTrue(host.click(R.id.chatsBtn) instanceof LoginActivity);
        assertTrue(content(main, R.id.container) instanceof BottomMainFragment);
        // Pointed back at main, because the login screen became current.
        host.current = main;
        assertTrue(host.click(R.id.profileBtn) instanceof LoginActivity);
        assertTrue(content(main, R.id.container) instanceof BottomMainFragment);
        host.current = main;
        // The map tab needs no login: the same activity stays in front and the discover fragment
        // shows.
        assertSame(main, host.click(R.id.mapBtn));
        assertTrue(content(main, R.id.container) instanceof BottomDiscoverFragment);
        host.stop();

        host = new AppHost();
        main = host.login("client@example.com", "123456");
        assertSame(main, host.click(R.id.chatsBtn));
        assertTrue(content(main, R.id.container) instanceof BottomChatsFragment);
    }

    List<String> searchQuery() {
        // Reads the latest GET /search call. The count of keys comes last, so an extra key shows
        // up as a changed number; for example, [null, null, null, "1", "1"] means only page was
        // sent.
        List<Map<String, String>> all = host.server.queries("GET /search");
        Map<String, String> q = all.get(all.size() - 1);
        return asList(q.get("query"), q.get("service_id"), q.get("sort_by"), q.get("page"), String.valueOf(q.size()));
    }

    /** No choice (-1) sends no key; filters and Arabic digits are sent, and kept by the next page. */
    @Test
    public void searchSendsOnlyWhatWasChosen() {
        host.start();
        Activity search = host.launch(new Intent(host.current, SearchActivity.class));
        Activity result = host.click(R.id.searchNowBtn);
        assertTrue(result instanceof SearchResultActivity);
        // Nothing chosen sends page=1 alone.
        assertEquals(asList(null, null, null, "1", "1"), searchQuery());

        host.click(R.id.filtersBtn);
        host.click(R.id.sortTopRatedBtn);
        host.click(R.id.applyBtn);
        assertEquals(asList(null, null, "top_rated", "1", "2"), searchQuery());
        host.scrollToEnd(R.id.rv);
        // contains compares whole maps, so the page 2 query must carry exactly sort_by and page.
        assertTrue(host.server.queries("GET /search").contains(Map.of("sort_by", "top_rated", "page", "2")));
        assertEquals(12, ((RecyclerView) host.find(R.id.rv)).getAdapter().getItemCount());

        host.click(R.id.filtersBtn);
        host.clickItem(R.id.servicesRV, 0);
        host.click(R.id.applyBtn);
        // The first service adds service_id=1, which gives three keys and narrows the results to
        // 6.
        assertEquals(asList(null, "1", "top_rated", "1", "3"), searchQuery());
        assertEquals(6, ((RecyclerView) host.find(R.id.rv)).getAdapter().getItemCount());

        // The chosen service tapped again is no filter any more.
        host.click(R.id.filtersBtn);
        host.clickItem(R.id.servicesRV, 0);
        host.click(R.id.applyBtn);
        assertEquals(asList(null, null, "top_rated", "1", "2"), searchQuery());

        // Switches straight back to the search screen object, which still sits under the results.
        host.current = search;
        // Arabic-Indic digits typed into the box reach the server as ASCII digits.
        host.type(R.id.searchTxt, "١٢ King");
        host.click(R.id.searchNowBtn);
        assertEquals("12 King", searchQuery().get(0));
    }

    /** The home tab with no stored location; leaving it while it loads; the districts tab offline. */
    @Test
    public void mainTabWithoutLocationAndDistrictsTabOffline() {
        Activity main = host.start();
        Fragment home = content(main, R.id.container);
        // No location yet: the pull still ends its spinner.
        host.pullToRefresh(R.id.swipeDataContainer);
        assertFalse(((SwipeRefreshLayout) host.find(R.id.swipeDataContainer)).isRefreshing());
        // The slide timer is still queued while the home tab shows.
        assertTrue(slideWaits(home));

        // With the base URL pointed at an unreachable address, the districts tab's request fails.
        GlobalData.BaseURL = "http://localhost:1/";
        host.click(R.id.mapMarkerBtn);
        // The slides stopped with the home tab; the districts tab shows its failure, then retries.
        assertFalse(slideWaits(home));
        View page = content(main, R.id.container).requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.failGetDataLY).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loadingProgressLY).getVisibility());
        // The server's address is restored before the retry; otherwise the retry would fail again.
        GlobalData.BaseURL = host.server.baseUrl();
        page.findViewById(R.id.refreshBtn).performClick();
        host.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.dataLY).getVisibility());
        assertTrue(((RecyclerView) page.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);

        // The user pulls on the home tab and leaves it before the answers come.
        host.click(R.id.mainBtn);
        // The refresh listener is a private field, so it is called directly to start the requests
        // without a swipe gesture.
        SwipeRefreshLayout swipe = host.find(R.id.swipeDataContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The tab is left at once, so the answers arrive after the home tab is gone, and the
        // switch must still complete.
        host.find(R.id.mapMarkerBtn).performClick();
        host.settle();
        assertTrue(content(main, R.id.container) instanceof BottomCitiesFragment);
    }

    static boolean slideWaits(Fragment home) {
        // Reads the home fragment's private handler and runnable; the result is true while the
        // next slide step is queued.
        Handler handler = ReflectionHelpers.getField(home, "handler");
        return handler.hasCallbacks(ReflectionHelpers.getField(home, "runnable"));
    }

    /** A member signs out while the drawer stays: it greets a visitor on its next resume. */
    @Test
    public void drawerHeaderFollowsSigningOut() {
        Activity main = host.login("client@example.com", "123456");
        assertEquals("Sara Client", ((TextView) host.find(R.id.usernameTxt)).getText().toString());
        host.launch(new Intent(main, SettingActivity.class));
        // Logging out while SettingActivity is in front leaves main's drawer as it was until main
        // resumes.
        UtilityApp.logOut();
        // Back returns the same main activity instance, resumed rather than recreated.
        assertSame(main, host.back());
        assertEquals(main.getString(R.string.hello_in_smart), ((TextView) host.find(R.id.usernameTxt)).getText().toString());
    }
}
