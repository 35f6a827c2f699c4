/*
 * Runs the launch path as one test and prints what each screen shows. It prints the backend URL,
 * then SplashActivity, then LoginActivity before and after filling in the number, code, name and
 * consent. Last it prints MainActivity once its loading view is hidden. Consent is set with
 * setChecked rather than by a click.
 */
package com.dordelin.mrtaster;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dordelin.mrtaster.activity.LoginActivity;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): runs the app from its launcher under Robolectric against the backend stand-in,
 * as a new user would, and prints what each screen shows. Run with `mvn -q test -Dtest=StartApp`.
 */
public class StartApp extends AppRunner {

    @Test
    public void start() {
        System.out.println("backend stand-in at " + backend.url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);

        LoginActivity login = next(splash, LoginActivity.class);
        show(login);
        ((EditText) login.findViewById(R.id.edtMobile)).setText("09120000000");
        login.findViewById(R.id.btnSubmit1).performClick();
        await("the code panel", () -> login.findViewById(R.id.viewOtp).getVisibility() == View.VISIBLE);
        // Printing the outbox puts the sent code in the output.
        System.out.println("outbox: " + backend.outbox);
        ((EditText) login.findViewById(R.id.edtCode)).setText(codeSentTo("09120000000"));
        ((EditText) login.findViewById(R.id.edtName)).setText("کاربر نمونه");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        show(login);
        login.findViewById(R.id.btnSubmit2).performClick();

        MainActivity main = next(login, MainActivity.class);
        // Waits until the home screen's loading view is hidden, so that the printed texts show its
        // content.
        await("the home screen", () -> main.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE);
        show(main);
    }

    private static void show(Activity activity) {
        System.out.println("\n== " + activity.getClass().getSimpleName() + " ==");
        // Prints every text under the window's decor view, indented.
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
