/*
 * Tests the profile tab, the transactions screen and the address list and form through their
 * views, against the backend. unreachable() and reachable() are called between steps to make
 * server requests fail and then succeed again. openProfile taps bar child 1 and waits for the
 * profile view. form waits for a newly started AddressActivity to finish loading its cities, and
 * delete confirms a row's removal in its dialog. The address list is kept as an ActivityController
 * so that pause().resume() can make it reload after a form saves.
 */
package com.dordelin.mrtaster;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.dordelin.mrtaster.SplashTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.MapsActivity;
import com.dordelin.mrtaster.activity.profile.AddressActivity;
import com.dordelin.mrtaster.activity.profile.AddressListActivity;
import com.dordelin.mrtaster.activity.profile.TransactionsActivity;
import com.dordelin.mrtaster.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

public class ProfileTest extends AppRunner {

    /** The profile shows the user; transactions show the spinner, then after 1.5 s the empty view. */
    @Test
    public void profileAndTransactions() {
        MainActivity main = openMain();
        View p = openProfile(main);
        // The profile shows the account that openMain signed in with.
        assertEquals("مریم", text(p, R.id.txtName));
        assertEquals("09121234567", text(p, R.id.txtMobile));
        p.findViewById(R.id.btnTransactions).performClick();
        TransactionsActivity t = next(main, TransactionsActivity.class);
        // 1400 ms plus 100 ms makes the 1.5 s: just before it the spinner still shows, and at it
        // the empty view replaces the spinner.
        later(1400);
        assertEquals(View.VISIBLE, t.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.viewEmpty).getVisibility());
        later(100);
        assertEquals(View.GONE, t.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.viewEmpty).getVisibility());
    }

    /** Add an address (city, text, phone, map point), edit it, delete it; a missing point is refused. */
    @Test
    public void addEditDeleteAddress() {
        MainActivity main = openMain();
        openProfile(main).findViewById(R.id.btnAddresses).performClick();
        // started returns the controller rather than only the activity, so the list can be paused
        // and resumed later to reload it.
        ActivityController<AddressListActivity> list = started(main, AddressListActivity.class);
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        list.get().findViewById(R.id.btnAddAddress).performClick();
        AddressActivity add = form(list.get());
        ((EditText) add.findViewById(R.id.edtAddress)).setText("ونک، کوچه یاس");
        ((EditText) add.findViewById(R.id.edtPhone)).setText("02188001122");
        // With no map point, submit is refused with the location toast, and the city toast is
        // never raised.
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("لطفا موقعیت خود را وارد کنید!", lastToast());
        assertFalse(toasted("لطفا شهر را انتخاب کنید!"));
        // The spinner opens a dialog; its ListView is found by type, and item 1 selects the city
        // that the next line reads back.
        add.findViewById(R.id.spnCity).performClick();
        ListView cities = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), w -> w instanceof ListView);
        cities.performItemClick(null, 1, 1);
        assertEquals("تهران", text(add, R.id.spnCity));

        // Granting the permissions and seeding an enabled GPS provider with a last-known fix gives
        // the location button a point to open the map with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.75);
        fix.setLongitude(51.41);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        add.findViewById(R.id.btnLocation).performClick();
        MapsActivity maps = next(add, MapsActivity.class);
        // After 1100 ms the map can be used; select reports the point as latitude/longitude, here
        // 35.75/51.41.
        later(1100);
        maps.findViewById(R.id.btnSelect).performClick();
        assertEquals("35.75/51.41", lastToast());
        add.findViewById(R.id.btnSubmit).performClick();
        // Saving finishes the form. The list reloads only on resume, so it is paused and resumed
        // before its rows are checked.
        await("added", add::isFinishing);
        list.pause().resume();
        await("listed", () -> texts(rows).contains("ونک، کوچه یاس"));

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnEdit).performClick();
        // The edit form for row 0 opens with the saved city already selected.
        AddressActivity edit = form(list.get());
        assertEquals("تهران", text(edit, R.id.spnCity));
        ((EditText) edit.findViewById(R.id.edtAddress)).setText("ونک، کوچه نرگس");
        edit.findViewById(R.id.btnSubmit).performClick();
        await("edited", edit::isFinishing);
        list.pause().resume();
        // A count of 1 shows the edit replaced the address rather than adding a second one.
        await("edit listed", () -> texts(rows).contains("ونک، کوچه نرگس") && rows.getAdapter().getItemCount() == 1);

        delete(rows, 0);
        await("deleted", () -> rows.getAdapter().getItemCount() == 0);
        list.pause().resume();
        // After the delete, a reload that ends with the spinner gone must still not list the
        // address.
        await("still gone", () -> list.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertFalse(texts(rows).contains("ونک، کوچه نرگس"));
    }

    /** An unreachable server is told on the list, the form's cities (with a retry), a save and a delete; two quick deletes each remove their own row. */
    @Test
    public void addressErrorsAndQuickDeletes() {
        MainActivity main = openMain();
        // The server is made unreachable before the list opens, so its first load fails.
        unreachable();
        openProfile(main).findViewById(R.id.btnAddresses).performClick();
        ActivityController<AddressListActivity> list = started(main, AddressListActivity.class);
        // The failure is shown as text under the coordinator layout, and the spinner is hidden.
        await("list refused", () -> texts(list.get().findViewById(R.id.coordinatorLayout)).contains("خطا در ارتباط با سرور!"));
        assertEquals(View.GONE, list.get().findViewById(R.id.progressBar).getVisibility());

        list.get().findViewById(R.id.btnAddAddress).performClick();
        // form's wait also ends when loading fails, because the progress bar is hidden in that
        // case too.
        AddressActivity add = form(list.get());
        View form = add.findViewById(R.id.coordinatorLayout);
        await("cities refused", () -> texts(form).contains("خطا در ارتباط با سرور!"));
        reachable();
        // The retry reloads the cities, and the first one loaded becomes the selection.
        withText(form, "تلاش مجدد").performClick();
        await("cities", () -> text(add, R.id.spnCity).equals("مشهد"));
        fill(add, "سجاد، کوچه اول");
        unreachable();
        add.findViewById(R.id.btnSubmit).performClick();
        // A failed save toasts and leaves the submit button visible, so the same form can be saved
        // again.
        await("save refused", () -> toasted("خطا در ارتباط با سرور! لطفا دوباره تلاش کنید."));
        assertEquals(View.VISIBLE, add.findViewById(R.id.btnSubmit).getVisibility());
        reachable();
        add.findViewById(R.id.btnSubmit).performClick();
        await("added", add::isFinishing);
        list.get().findViewById(R.id.btnAddAddress).performClick();
        AddressActivity second = form(list.get());
        fill(second, "سجاد، کوچه دوم");
        second.findViewById(R.id.btnSubmit).performClick();
        await("second added", second::isFinishing);
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        // The test also waits until a view holder exists at position 1, because delete(rows, 1)
        // below reads it directly.
        await("listed", () -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);

        unreachable();
        // Toasts are reset because the failed delete shows the same text as the earlier failed
        // save; without the reset, toasted would pass before the delete had replied.
        ShadowToast.reset();
        delete(rows, 0);
        await("delete refused", () -> toasted("خطا در ارتباط با سرور! لطفا دوباره تلاش کنید."));
        reachable();
        // Both deletes are fired before either reply, using positions 0 and 1 as they stand at
        // that moment; the list must still end empty.
        delete(rows, 0);
        delete(rows, 1);
        await("both deleted", () -> rows.getAdapter().getItemCount() == 0);
    }

    /**
     * Sets AddressActivity's static lat and lng directly, so the location check passes without
     * opening the map; the phone number is the same on every call.
     */
    private static void fill(AddressActivity form, String address) {
        ((EditText) form.findViewById(R.id.edtAddress)).setText(address);
        ((EditText) form.findViewById(R.id.edtPhone)).setText("05138001122");
        AddressActivity.lat = 36.3;
        AddressActivity.lng = 59.6;
    }

    /** Taps the row's delete and confirms, leaving the reply to come later. */
    private static void delete(RecyclerView rows, int row) {
        // The delete button opens a confirmation dialog, and the button labelled "بله" in it is
        // found and clicked; the test does not wait for the reply.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnDelete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                w -> w instanceof Button && ((Button) w).getText().toString().equals("بله")).performClick();
    }

    private static View openProfile(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        // Waits for both the fragment type and its view, because the view exists only after the
        // transaction has run.
        await("profile", () -> top(main) instanceof ProfileFragment && top(main).getView() != null);
        return top(main).getView();
    }

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    /** The address form the list started, once its cities have loaded. */
    private static AddressActivity form(Activity list) {
        AddressActivity form = next(list, AddressActivity.class);
        // The progress bar is hidden both when the cities load and when loading fails, so this
        // wait ends in either case.
        await("cities", () -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return form;
    }

    /**
     * Searches depth-first, testing a view before its children, and returns the first match or
     * null.
     */
    private static View find(View root, Predicate<View> what) {
        if (what.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), what);
                if (found != null) return found;
            }
        return null;
    }

    private static String text(Object root, int id) {
        // Takes either an Activity or a View as the root; the view found must be a TextView.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
