/*
 * Robolectric tests that drive the app's main screen and its browsing screens through AppHost,
 * which starts activities, clicks views by id, lets queued work settle and records every request
 * that reaches host.server. Each test starts the app through host. startAt also seeds a last known
 * GPS fix and grants both location permissions before the start. The tests then move between
 * screens and assert on list rows, intent extras, toasts and the query of the latest request to a
 * method and path. The map tests share the map field: openMap fills it and tapMarker reads it, so
 * tapMarker only works after openMap. Assigning host.current picks the screen that later find and
 * click calls act on.
 */
package com.norrivik.smartzone.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.norrivik.smartzone.Activity.FollowedPlacesActivity;
import com.norrivik.smartzone.Activity.LoginActivity;
import com.norrivik.smartzone.Activity.OfferDetailsActivity;
import com.norrivik.smartzone.Activity.PlaceDetailsActivity;
import com.norrivik.smartzone.Activity.SearchActivity;
import com.norrivik.smartzone.Activity.SearchResultActivity;
import com.norrivik.smartzone.Activity.StatesActivity;
import com.norrivik.smartzone.Activity.SubCategoriesActivity;
import com.norrivik.smartzone.AppHost;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.InfoDialog;
import com.norrivik.smartzone.Fragment.BottomDiscoverFragment;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ImageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 7-13 and 16: the main screen's tabs and the browsing screens, as a visitor or a member. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * A new host is made for each test in setUp and stopped in tearDown, so no screen or server
     * state carries over between tests.
     */
    AppHost host;
    /**
     * The shadowed system LocationManager. Tests use it to switch the GPS provider, seed a last
     * known fix and push simulated fixes into the app.
     */
    LocationManager device;
    /**
     * Set only by the getMapAsync callback in openMap, and null before that. tapMarker reads its
     * projection, so it throws if no map was opened.
     */
    GoogleMap map;

    @Before
    public void setUp() throws Exception {
        // Both flags are set before any test calls host.start, so every start in this class sees
        // them already set.
        UtilityApp.setIsSelectLanguage(true);
        UtilityApp.setIsShowWalkthrough(true);
        device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // ---- the host's part: where the device is, what the user allowed ----

    static Location at(double lat, double lng) {
        // A GPS-provider fix stamped with the current time, so the app receives it with a present
        // timestamp.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Later runs start at MainActivity; the device knows where it is and location is allowed. */
    Activity startAt(Location where) {
        // Seeding a last known location before the start lets the app read a position at launch
        // without waiting for a new fix.
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, where);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return host.start();
    }

    /** The texts of a list's rows, each row as the user sees it when scrolled to. */
    List<String> rowTexts(int listId, int textId) {
        // The list is bound through its adapter rather than read from its on-screen children. That
        // way rows outside the visible area are counted too.
        RecyclerView rv = host.find(listId);
        // The unchecked cast lets createViewHolder and bindViewHolder take a plain ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of its own view type, so a list that mixes row
            // types is still bound correctly.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView t = row.itemView.findViewById(textId);
            // Rows without a view of textId are skipped, so the result can be shorter than the
            // adapter's item count.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The query of the app's last request to a path of the stand-in, or null. */
    Map<String, String> last(String methodAndPath) {
        List<Map<String, String>> all = host.server.queries(methodAndPath);
        // Returns the newest query map, or null when the path was never requested.
        // nearestPlacesWithoutLocationAskForIt relies on that null to show no request went out.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    int rows(int listId) {
        RecyclerView rv = host.find(listId);
        // A list with no adapter yet counts as 0 rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static int extra(Activity a, String key) {
        // Returns -1 when the extra is missing, so asserting a real id also proves the extra was
        // passed.
        return a.getIntent().getIntExtra(key, -1);
    }

    static String text(Activity a, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- jobs ----

    /** Job 7: settings check, permission and one fix lead to the nearest places; pull to refresh. */
    @Test
    public void homeAsksForLocationThenShowsNearestPlaces() {
        // GPS is off before the start, so the app sends the user to the location settings screen,
        // which host records as systemScreen.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity main = host.start();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.systemScreen.getAction());
        assertEquals(3, ((ViewPager) host.find(R.id.sliderViewPager)).getAdapter().getCount());
        assertEquals(asList("Restaurants", "Offers", "Cafes", "Shopping", "Hotels", "Events"), rowTexts(R.id.catRV, R.id.nameTxt));
        // No fix exists yet, so the nearest places list is still empty.
        assertEquals(0, rows(R.id.nearPlacesRV));

        // Location stays off: the app says why it needs it and checks again when the user agrees.
        host.backFromSystemScreen();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        host.click(R.id.okBtn);
        // Only after the provider is turned on does the second return go on to the permission
        // request. The app waits for that answer before a fix can arrive.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.backFromSystemScreen();
        host.click(R.id.okBtn);
        host.answerPermissions(PackageManager.PERMISSION_GRANTED);
        // A fix at 24.596, 46.679. settle lets the app's nearest-places request run and bind its
        // rows.
        shadowOf(device).simulateLocation(at(24.596, 46.679));
        host.settle();

        assertEquals(main.getString(R.string.success_get_your_location), ShadowToast.getTextOfLatestToast());
        // The latitude goes out as the query string "24.596", taken from the simulated fix.
        assertEquals("24.596", last("GET /home/nearest-places").get("lat"));
        List<String> near = rowTexts(R.id.nearPlacesRV, R.id.placeNameTxt);
        assertEquals(6, near.size());
        assertEquals(asList("Quick Bite", "Golden Bakery"), near.subList(0, 2));

        // Pull to refresh brings the offers count of the stand-in to the offers tile.
        host.pullToRefresh(R.id.swipeDataContainer);
        assertEquals(false, ((SwipeRefreshLayout) host.find(R.id.swipeDataContainer)).isRefreshing());
        // Position 1 of catRV is the offers tile. After the refresh, its count text must equal the
        // number of offers the server holds.
        assertEquals(String.valueOf(host.server.offers().size()), rowTexts(R.id.catRV, R.id.countTxt).get(1));

        Activity place = host.clickItem(R.id.nearPlacesRV, 0);
        assertTrue(place instanceof PlaceDetailsActivity);
        // The first nearest row is place 12. Its id must arrive as the key_place_id extra.
        assertEquals(12, extra(place, "key_place_id"));
    }

    /** Job 8: all categories -> sub-categories (second page on scrolling) -> places of one. */
    @Test
    public void categoriesLeadToSubCategoriesAndTheirPlaces() {
        host.start();
        host.click(R.id.allCatsBtn);
        // The full categories screen reuses the list id rv. This assertion pins the order the rows
        // come in.
        assertEquals(asList("Restaurants", "Cafes", "Shopping", "Hotels", "Health", "Events"), rowTexts(R.id.rv, R.id.nameTxt));

        // Position 4 is the category whose sub-categories are then fetched from
        // /categories/5/subcategories.
        Activity subs = host.clickItem(R.id.rv, 4);
        assertTrue(subs instanceof SubCategoriesActivity);
        assertEquals("Health", text(subs, R.id.mainTitleTxt));
        // Scrolling to the end asks for page 2. After that page arrives the list holds 11 rows.
        host.scrollToEnd(R.id.rv);
        assertEquals("2", last("GET /categories/5/subcategories").get("page"));
        assertEquals(11, rows(R.id.rv));

        Activity result = host.clickItem(R.id.rv, 0);
        assertTrue(result instanceof SearchResultActivity);
        // Tapping sub-category row 0 opens the results screen, which searches with subcategory_id
        // 11.
        assertEquals("11", last("GET /search").get("subcategory_id"));
        assertEquals(asList("Care Clinic"), rowTexts(R.id.rv, R.id.placeNameTxt));
        assertEquals(10, extra(host.clickItem(R.id.rv, 0), "key_place_id"));

        // A sub-category without places.
        host.current = subs;
        host.clickItem(R.id.rv, 1);
        assertTrue(host.find(R.id.noDataLY).isShown());
        assertEquals(host.current.getString(R.string.no_places), text(host.current, R.id.noDataTxt));
    }

    /** Job 9: the full list of nearest places, nearest first. */
    @Test
    public void nearestPlacesListOpensAPlace() {
        // The fix is set near place 1, so the full nearest list has it first.
        startAt(at(24.7141, 46.7112));
        Activity list = host.click(R.id.allPlacesBtn);
        assertEquals(list.getString(R.string.nearest_places), text(list, R.id.mainTitleTxt));
        assertEquals(12, rows(R.id.rv)); // the stand-in's places, events aside
        assertEquals("Al Noor Restaurant", rowTexts(R.id.rv, R.id.placeNameTxt).get(0));
        assertEquals(1, extra(host.clickItem(R.id.rv, 0), "key_place_id"));
    }

    /** Job 9, no location yet: the list asks for it and sends no request. */
    @Test
    public void nearestPlacesWithoutLocationAskForIt() {
        host.start();
        // With location denied the app has no position, so the list cannot send a request.
        host.answerPermissions(PackageManager.PERMISSION_DENIED);
        Activity list = host.click(R.id.allPlacesBtn);
        assertEquals(list.getString(R.string.should_enable_gps_to_use_app), text(list, R.id.noDataTxt));
        assertTrue(host.find(R.id.noDataLY).isShown());
        // last returns null because no nearest-places request was ever recorded.
        assertNull(last("GET /home/nearest-places"));
    }

    /** Job 10: the offers tile -> latest offers, second page on scrolling -> an offer. */
    @Test
    public void lastOffersPageAndOpenAnOffer() {
        host.start();
        // The offers tile is position 1 of the category row on the main screen.
        Activity offers = host.clickItem(R.id.catRV, 1);
        assertEquals(offers.getString(R.string.last_offers), text(offers, R.id.mainTitleTxt));
        assertEquals(10, rows(R.id.rv));
        assertEquals("Burger Tuesday", rowTexts(R.id.rv, R.id.offerNameTxt).get(0));

        host.scrollToEnd(R.id.rv);
        // Page 2 is requested only after scrolling to the end. Then the list holds every offer the
        // server has.
        assertEquals("2", last("GET /v1/places/offers").get("page"));
        assertEquals(host.server.offers().size(), rows(R.id.rv));

        // Row 11 is the twelfth row, which exists only after page 2 is loaded. It opens offer 1.
        Activity offer = host.clickItem(R.id.rv, 11);
        assertTrue(offer instanceof OfferDetailsActivity);
        assertEquals(1, extra(offer, "key_offer_id"));
        assertEquals("Family Meal Deal", text(offer, R.id.offerNameTxt));
    }

    /** Job 11: districts tab -> states of a district -> places of a state. */
    @Test
    public void districtsLeadToStatesAndTheirPlaces() {
        host.start();
        // mapMarkerBtn opens the districts tab. Each row shows a name and a count of states.
        host.click(R.id.mapMarkerBtn);
        assertEquals(asList("Central District", "North District", "East District"), rowTexts(R.id.rv, R.id.cityNameTxt));
        assertEquals("2 States", rowTexts(R.id.rv, R.id.countTxt).get(1));

        Activity states = host.clickItem(R.id.rv, 1);
        assertTrue(states instanceof StatesActivity);
        // The chosen district reaches StatesActivity as key_district_id 2.
        assertEquals(2, extra(states, "key_district_id"));
        assertEquals(asList("Al Yasmin", "Al Narjis"), rowTexts(R.id.rv, R.id.cityNameTxt));
        assertEquals("2 Places", rowTexts(R.id.rv, R.id.countTxt).get(0));

        host.clickItem(R.id.rv, 0);
        // Tapping state row 0 runs a search with state_id 3.
        assertEquals("3", last("GET /search").get("state_id"));
        assertEquals(asList("Desert Rose Cafe", "Care Clinic"), rowTexts(R.id.rv, R.id.placeNameTxt));
        assertEquals(3, extra(host.clickItem(R.id.rv, 0), "key_place_id"));
    }

    // ---- the map tab ----

    View openMap(Activity main) {
        // The map fragment is nested two levels deep: the main container holds a fragment whose
        // container holds the discover fragment, which holds mapContainer.
        host.click(R.id.mapBtn);
        Fragment discover = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainContainer)
                .getChildFragmentManager().findFragmentById(R.id.container);
        SupportMapFragment mapFragment = (SupportMapFragment) discover.getChildFragmentManager().findFragmentById(R.id.mapContainer);
        // settle lets the async callback run, so map is set before openMap returns the map's view
        // for taps.
        mapFragment.getMapAsync(m -> map = m);
        host.settle();
        return mapFragment.getView();
    }

    /** The user taps a place's marker, then the title shown above it. */
    Activity tapMarker(View mapView, double lat, double lng) {
        // The first tap lands 4 px above the marker's anchor point, inside the marker image, to
        // select it.
        Point p = map.getProjection().toScreenLocation(new LatLng(lat, lng));
        host.tap(mapView, p.x, p.y - 4);
        // The projection is read again because a marker tap can move the camera, which would shift
        // the marker's screen position.
        p = map.getProjection().toScreenLocation(new LatLng(lat, lng));
        float density = mapView.getResources().getDisplayMetrics().density;
        // The marker's height is taken as the larger of its bitmap's height and 40 dp. For
        // example, at density 2 with a 60 px bitmap, that gives max(60, 80) = 80.
        int marker = Math.max(ImageHandler.getBitmap(host.current, R.drawable.ic_map_marker).getHeight(), Math.round(40 * density));
        // The second tap goes above the marker by its height plus 19 dp, where the title window
        // sits. With the numbers above, that is p.y - 80 - 38.
        return host.tap(mapView, p.x, p.y - marker - 19 * density);
    }

    /** Job 13: markers of the places around the map's centre; moving the map searches again. */
    @Test
    public void mapShowsPlacesAroundItsCentre() {
        Activity main = host.start();
        View mapView = openMap(main);
        Map<String, String> q = last("GET /search");
        // The map's first search is centred on the camera target, checked to within 1e-9 degrees.
        assertEquals(map.getCameraPosition().target.latitude, Double.parseDouble(q.get("lat")), 1e-9);

        Activity place = tapMarker(mapView, 24.72532, 46.69409);
        assertTrue(place instanceof PlaceDetailsActivity);
        assertEquals(2, extra(place, "key_place_id"));

        // Quick Bite lies south, off the first search: the user drags the map up to it.
        host.current = main;
        // Dragging from y 340 to y 20 moves the camera, and that runs a new search whose latitude
        // lies south of 24.65.
        host.drag(mapView, 160, 340, 160, 20);
        assertTrue(Double.parseDouble(last("GET /search").get("lat")) < 24.65);
        assertEquals(12, extra(tapMarker(mapView, 24.59602, 46.6794), "key_place_id"));

        // Filters: only places with delivery.
        host.current = main;
        host.click(R.id.filtersBtn);
        // Service row 2 of the filters dialog goes out as service_id 3 once applied.
        host.clickItem(R.id.servicesRV, 2);
        host.click(R.id.applyBtn);
        assertEquals("3", last("GET /search").get("service_id"));
    }

    /** The map tab restored with its map (the host recreates the screen): the map searches again. */
    @Test
    public void restoredMapTabSearches() {
        host.start();
        // A bare FragmentActivity hosts BottomDiscoverFragment alone, so only this fragment's own
        // restore path is exercised.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BottomDiscoverFragment()).commitNow();
        host.current = c.get();
        host.settle();
        // Searches are counted before the recreate. The count must then grow, which shows the
        // restored fragment searched again.
        int searches = host.server.queries("GET /search").size();
        assertTrue(searches > 0);
        c.recreate();
        // recreate builds a new activity instance, so host.current must be pointed at it again.
        host.current = c.get();
        host.settle();
        assertTrue(host.server.queries("GET /search").size() > searches);
    }

    /** Job 12: the map's search screen: text and lists, back to the map; no match says so. */
    @Test
    public void searchFromTheMapAndNoMatch() {
        Activity main = host.start();
        openMap(main);
        Activity search = host.click(R.id.searchLY);
        assertTrue(search instanceof SearchActivity);
        ((android.widget.Spinner) host.find(R.id.districtsSpinner)).setSelection(2);
        // Settling after each pick lets the next spinner's list load before it is selected.
        host.settle();
        ((android.widget.Spinner) host.find(R.id.statesSpinner)).setSelection(1);
        ((android.widget.Spinner) host.find(R.id.categorySpinner)).setSelection(2);
        host.settle();
        ((android.widget.Spinner) host.find(R.id.subCatsSpinner)).setSelection(2);
        host.settle();
        host.type(R.id.searchTxt, "rose");
        // Searching returns to the main screen. Its search carries the text and every chosen list
        // id, and still sends lat.
        assertTrue(host.click(R.id.searchNowBtn) == main);

        Map<String, String> q = last("GET /search");
        assertEquals("rose", q.get("query"));
        assertEquals(asList("2", "3", "2", "8"), asList(q.get("governorate_id"), q.get("state_id"), q.get("category_id"), q.get("subcategory_id")));
        assertTrue(q.containsKey("lat"));

        host.click(R.id.searchLY);
        host.type(R.id.searchTxt, "nowhere at all");
        host.click(R.id.searchNowBtn);
        // A search with no match only shows the no_nearest_palces toast.
        assertEquals(main.getString(R.string.no_nearest_palces), ShadowToast.getTextOfLatestToast());
    }

    /** The search screen's lists say when their fetch fails; picking again asks again. */
    @Test
    public void searchListsSayWhenTheirFetchFails() {
        openMap(host.start());
        Activity search = host.click(R.id.searchLY);
        host.server.stop(); // the device goes offline
        // The server is stopped after the search screen opened, so the spinner's fetch fails.
        host.select(R.id.districtsSpinner, 2);
        assertEquals(search.getString(R.string.fail_to_get_data), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the next assertion prove the category spinner showed its own
        // failure toast.
        ShadowToast.reset();
        host.select(R.id.categorySpinner, 2);
        assertEquals(search.getString(R.string.fail_to_get_data), ShadowToast.getTextOfLatestToast());
    }

    /** Job 16: a visitor is sent to log in; the client's favourite and followed places. */
    @Test
    public void favouriteAndFollowedPlaces() {
        // Client 1 has favoured a dozen places (second page) and follows one.
        JsonArray favourites = host.server.user("client@example.com").getAsJsonArray("favorites");
        // Adds every id from 1 to 12 except 3 to the user's favourites held by the server, before
        // the app starts.
        for (int id = 1; id <= 12; id++) if (id != 3) favourites.add(id);
        Activity main = host.start();
        // The button is looked up once inside the drawer and clicked again after login, so both
        // clicks use the same view.
        View favBtn = main.findViewById(R.id.navigationDrawer).findViewById(R.id.favBtn);
        favBtn.performClick();
        // settle returns the screen that is current after the click. For a visitor that is the
        // login screen.
        Activity login = host.settle();
        assertTrue(login instanceof LoginActivity);
        host.click(R.id.changeLoginBtn);
        host.type(R.id.emailTxt, "client@example.com");
        host.type(R.id.passwordTxt, "123456");
        // A successful login returns to the main screen, the same instance as before.
        assertTrue(host.click(R.id.loginBtn) == main);

        favBtn.performClick();
        Activity places = host.settle();
        assertTrue(places instanceof FollowedPlacesActivity);
        ViewPager pager = host.find(R.id.viewpager);
        RecyclerView favourite = pager.getChildAt(0).findViewById(R.id.rv);
        // The favourites tab shows one page of 10 rows. Scrolling to the end loads the rest,
        // reaching 12.
        assertEquals(10, favourite.getAdapter().getItemCount());
        host.scrollToEnd(favourite);
        assertEquals(12, favourite.getAdapter().getItemCount());

        pager.setCurrentItem(1);
        host.settle();
        RecyclerView followed = pager.getChildAt(1).findViewById(R.id.rv);
        assertEquals(1, followed.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition needs the row to be laid out, which the settle after
        // setCurrentItem makes sure of.
        followed.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, extra(host.settle(), "key_place_id"));

        // Unfollowed, the place leaves the followed tab, which then says there are no places.
        host.click(R.id.followBtn);
        host.back();
        host.back();
        favBtn.performClick();
        host.settle();
        pager = host.find(R.id.viewpager);
        pager.setCurrentItem(1);
        host.settle();
        assertTrue(pager.getChildAt(1).findViewById(R.id.noDataLY).isShown());
        assertEquals(main.getString(R.string.no_places), ((TextView) pager.getChildAt(1).findViewById(R.id.noDataTxt)).getText().toString());
    }
}
