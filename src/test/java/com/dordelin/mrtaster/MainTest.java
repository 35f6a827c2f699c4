/*
 * Exercises MainActivity's bottom bar and the More tab's log-out dialog. The helpers treat the bar
 * as a ViewGroup whose child i is tab i: they tap a child, read the fragment now in fragmentMain,
 * and find the selected tab by its title colour. The later(0) after each tap or back lets the
 * fragment transaction run before anything is asserted. Each test sets main through openMain()
 * before using any helper.
 */
package com.dordelin.mrtaster;

import static com.dordelin.mrtaster.SplashTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordelin.mrtaster.activity.LoginActivity;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.SplashActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;
import com.dordelin.mrtaster.fragment.HomeFragment;
import com.dordelin.mrtaster.fragment.MoreFragment;
import com.dordelin.mrtaster.fragment.ProfileFragment;
import com.dordelin.mrtaster.fragment.RestaurantFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppRunner {

    private MainActivity main;

    private ViewGroup bar() {
        return main.findViewById(R.id.bottom_navigation);
    }

    private Fragment tap(int tab) {
        // The tab's listener commits a fragment transaction; later(0) runs it, so the fragment
        // returned is the new one.
        bar().getChildAt(tab).performClick();
        later(0);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    /** The bar child drawn in the accent colour. */
    private int selected() {
        // Checks children from 0 upward and returns the first whose title (child 1 of the cell) is
        // drawn in orange; the loop has no upper bound, so a bar with no orange title ends in an
        // exception.
        for (int i = 0; ; i++)
            if (((TextView) ((ViewGroup) bar().getChildAt(i)).getChildAt(1)).getCurrentTextColor()
                    == main.getResources().getColor(R.color.orange)) return i;
    }

    private void back() {
        main.onBackPressed();
        later(0);
    }

    /** Tabs open their screens (club disabled; the shown tab again adds nothing), back pops and re-syncs the bar, double back on home exits. */
    @Test
    public void tabsBackAndDoubleBackExit() {
        main = openMain();
        // Home is the right-most tab, index 4, and is selected on opening.
        assertEquals(4, selected());
        assertTrue(tap(1) instanceof ProfileFragment);
        assertTrue(tap(3) instanceof RestaurantFragment);
        // Tapping the tab that is already shown adds no entry, so the back stack holds only
        // profile and restaurant (2).
        tap(3);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        // Tab 2 is disabled: the tap changes neither the fragment nor the selection.
        assertTrue(tap(2) instanceof RestaurantFragment);
        assertEquals(3, selected());
        // Back pops to the profile screen, and the bar must follow it to tab 1.
        back();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain) instanceof ProfileFragment);
        assertEquals(1, selected());
        tap(3);
        // Going home from restaurant empties the back stack, so back on home becomes the exit
        // path.
        assertTrue(tap(4) instanceof HomeFragment);
        assertEquals(4, selected());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        back();
        // The first back on home only warns with a toast.
        assertEquals("برای خروج دوباره کلید back را لمس کنید.", lastToast());
        // After 3500 ms the warning window has passed, so the next back only warns again; the
        // third back comes inside the window and finishes the activity.
        later(3500);
        back();
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    /** More -> log out: "بازگشت" keeps the session, "خروج" clears it and opens log-in, also on the next start. */
    @Test
    public void logoutFromMoreTab() {
        main = openMain();
        Fragment more = tap(0);
        assertTrue(more instanceof MoreFragment);
        more.getView().findViewById(R.id.txtLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dismiss button closes the dialog and keeps isLogin true.
        withText(dialog.getWindow().getDecorView(), "بازگشت").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(G.preferences.getBoolean("isLogin", false));
        more.getView().findViewById(R.id.txtLogout).performClick();
        // Confirming clears isLogin, the token and User.isLogin, finishes main and opens
        // LoginActivity; a fresh splash then also leads to log-in.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "خروج").performClick();
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(G.preferences.getBoolean("isLogin", true));
        assertEquals("", G.preferences.getString("userToken", "x"));
        assertFalse(User.isLogin);
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }
}
