package com.dordelin.mrtaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.SplashActivity;
import com.dordelin.mrtaster.app.Filter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;
import com.dordelin.mrtaster.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {

    protected Backend backend;
    /** The main screen opened by openMain. */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty(G.BACKEND_PROPERTY, backend.url());
        Filter.selectedCityId = Filter.selectedRegionId = Filter.selectedTypeId = Filter.priceLevel = -1;
        Filter.search = Filter.ismraccepted = Filter.popular = Filter.like = Filter.top = Filter.discount = "";
        Filter.special = Filter.club = Filter.recommended = Filter.jsonCity = Filter.jsonRegion = Filter.jsonType = "";
        Filter.group = new ArrayList<>();
        Filter.food = new ArrayList<>();
        Filter.isNear = Filter.refreshFilter = false;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Points the app at a loopback port where nothing listens; reachable() points it back. */
    public void unreachable() {
        Backend closed = Backend.start();
        System.setProperty(G.BACKEND_PROPERTY, closed.url());
        closed.stop();
    }

    public void reachable() {
        System.setProperty(G.BACKEND_PROPERTY, backend.url());
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds; fails after 10 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Moves the fake clock, running delayed work (splash delays, countdowns, GPS polls). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity to start one of the given type (other intents, e.g. Play services', are passed over). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** Like next, but keeps the controller so the test can move the activity through pause and resume. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        await(type.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
                started[0] = i;
            return started[0] != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** A session for a user the backend knows, stored as LoginActivity stores it. */
    public String signIn(String mobile, String name) {
        String token = backend.login(mobile, name);
        G.editor.putBoolean("isLogin", true).putString("userToken", token).putString("userName", name)
                .putString("userMobile", mobile).commit();
        User.isLogin = true;
        User.token = token;
        User.name = name;
        User.mobile = mobile;
        return token;
    }

    /** Starts the app from its launcher with a session, as a returning user would, and waits for home. */
    public MainActivity openMain() {
        signIn("09121234567", "مریم");
        mainController = started(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        MainActivity main = mainController.get();
        await("home", () -> main.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE);
        return main;
    }

    /** The last code the backend sent to the destination. */
    public String codeSentTo(String destination) {
        String code = null;
        for (String message : new ArrayList<>(backend.outbox)) {
            Matcher m = Pattern.compile("\\d{6}").matcher(message.substring(message.indexOf(':') + 1));
            if (message.startsWith(destination) && m.find()) code = m.group();
        }
        return code;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a toast with this text was shown during the test. */
    public static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The texts a user sees in the view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
