/*
 * Tests restaurant search from the home tab and the filter screen, using HomeTest's helpers to
 * pick options, read the listed names and find the shown fragment. mainController is paused while
 * FilterActivity is on top and resumed once it closes. This follows a real return to the activity,
 * and the list is checked only after that resume.
 */
package com.dordelin.mrtaster;

import static com.dordelin.mrtaster.HomeTest.home;
import static com.dordelin.mrtaster.HomeTest.listed;
import static com.dordelin.mrtaster.HomeTest.names;
import static com.dordelin.mrtaster.HomeTest.pick;
import static com.dordelin.mrtaster.HomeTest.shown;
import static com.dordelin.mrtaster.HomeTest.tap;
import static com.dordelin.mrtaster.SplashTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.activity.FilterActivity;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.app.Filter;
import com.dordelin.mrtaster.fragment.RestaurantFragment;

import org.junit.Test;

public class RestaurantTest extends AppRunner {

    @Test
    public void homeSearchNarrowsByCityAndTypeOrShowsEmpty() {
        MainActivity main = openMain();
        View home = home(main);
        // City option 2 and type option 3 together leave exactly the list that names(6) gives.
        pick(home, R.id.btnCity, 2);
        pick(home, R.id.btnType, 3);
        home.findViewById(R.id.btnSearch).performClick();
        assertEquals(names(6), listed(main));

        HomeTest.tab(main, 4);
        ((EditText) home.findViewById(R.id.edtSearch)).setText("ناموجود");
        // A term that matches nothing leaves zero rows and shows the empty view.
        home.findViewById(R.id.imgSearch).performClick();
        assertEquals(0, listed(main).size());
        assertEquals(View.VISIBLE, shown(main, RestaurantFragment.class).findViewById(R.id.viewEmpty).getVisibility());
    }

    @Test
    public void filterScreenAppliesChoicesAndBackKeepsTheList() {
        MainActivity main = openMain();
        HomeTest.tab(main, 3);
        // With no filter applied, the restaurant tab lists 8 entries.
        assertEquals(8, listed(main).size());

        // The filter screen opens while the server is unreachable. openFilter still returns once
        // the spinner is gone, and the retry after reachable() loads the 5 foods.
        unreachable();
        FilterActivity filter = openFilter(main);
        View screen = filter.findViewById(R.id.coordinatorLayout);
        reachable();
        withText(screen, "تلاش مجدد").performClick();
        RecyclerView foods = filter.findViewById(R.id.rvFood);
        await("filters again", () -> foods.getAdapter().getItemCount() == 5);
        // Picks groups 0 and 2, food 4, level 2 and the confirm switch before applying them.
        tap(screen, R.id.rvGroup, 0);
        tap(screen, R.id.rvGroup, 2);
        tap(screen, R.id.rvFood, 4);
        filter.findViewById(R.id.btnLevel2).performClick();
        filter.findViewById(R.id.swConfirm).performClick();
        filter.findViewById(R.id.btnFilter).performClick();
        // Applying finishes the screen; after main resumes, a single restaurant remains, and
        // Filter.refreshFilter has been reset.
        assertTrue(filter.isFinishing());
        mainController.resume();
        assertEquals(names(1), listed(main));
        assertFalse(Filter.refreshFilter);

        // Reopening the screen keeps the earlier choices: the switch is checked and the level 2
        // button has white text.
        filter = openFilter(main);
        assertTrue(((Switch) filter.findViewById(R.id.swConfirm)).isChecked());
        assertEquals(filter.getResources().getColor(R.color.white), ((Button) filter.findViewById(R.id.btnLevel2)).getCurrentTextColor());
        // Picking level 3 and then leaving with back keeps the earlier result, so the list is
        // unchanged.
        filter.findViewById(R.id.btnLevel3).performClick();
        filter.onBackPressed();
        mainController.resume();
        assertEquals(names(1), listed(main));
    }

    /** Taps the tab's filter button; main pauses under FilterActivity, whose lists have loaded. */
    private FilterActivity openFilter(MainActivity main) {
        shown(main, RestaurantFragment.class).findViewById(R.id.btnFilter).performClick();
        FilterActivity f = next(main, FilterActivity.class);
        // Main is paused only after FilterActivity has started, matching the order of a real
        // launch.
        mainController.pause();
        await("filters", () -> f.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return f;
    }
}
