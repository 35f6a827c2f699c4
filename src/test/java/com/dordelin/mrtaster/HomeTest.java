/*
 * Robolectric tests of the home screen. They check the city, restaurant and review lists; the
 * city, region and type pickers shown in dialogs; the shortcut filters and text search; and the
 * near-me list, which needs a location fix. Choices are observed through the static Filter fields,
 * which both the screens and the tests read. The helpers lay lists out at 20000 px so every row
 * exists, read the first text of each row, and drive the picker dialogs. They also wait for a
 * fragment of a given type whose progress bar has gone.
 */
package com.dordelin.mrtaster;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.app.Filter;
import com.dordelin.mrtaster.fragment.RestDetailFragment;
import com.dordelin.mrtaster.fragment.RestaurantFragment;
import com.dordelin.mrtaster.fragment.ReviewFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppRunner {

    /**
     * Indexed by restaurant id, so names(1, 2, 0) means restaurants 1 and 2 followed by the more
     * card at index 0.
     */
    static final String[] NAME = {"رستوران های بیشتر", "رستوران سنتی گلستان", "پیتزا نارنج", "کافه باران",
            "رستوران دریایی مروارید", "برگر شهر", "کافه نقره", "سفره‌خانه حافظ", "دریای پارس"};

    static List<String> names(int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(NAME[id]);
        return out;
    }

    /** The first text of each row of a list, laid out large enough to hold every row. */
    static List<String> rows(View root, int listId) {
        RecyclerView rv = root.findViewById(listId);
        // An exact 20000 px measure makes the RecyclerView lay out every row, not only those that
        // fit the default size.
        int big = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        rv.measure(big, big);
        rv.layout(0, 0, 20000, 20000);
        List<String> out = new ArrayList<>();
        // Takes the first visible text of each row; a row with no visible text would throw here.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(texts(rv.getChildAt(i)).get(0));
        return out;
    }

    static void tap(View root, int listId, int row) {
        // Lays the list out first so that the child at row exists.
        rows(root, listId);
        ((RecyclerView) root.findViewById(listId)).getChildAt(row).performClick();
    }

    static View dialog() {
        // Pickers open as dialogs, and this reads the latest one shown, even after it is closed.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Home's view once the picker lists have arrived. */
    static View home(MainActivity main) {
        // The city and type lists load asynchronously into Filter. Until they arrive the pickers
        // have nothing to show.
        await("picker lists", () -> !Filter.jsonCity.isEmpty() && !Filter.jsonType.isEmpty());
        // Home is taken to be the first fragment the activity holds.
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    static void pick(View home, int button, int row) {
        home.findViewById(button).performClick();
        tap(dialog(), R.id.recyclerView, row);
        // The choose button confirms the tapped row.
        dialog().findViewById(R.id.btnChoose).performClick();
    }

    static void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(position).performClick();
    }

    static <T extends Fragment> View shown(MainActivity main, Class<T> type) {
        await(type.getSimpleName(), () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
            // The fragment must be of the type, have a view, and have its progress bar hidden,
            // which means its list has loaded.
            return type.isInstance(f) && f.getView() != null
                    && f.getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
        });
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain).getView();
    }

    static List<String> listed(MainActivity main) {
        return rows(shown(main, RestaurantFragment.class), R.id.rvRestaurant);
    }

    @Test
    public void homeShowsCitiesRestaurantsAndReviews() {
        MainActivity main = openMain();
        View home = home(main);
        assertEquals(Arrays.asList("مشهد", "تهران", "شیراز"), rows(home, R.id.rvCity));
        // Home shows two restaurant cards followed by the more card.
        assertEquals(names(1, 2, 0), rows(home, R.id.rvRestaurant));
        assertEquals(3, rows(home, R.id.rvReview).size());
        pick(home, R.id.btnCity, 1);
        // Regions are fetched only after a city is chosen, so the test waits for a known region
        // name.
        await("regions", () -> Filter.jsonRegion.contains("سجاد"));
        pick(home, R.id.btnRegion, 1);
        tap(home, R.id.rvCity, 1);
        // Tapping the second city row swaps the cards to that city's restaurants 4 and 6 plus
        // more.
        assertEquals(names(4, 6, 0), rows(home, R.id.rvRestaurant));

        tap(home, R.id.rvRestaurant, 0);
        await("detail", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain) instanceof RestDetailFragment);
        // The detail screen receives the tapped restaurant's id in its arguments.
        assertEquals(4, main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain).getArguments().getInt("Id"));
        main.onBackPressed();
        tap(home, R.id.rvRestaurant, 2); // another city's "more" card drops the region chosen for the first
        // With the region dropped, the list covers the whole city, including restaurant 5.
        assertEquals(names(4, 5, 6), listed(main));
        assertEquals(2, Filter.selectedCityId);

        main.onBackPressed();
        home.findViewById(R.id.btnReviews).performClick();
        List<String> posts = rows(shown(main, ReviewFragment.class), R.id.rvReview);
        assertEquals(4, posts.size());
        // The reviews screen lists four posts; the fourth is checked by title.
        assertEquals("بهترین کباب‌های مشهد", posts.get(3));
    }

    @Test
    public void pickersListNarrowAndChoose() {
        View home = home(openMain());
        home.findViewById(R.id.btnRegion).performClick();
        // The region picker refuses to open before a city is chosen.
        assertEquals("ابتدا شهر خود را انتخاب کنید", lastToast());

        home.findViewById(R.id.btnCity).performClick();
        assertEquals(Arrays.asList("تمام شهرها", "مشهد", "تهران", "شیراز"), rows(dialog(), R.id.recyclerView));
        ((EditText) dialog().findViewById(R.id.edtSearch)).setText("ته");
        // Typing narrows the cities, but the all-cities entry stays at the top.
        assertEquals(Arrays.asList("تمام شهرها", "تهران"), rows(dialog(), R.id.recyclerView));
        tap(dialog(), R.id.recyclerView, 1);
        dialog().findViewById(R.id.btnChoose).performClick();
        assertEquals("تهران", ((Button) home.findViewById(R.id.btnCity)).getText().toString());
        // Choosing the second city row stores its id in Filter.
        assertEquals(2, Filter.selectedCityId);
        home.findViewById(R.id.btnRegion).performClick();
        // While that city's regions are still loading, the region picker only shows a message.
        assertEquals("مناطق در حال دریافت است، لطفا کمی صبر کنید", lastToast());

        await("regions", () -> Filter.jsonRegion.contains("ونک"));
        pick(home, R.id.btnRegion, 1);
        assertEquals("ونک", ((Button) home.findViewById(R.id.btnRegion)).getText().toString());
        // The region dialog still lists every region, with all-regions first.
        assertEquals(Arrays.asList("تمام مناطق", "ونک", "تجریش", "سعادت‌آباد"), rows(dialog(), R.id.recyclerView));
        home.findViewById(R.id.btnType).performClick();
        // The type picker lists every type, with all-types first.
        assertEquals(Arrays.asList("تمام رستوران ها", "سنتی", "فست‌فود", "کافه", "دریایی"), rows(dialog(), R.id.recyclerView));
    }

    @Test
    public void shortcutsAndSearchListTheMatchingRestaurants() {
        MainActivity main = openMain();
        View home = home(main);
        ((EditText) home.findViewById(R.id.edtSearch)).setText("کافه");
        // Each case is the view to click followed by the expected restaurant ids. The typed text
        // is set once, and the expected ids show it narrowing only the search case.
        int[][] cases = {{R.id.viewDiscount, 2, 5, 8}, {R.id.viewRecommend, 1, 6, 7}, {R.id.viewTop, 3, 4}, {R.id.btnSearch, 3, 6}};
        for (int[] c : cases) {
            home.findViewById(c[0]).performClick();
            assertEquals(names(Arrays.copyOfRange(c, 1, c.length)), listed(main));
            // The fifth navigation item brings back home for the next case.
            tab(main, 4);
        }
    }

    @Test
    public void nearMeWaitsForAFixThenListsNearestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, but no location permission is granted yet.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = openMain();
        View home = home(main);

        home.findViewById(R.id.viewNear).performClick();
        // Without permission, tapping near me shows the GPS-off dialog and requests both location
        // permissions together.
        assertTrue(texts(dialog()).contains("GPS خاموش است"));
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Three seconds pass with permission but no fix, and near me is still not active.
        later(3000);
        assertFalse(Filter.isNear);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(36.305, 59.585));
        // Once a fix exists, a second is enough for it to be picked up and the restaurants listed
        // nearest first.
        later(1000);
        assertEquals(names(1, 3, 2), listed(main));

        tab(main, 4);
        // A different fix gives a different nearest-first order.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.76, 51.41));
        home.findViewById(R.id.viewNear).performClick();
        assertEquals(names(4, 6, 5), listed(main));
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Gives the fix the current time rather than 0.
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
