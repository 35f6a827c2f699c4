/*
 * Robolectric tests of the restaurant detail screen. Each test opens the main screen with a
 * signed-in user and taps a restaurant. It waits until a RestDetailFragment sits in the main
 * container with its loading view gone, then drives its tabs, lists, likes and comments. Work on
 * the test backend is asynchronous, so every check that depends on a reply polls through await.
 * Requests and replies are observed through log lines: the app's own tag for comment pages and the
 * "Api Result" tag for replies. The helpers at the end find the top fragment, wait for list rows,
 * read texts and image resources, and count those logs.
 */
package com.dordelin.mrtaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordelin.mrtaster.activity.AddCommentActivity;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.fragment.ProfileFragment;
import com.dordelin.mrtaster.fragment.RestDetailFragment;
import com.dordelin.mrtaster.fragment.RestaurantFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test starts from AppRunner's fresh backend and reset Filter fields, so tests do not depend
 * on each other's order.
 */
public class DetailTest extends AppRunner {

    /** Restaurant 1 from its home card: report, menu types, paged comments, like, gallery. */
    @Test
    public void restaurantDetail() {
        MainActivity main = openMain();
        // Row 0 of home's restaurant list is restaurant 1.
        View v = open(main, main.findViewById(R.id.rvRestaurant), 0);
        assertEquals("رستوران سنتی گلستان", text(v, R.id.txtTitle));
        // A restaurant that has a report opens on the report tab.
        assertEquals(View.VISIBLE, v.findViewById(R.id.viewTab1).getVisibility());
        assertEquals("1402/04/12", text(v, R.id.txtDate));

        v.findViewById(R.id.btnTab2).performClick();
        RecyclerView foods = v.findViewById(R.id.rvFood);
        assertEquals("کباب‌ها", text(v, R.id.txtTypleTitle));
        // The menu arrives asynchronously, and the first food type is selected first.
        await("kebabs", () -> texts(foods).containsAll(Arrays.asList("کباب کوبیده", "جوجه کباب")));
        row(v.findViewById(R.id.rvType), 1).performClick();
        // Requiring exactly one child shows that choosing the second type replaced the kebab rows
        // rather than adding to them.
        await("drinks", () -> texts(foods).contains("دوغ محلی") && foods.getChildCount() == 1);
        assertEquals("نوشیدنی‌ها", text(v, R.id.txtTypleTitle));

        v.findViewById(R.id.btnTab4).performClick();
        RecyclerView comments = v.findViewById(R.id.rvComments);
        // The first page holds 5 comments. Six scrolls of 150 px reach its end and trigger the
        // next request, whose 3 comments bring the count to 8.
        await("page 1", () -> comments.getAdapter().getItemCount() == 5 && comments.getChildCount() > 0);
        for (int i = 0; i < 6; i++) comments.scrollBy(0, 150);
        await("page 2", () -> comments.getAdapter().getItemCount() == 8);
        // Running the clock 300 ms more lets any further request be made, so a repeated page 2 or
        // an extra page 3 would show up in the next check.
        later(300);
        // Exactly one request for each page, in order, is expected.
        assertEquals(Arrays.asList("1", "2"), commentPages());

        ImageView like = v.findViewById(R.id.imgLike);
        like.performClick();
        // The heart changes only once the like request has been answered.
        await("liked", () -> icon(like) == R.mipmap.ic_liked);
        main.onBackPressed();
        // Going back is expected to release the static food adapter of the detail screen.
        assertNull(RestDetailFragment.fAdapter);
        v = open(main, main.findViewById(R.id.rvRestaurant), 0);
        // Reopening reloads the restaurant from the backend, so the like was stored there, not
        // just drawn.
        assertEquals(R.mipmap.ic_liked, icon(v.findViewById(R.id.imgLike)));

        v.findViewById(R.id.btnTab3).performClick();
        RecyclerView gallery = v.findViewById(R.id.rvGallery);
        View picture = row(gallery, 1);
        // Five pixels inside the second picture's corner. The tap is sent to the list as a down/up
        // pair 50 ms apart, as a finger would send it.
        float x = picture.getX() + 5, y = picture.getY() + 5;
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        await("slideshow", () -> main.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        View show = main.getSupportFragmentManager().findFragmentByTag("slideshow").getView();
        // The slideshow opens on the tapped picture, so the counter reads 2 of 3 next to that
        // picture's title.
        assertEquals(Arrays.asList("2 از 3", "حیاط"), Arrays.asList(text(show, R.id.txtCount), text(show, R.id.txtTitle)));
    }

    /** Restaurant 8 (no report, no menu), found by a text search, opens on its empty comments. */
    @Test
    public void noReportNoMenuOpensComments() {
        MainActivity main = openMain();
        ((EditText) main.findViewById(R.id.edtSearch)).setText("دریای پارس");
        main.findViewById(R.id.btnSearch).performClick();
        // The search replaces home in the main container with a results list.
        await("results", () -> top(main) instanceof RestaurantFragment && top(main).getView() != null);
        View v = open(main, top(main).getView().findViewById(R.id.rvRestaurant), 0);
        assertEquals("دریای پارس", text(v, R.id.txtTitle));
        // Having neither report nor menu, the restaurant opens on the comments tab, and the first
        // two tab buttons are disabled.
        assertEquals(View.VISIBLE, v.findViewById(R.id.viewTab4).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.viewTab1).getVisibility());
        assertFalse(v.findViewById(R.id.btnTab1).isEnabled() || v.findViewById(R.id.btnTab2).isEnabled());
        // The empty view appears only after the comment request returns no rows.
        await("no comments", () -> v.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
    }

    /** A food liked in the menu is in the profile's favourites; unliking and liking there, opening its restaurant; a failed like turns back. */
    @Test
    public void likedFoodInProfile() {
        MainActivity main = openMain();
        View v = open(main, main.findViewById(R.id.rvRestaurant), 0);
        v.findViewById(R.id.btnTab2).performClick();
        // Row 1 of the first menu type is the food later found in the profile.
        ImageView heart = row(v.findViewById(R.id.rvFood), 1).findViewById(R.id.btnFav);
        // Pointing the app at a dead port before the tap makes this like request fail.
        unreachable();
        heart.performClick();
        await("refused", () -> toasted("خطا در ارتباط با سرور! لطفا دوباره تلاش کنید."));
        // After the failure the heart is back to not liked.
        assertEquals(R.mipmap.ic_like, icon(heart));
        reachable();
        // Waits for the logged reply rather than the icon, so the next check sees the state after
        // the server answered.
        tapForReply(heart);
        assertEquals(R.mipmap.ic_liked, icon(heart));

        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        // The second bottom-navigation item opens the profile.
        await("profile", () -> top(main) instanceof ProfileFragment && top(main).getView() != null);
        RecyclerView favs = top(main).getView().findViewById(R.id.rvFavFood);
        View food = row(favs, 0);
        // Only the food liked above is a favourite, since the failed like was not stored.
        assertEquals(1, favs.getAdapter().getItemCount());
        assertTrue(texts(food).contains("جوجه کباب"));
        ImageView favHeart = food.findViewById(R.id.btnFav);
        assertEquals(R.mipmap.ic_liked, icon(favHeart));
        // Each tap in the profile is a server round trip: the first unlikes the food, the second
        // likes it again.
        tapForReply(favHeart);
        assertEquals(R.mipmap.ic_like, icon(favHeart));
        tapForReply(favHeart);
        assertEquals(R.mipmap.ic_liked, icon(favHeart));

        food.performClick();
        // Tapping the favourite row opens the restaurant itself, so open is given no list to tap.
        v = open(main, null, 0);
        assertEquals("رستوران سنتی گلستان", text(v, R.id.txtTitle));
        v.findViewById(R.id.btnTab2).performClick();
        // The like made in the profile is seen again from the restaurant's menu.
        assertEquals(R.mipmap.ic_liked, icon(row(v.findViewById(R.id.rvFood), 1).findViewById(R.id.btnFav)));
    }

    /** Rate and text are each required; a sent comment heads the restaurant's comments. */
    @Test
    public void addComment() {
        MainActivity main = openMain();
        View v = open(main, main.findViewById(R.id.rvRestaurant), 0);
        v.findViewById(R.id.btnTab4).performClick();
        v.findViewById(R.id.btnAddComment).performClick();
        // The add-comment form is a separate activity, found through the start intent recorded on
        // the main activity.
        AddCommentActivity add = next(main, AddCommentActivity.class);
        EditText edt = add.findViewById(R.id.edtComment);
        edt.setText("خیلی خوب بود");
        add.findViewById(R.id.btnSubmit).performClick();
        // The rate is checked before the text: text without a rate gives the rate message.
        assertEquals("امتیاز خود را انتخاب کنید", lastToast());
        edt.setText("");
        add.findViewById(R.id.viewRate3).performClick();
        add.findViewById(R.id.btnSubmit).performClick();
        // A rate with empty text gives the text message.
        assertEquals("نظر خور را وارد کنید", lastToast());
        edt.setText("خیلی خوب بود");
        add.findViewById(R.id.btnSubmit).performClick();
        // The form finishes itself only after a successful send.
        await("sent", add::isFinishing);

        main.onBackPressed();
        v = open(main, main.findViewById(R.id.rvRestaurant), 0);
        v.findViewById(R.id.btnTab4).performClick();
        List<String> first = texts(row(v.findViewById(R.id.rvComments), 0));
        // The new comment is row 0, showing the signed-in user's name, the text and the label for
        // the chosen rate.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("مریم", "خیلی خوب بود", "عالی")));
    }

    /** Taps row i of the list (none: the tap was made) and waits for the restaurant it opens. */
    private static View open(MainActivity main, RecyclerView list, int i) {
        // A null list means the caller has already made the tap.
        if (list != null) row(list, i).performClick();
        // The fragment, its view, and a loading view gone are all required, so callers get a
        // filled screen.
        await("detail", () -> top(main) instanceof RestDetailFragment && top(main).getView() != null
                && top(main).getView().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        return top(main).getView();
    }

    private static Fragment top(MainActivity main) {
        // The main container holds whichever screen is current.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    private static View row(RecyclerView list, int i) {
        // A row exists only once the list has data and has been laid out, so this polls while the
        // looper runs.
        await("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // The Robolectric shadow reports the resource the drawable was made from. That only works
        // for drawables created from a resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The Page of every comment request sent. */
    private static List<String> commentPages() {
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(G.TAG))
            if (item.msg.contains("Page=")) pages.add(item.msg.replaceAll(".*Page=(\\d+).*", "$1"));
        return pages;
    }

    /** Taps a like button and waits for the reply the app logs. */
    private static void tapForReply(View button) {
        // The count is taken before the tap, so the wait ends on the first reply logged after it.
        int before = ShadowLog.getLogsForTag("Api Result").size();
        button.performClick();
        await("reply", () -> ShadowLog.getLogsForTag("Api Result").size() > before);
    }
}
