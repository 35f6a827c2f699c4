/*
 * Drives the log-in flow end to end under Robolectric: each test starts SplashActivity, follows it
 * to LoginActivity, then types into fields and taps views by id. Along the way it checks toasts,
 * the backend's outbox of sent codes and the saved preferences. The first test takes a new user
 * through input checks, the resend countdown, the rules screen, a wrong code and a code read from
 * an SMS consent result, then on to MainActivity. The second registers the user beforehand and
 * takes the foreign e-mail path. launch() must run first, because tap, type and awaitCodePanel all
 * read the login field it sets.
 */
package com.dordelin.mrtaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dordelin.mrtaster.activity.LoginActivity;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.SplashActivity;
import com.dordelin.mrtaster.activity.more.RulesActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppRunner {

    private static final String MOBILE = "09125550000";

    /**
     * Set only by launch(); until then the helpers below throw NullPointerException.
     */
    private LoginActivity login;

    private LoginActivity launch() {
        // With no saved session the splash is expected to hand on to LoginActivity; next returns
        // that activity, which is also kept in login.
        return login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void awaitCodePanel() {
        await("code panel", () -> login.findViewById(R.id.viewOtp).getVisibility() == View.VISIBLE);
    }

    /** A new user: number, countdown and resend, rules, name and consent, wrong code, code by SMS, session kept. */
    @Test
    public void newUserLogsInAndStaysSignedIn() {
        launch();
        // An empty mobile field must stop at a toast, and the empty outbox proves no code request
        // was sent.
        tap(R.id.btnSubmit1);
        assertEquals("شماره موبایل خود را وارد کنید", lastToast());
        assertTrue(backend.outbox.isEmpty());
        type(R.id.edtMobile, MOBILE);
        tap(R.id.btnSubmit1);
        // The code request completes asynchronously, so the test waits for the OTP panel instead
        // of asserting right after the tap.
        awaitCodePanel();
        ProgressBar progress = login.findViewById(R.id.progress);
        int start = progress.getProgress();
        // The countdown bar gains one step per second, so 5000 ms later it has moved on by exactly
        // 5.
        later(5000);
        assertEquals(start + 5, progress.getProgress());
        assertFalse(login.findViewById(R.id.btnSendAgain).isEnabled());
        // A further 100 s (105 s in all) runs the countdown out, which enables resend.
        later(100_000);
        assertTrue(login.findViewById(R.id.btnSendAgain).isEnabled());
        // The first code is kept so the test can show later that it is refused once a newer code
        // has been sent.
        String first = codeSentTo(MOBILE);
        tap(R.id.btnSendAgain);
        // A resend must add a second message and restart the bar, which then reads below 101
        // again.
        await("second code", () -> backend.outbox.size() == 2 && progress.getProgress() < 101);
        assertFalse(login.findViewById(R.id.btnSendAgain).isEnabled());

        tap(R.id.txtRules);
        RulesActivity rules = next(login, RulesActivity.class);
        assertTrue(texts(rules.getWindow().getDecorView()).contains(rules.getString(R.string.rules_text)));

        type(R.id.edtCode, codeSentTo(MOBILE));
        tap(R.id.btnSubmit2);
        // With a code but no name and no consent, both messages are raised: the name one is
        // somewhere in the toast history and the consent one comes last.
        assertTrue(toasted("نام و نام خانوادگی خود را وارد کنید"));
        assertEquals("لطفا با قوانین و مقررات موافقت کنید", lastToast());
        type(R.id.edtName, "سارا");
        tap(R.id.btnSubmit2);
        assertEquals("لطفا با قوانین و مقررات موافقت کنید", lastToast());
        tap(R.id.checkBox);
        // Consent is now given, so the only thing left to fail is the superseded first code, which
        // the server must reject.
        type(R.id.edtCode, first);
        tap(R.id.btnSubmit2);
        await("wrong code", () -> toasted("کد وارد شده صحیح نیست"));

        // Any Intent works here as the consent intent; the activity must start it for a result so
        // that receiveResult below can answer that same intent.
        Intent consent = new Intent("sms.consent");
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        // later(0) lets the broadcast be delivered, and the consent intent be started, before the
        // result is injected.
        later(0);
        // The SMS text wraps the code in words; the next assertion requires the activity to pull
        // out just the code.
        shadowOf(login).receiveResult(consent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "کد شما " + codeSentTo(MOBILE) + " است"));
        assertEquals(codeSentTo(MOBILE), ((EditText) login.findViewById(R.id.edtCode)).getText().toString());
        tap(R.id.btnSubmit2);
        next(login, MainActivity.class);

        // The session is stored in preferences, so a fresh splash goes straight to MainActivity,
        // and one device is recorded for the number.
        assertTrue(G.preferences.getBoolean("isLogin", false));
        assertEquals(User.token, G.preferences.getString("userToken", ""));
        assertEquals("سارا", G.preferences.getString("userName", ""));
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        assertEquals(1, backend.deviceCount(MOBILE));
    }

    /** A returning user abroad: the code goes to the e-mail, no name or rules, the code alone signs in. */
    @Test
    public void returningForeignUserGetsCodeByEmail() {
        // The user exists beforehand, so the server treats the number as returning and asks for
        // neither a name nor the rules.
        backend.login(MOBILE, "سارا");
        launch();
        tap(R.id.swcForeign);
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtEmail).getVisibility());
        type(R.id.edtMobile, MOBILE);
        tap(R.id.btnSubmit1);
        // With the foreign switch on, a mobile number alone is not enough and the e-mail prompt is
        // shown.
        assertEquals("پست الکترونیک خود را وارد کنید", lastToast());
        type(R.id.edtEmail, "sara@mail.example");
        tap(R.id.btnSubmit1);
        awaitCodePanel();
        // Nothing is recorded under the mobile number; the code goes only to the e-mail address,
        // which the next step reads it from.
        assertNull(codeSentTo(MOBILE));
        assertEquals(View.GONE, login.findViewById(R.id.edtName).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.viewRules).getVisibility());
        type(R.id.edtCode, codeSentTo("sara@mail.example"));
        tap(R.id.btnSubmit2);
        next(login, MainActivity.class);
        assertEquals("سارا", User.name);
    }
}
