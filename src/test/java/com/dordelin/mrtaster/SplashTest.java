/*
 * Tests the decisions SplashActivity makes at start-up: open MainActivity and register the device
 * when there is a session, go to log-in when there is none or the token is unknown, and offer a
 * retry snackbar when offline or when device registration fails. Device registration is checked
 * through backend.deviceCount. withText is static so that other test classes can find buttons by
 * their label.
 */
package com.dordelin.mrtaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dordelin.mrtaster.activity.LoginActivity;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.SplashActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppRunner {

    @Test
    public void sessionRegistersDeviceAndOpensMain() {
        openMain();
        // openMain records exactly one device for the signed-in number.
        assertEquals(1, backend.deviceCount("09121234567"));
    }

    /** No session, or a token the backend doesn't know, leads to log-in. */
    @Test
    public void newInstallOrUnknownTokenOpensLogin() {
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        // The stale token is set both in preferences and in User, so the splash sees a session the
        // backend does not know. After it opens log-in, both User fields have been cleared.
        G.editor.putBoolean("isLogin", true).putString("userToken", "stale").commit();
        User.isLogin = true;
        User.token = "stale";
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        assertFalse(User.isLogin);
        assertEquals("", User.token);
    }

    /** Offline: a snackbar whose "تلاش مجدد" checks again; once online it goes on to MainActivity. */
    @Test
    public void offlineShowsRetryThatProceedsOnceOnline() {
        signIn("09121234567", "مریم");
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = splash.findViewById(R.id.coordinatorLayout);
        await("snackbar", () -> texts(root).contains("تلاش مجدد"));
        // Three seconds pass without a registration, so nothing is retried until the button is
        // tapped.
        later(3000);
        assertEquals(0, backend.deviceCount("09121234567"));
        shadowOf(cm).setActiveNetworkInfo(online);
        withText(root, "تلاش مجدد").performClick();
        next(splash, MainActivity.class);
        assertEquals(1, backend.deviceCount("09121234567"));
    }

    /** A failed device registration says so; its "تلاش مجدد" checks again and goes on to MainActivity. */
    @Test
    public void failedDeviceRegistrationOffersRetry() {
        signIn("09121234567", "مریم");
        // The one-element array lets the listener lambda change the flag. The server is made
        // unreachable only when the first SetUserDevice request is queued, so that request alone
        // fails.
        boolean[] refused = {false};
        G.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("SetUserDevice") && !refused[0]) {
                refused[0] = true;
                unreachable();
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = splash.findViewById(R.id.coordinatorLayout);
        await("snackbar", () -> texts(root).contains("خطا در برقراری ارتباط با سرور!"));
        reachable();
        // The retry, once reachable again, goes on to MainActivity and registers the device once.
        withText(root, "تلاش مجدد").performClick();
        next(splash, MainActivity.class);
        assertEquals(1, backend.deviceCount("09121234567"));
    }

    /**
     * Searches depth-first for a TextView whose text matches exactly, and returns the first one
     * found or null.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
