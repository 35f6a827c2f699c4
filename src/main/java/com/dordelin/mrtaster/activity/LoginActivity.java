/*
 * Runs a two-step one-time-code login screen. The first step validates a mobile number, and an
 * email when the foreign switch is on, then posts them to the login endpoint. The second step
 * posts the received code, plus a name for new users, to the token endpoint. The fields mobile,
 * email, code and name are filled by the validate methods and read later by the request bodies.
 * newUser, set from the first response, decides whether the name field and rules checkbox are
 * shown and required. A hint picker may prefill the number and the SMS user-consent flow may
 * prefill the code, and on success the token and profile go to the User statics and preferences
 * before MainActivity starts.
 */
package com.dordelin.mrtaster.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.more.RulesActivity;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;
import com.dordelin.mrtaster.service.ConnectivityReceiver;
import com.dordelin.mrtaster.service.SmsBroadcastReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements the three GoogleApiClient callbacks with empty bodies; the login work itself runs
 * through Volley requests queued on G.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = LoginActivity.class.getSimpleName();

    EditText edtMobile, edtCode, edtName;
    Button btnSubmit1, btnSubmit2, btnSendAgain;
    /**
     * Request code for the phone-number hint picker started in initItems; onActivityResult matches
     * it to read the chosen credential.
     */
    private static final int PHONE_NUMBER_RC = 1000;

    /**
     * Copied from the inputs by validateForm1 and validateForm2 and read later by the request
     * bodies, so a resend reuses the last validated mobile and email.
     */
    String mobile, code, name, email;
    /**
     * Set from Is_NewUser by each successful send response; it is false until then, so the first
     * screen hides the name field and rules.
     */
    boolean newUser;

    ProgressBar progressBar1, progressBar2, progress;
    View viewOtp, viewSendOtp, viewRules;
    CoordinatorLayout coordinatorLayout;
    CheckBox checkBox;
    TextView txtRules, txtRules2, txtCodeDesc;

    Switch swcForeign;
    EditText edtEmail;

    GoogleApiClient googleApiClient;
    /**
     * Tick counter for the resend countdown; it is reset to 0 before each updateProgress chain
     * starts.
     */
    int progressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initItems();
    }

    /**
     * Binds views and listeners, shows the number step, then launches the phone-number hint picker
     * and starts SMS user consent.
     */
    private void initItems() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        viewOtp = findViewById(R.id.viewOtp);
        viewSendOtp = findViewById(R.id.viewSendOtp);

        edtMobile = findViewById(R.id.edtMobile);
        edtCode = findViewById(R.id.edtCode);
        edtName = findViewById(R.id.edtName);

        btnSubmit1 = findViewById(R.id.btnSubmit1);
        btnSubmit2 = findViewById(R.id.btnSubmit2);
        btnSendAgain = findViewById(R.id.btnSendAgain);

        progressBar1 = findViewById(R.id.progressBar1);
        progressBar2 = findViewById(R.id.progressBar2);
        viewRules = findViewById(R.id.viewRules);
        progress = findViewById(R.id.progress);
        checkBox = findViewById(R.id.checkBox);
        txtRules = findViewById(R.id.txtRules);
        txtRules2 = findViewById(R.id.txtRules2);

        swcForeign = findViewById(R.id.swcForeign);
        edtEmail = findViewById(R.id.edtEmail);
        txtCodeDesc = findViewById(R.id.txtCodeDesc);

        btnSubmit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnection();
            }
        });
        btnSubmit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm2();
            }
        });
        btnSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOtp(2);
            }
        });

        // newUser is still false here, so the name field and rules view start hidden.
        activeView(1);

        txtRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(G.context, RulesActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            }
        });
        txtRules2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(G.context, RulesActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            }
        });
        // Toggles the email field and the text saying where the code was sent; validateForm1
        // demands an email only while this switch is on, and getBody sends its state as
        // InExternalCountry.
        swcForeign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    edtEmail.setVisibility(View.VISIBLE);
                    txtCodeDesc.setText("کد تایید به پست الکترونیک شما ارسال شد");
                } else {
                    edtEmail.setVisibility(View.GONE);
                    txtCodeDesc.setText("کد تایید به شماره همراه شما ارسال شد");
                }
            }
        });

        // The client is used here only to build the hint picker intent; the picked number arrives
        // in onActivityResult under PHONE_NUMBER_RC.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
        try {
            // If the sender cannot start, the error is logged and the user types the number by
            // hand.
            startIntentSenderForResult(intent.getIntentSender(), PHONE_NUMBER_RC, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Could not start hint picker Intent", e);
        }
        // Consent is requested once at creation; the matching SMS arrives through the receiver
        // registered in onStart.
        startSmsUserConsent();
    }

    /**
     * Posts a tick every 1000 ms on a Handler bound to this thread. Each tick raises progressTime
     * by one while it is at most 100, then schedules the next tick. Starting from 0, tick 101 sets
     * it to 101, so tick 102, about 102 seconds in, takes the else branch and enables resend.
     */
    private void updateProgress() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (progressTime <= 100) {
                    progressTime++;
                    progress.setProgress(progressTime);
                    updateProgress();
                } else btnSendAgain.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * mode 1 shows the number step; every other value shows the code step.
     */
    private void activeView(int mode) {
        Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        Animation animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        Animation animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        // The true flag makes each set apply its interpolator to its children; s slides up while
        // fading in and is the set both modes start.
        AnimationSet s = new AnimationSet(true);
        s.setInterpolator(new AccelerateInterpolator());
        s.addAnimation(animSlideUp);
        s.addAnimation(animFadeIn);

        AnimationSet s2 = new AnimationSet(true);
        s2.setInterpolator(new AccelerateInterpolator());
        s2.addAnimation(animSlideDown);
        s2.addAnimation(animFadeOut);

        if (mode == 1) {
            viewSendOtp.setVisibility(View.VISIBLE);
            viewSendOtp.startAnimation(s);
            viewOtp.setVisibility(View.GONE);
        } else {
            viewOtp.setVisibility(View.VISIBLE);
            viewOtp.startAnimation(s);
            viewSendOtp.setVisibility(View.GONE);
            // Entering the code step restarts the resend countdown from zero.
            progressTime = 0;
            updateProgress();
        }

        // Runs after either mode, so the name and rules controls always follow the current newUser
        // value.
        if (newUser) {
            edtName.setVisibility(View.VISIBLE);
            viewRules.setVisibility(View.VISIBLE);
        } else {
            edtName.setVisibility(View.GONE);
            viewRules.setVisibility(View.GONE);
        }
    }

    /**
     * Each check runs and each failure shows its own toast; sendOtp(1) runs only if none failed.
     */
    private void validateForm1() {
        mobile = edtMobile.getText().toString();
        email = edtEmail.getText().toString();
        boolean cancel = false;

        if (mobile.isEmpty()) {
            cancel = true;
            G.vToast("شماره موبایل خود را وارد کنید");
        }
        if (swcForeign.isChecked() && email.isEmpty()) {
            cancel = true;
            G.vToast("پست الکترونیک خود را وارد کنید");
        }
        if (!cancel) sendOtp(1);
    }

    /**
     * Name and rules acceptance are required only for a new user, while the code is always
     * required; every failing check toasts, and loginOtp runs only when none failed.
     */
    private void validateForm2() {
        code = edtCode.getText().toString();
        name = edtName.getText().toString();
        boolean cancel = false;

        if (newUser && name.isEmpty()) {
            cancel = true;
            G.vToast("نام و نام خانوادگی خود را وارد کنید");
        }
        if (code.isEmpty()) {
            cancel = true;
            G.vToast("کد تایید را وارد کنید");
        }

        if (newUser && !checkBox.isChecked()) {
            cancel = true;
            G.vToast("لطفا با قوانین و مقررات موافقت کنید");
        }
        if (!cancel) loginOtp();
    }

    /**
     * Swaps the first submit button for its spinner, so the button cannot be pressed again while a
     * send is pending.
     */
    private void showProgress1(final boolean show) {
        if (show) {
            progressBar1.setVisibility(View.VISIBLE);
            btnSubmit1.setVisibility(View.GONE);
        } else {
            progressBar1.setVisibility(View.GONE);
            btnSubmit1.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress2(final boolean show) {
        if (show) {
            progressBar2.setVisibility(View.VISIBLE);
            btnSubmit2.setVisibility(View.GONE);
        } else {
            progressBar2.setVisibility(View.GONE);
            btnSubmit2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mode 1 comes from the first submit and moves to the code step. mode 2 comes from the resend
     * button, stays on the code step, disables resend and restarts the countdown.
     */
    private void sendOtp(final int mode) {
        showProgress1(true);
        // Hides the soft keyboard from whichever view holds focus; both null checks guard the
        // call.
        View view = LoginActivity.this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/api/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Data:", response);
                // The spinner is hidden before parsing, so a malformed body only logs and leaves
                // the form usable.
                showProgress1(false);
                try {
                    JSONObject data = new JSONObject(response);
                    String result = data.getString("Result");
                    // Only a Result of Ok reads Response; any other value shows the server's
                    // Message.
                    if (result.equals("Ok")) {
                        JSONObject object = data.getJSONObject("Response");
                        newUser = object.getBoolean("Is_NewUser");
                        if (mode == 1) activeView(2);
                        else {
                            viewOtp.setVisibility(View.VISIBLE);
                            viewSendOtp.setVisibility(View.GONE);
                            progressTime = 0;
                            btnSendAgain.setEnabled(false);
                            updateProgress();
                        }
                    } else
                        G.vToast(data.getString("Message"));
                } catch (Exception e) {
                    Log.e("JSON", "There was an error parsing the JSON", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error:", "Error: " + error.getMessage());
                Toast.makeText(G.context, "خطا در ارتباط با سرور! لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                showProgress1(false);
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("UserName", mobile);
                    jsonObject.put("InExternalCountry", swcForeign.isChecked());
                    jsonObject.put("Email", email);
                    jsonObject.put("ApplicationType", "android");
                    return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // A 20000 ms timeout with 0 retries, so a slow server produces one error callback rather
        // than repeated sends.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        G.getInstance().addToRequestQueue(request, "Login User");
    }

    /**
     * Exchanges the code for an access token with a form-encoded password grant whose fields come
     * from getParams.
     */
    private void loginOtp() {
        showProgress2(true);
        View view = LoginActivity.this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/api/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgress2(false);
                try {
                    JSONObject data = new JSONObject(response);
                    String error = data.getString("error");
                    // Success is signalled by an error field equal to OK; any other value is shown
                    // as a toast.
                    if (error.equals("OK")) {
                        // Fills the in-memory User statics first, then persists the same values
                        // through G.editor under fixed keys.
                        User.token = data.getString("access_token");
                        User.name = data.getString("Name");
                        User.mobile = data.getString("userName");
                        User.avatar = data.getString("Picture");
                        User.isLogin = true;

                        G.editor.putString("userToken", User.token);
                        G.editor.putString("userName", User.name);
                        G.editor.putString("userMobile", User.mobile);
                        G.editor.putString("userAvatar", User.avatar);
                        G.editor.putBoolean("isLogin", User.isLogin);

                        G.editor.apply();
                        G.editor.commit();
                        finish();
                        // The login screen is closed and MainActivity takes over.
                        Intent i = new Intent(G.context, MainActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(G.context, error, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("JSON", "There was an error parsing the JSON", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error:", "Error: " + error.getMessage());
                Toast.makeText(G.context, "خطا در ارتباط با سرور! لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                showProgress2(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                String errorString = "";
                try {
                    errorString = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                    Log.e("KL", "ERROR_RESPONSE = " + errorString);
                    G.vToast("کد وارد شده صحیح نیست");
                } catch (Exception e) {
                    // no response body available
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Map<String, String> getParams() {
                @SuppressWarnings("UnnecessaryLocalVariable") Map<String, String> params = new HashMap<>();
                params.put("Name", name);
                params.put("Email", email);
                params.put("username", mobile);
                params.put("smsCode", code);
                params.put("grant_type", "password");
                params.put("FirebaseToken", "");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        G.getInstance().addToRequestQueue(request, "Login User");
    }

    /**
     * Checks connectivity before validation; while offline, the indefinite Snackbar's action
     * reruns this check, so validation waits for a connection.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) validateForm1();
        else {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * Shows an indefinite message whose action revalidates the number form and, if valid, sends
     * again.
     */
    private void actionSendOtpError(String message) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        validateForm1();
                    }
                });
        snackbar.show();
    }

    /**
     * Shows an indefinite message whose action revalidates the code form and, if valid, logs in
     * again.
     */
    private void actionLoginOtpError(String message) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        validateForm2();
                    }
                });
        snackbar.show();
    }

    /**
     * The home button acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Connection events need no handling here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHONE_NUMBER_RC && resultCode == RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            // Every occurrence of +98 becomes 0, so a hint of +98 followed by ten digits becomes 0
            // followed by the same ten digits.
            String phoneNumber = credential.getId().replace("+98", "0");
            edtMobile.setText(phoneNumber);
        }
        // A cancelled consent or null data leaves the code field untouched.
        if (requestCode == REQ_USER_CONSENT) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                getOtpFromMessage(message);
            }
        }
    }

    /**
     * Takes the first run of six digits; the empty alternative adds nothing, so group 0 is just
     * those digits. For a message containing 123456 the field gets 123456, and for 12345678 it
     * gets 123456.
     */
    private void getOtpFromMessage(String message) {
        Pattern otpPattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = otpPattern.matcher(message);
        if (matcher.find()) {
            edtCode.setText(matcher.group(0));
        }
    }

    /**
     * Request code for the consent intent; it differs from PHONE_NUMBER_RC, so onActivityResult
     * can tell the two results apart.
     */
    private static final int REQ_USER_CONSENT = 200;

    /**
     * A null sender lets a message from any sender trigger the consent prompt; success and failure
     * need no action because the broadcast drives the next step.
     */
    private void startSmsUserConsent() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        client.startSmsUserConsent(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }

    SmsBroadcastReceiver smsBroadcastReceiver;

    /**
     * A fresh receiver is created each time onStart runs, and its onSuccess launches the consent
     * intent so the user can approve sharing the message.
     */
    private void registerBroadcastReceiver() {
        smsBroadcastReceiver = new SmsBroadcastReceiver();
        smsBroadcastReceiver.smsBroadcastReceiverListener = new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, REQ_USER_CONSENT);
            }

            @Override
            public void onFailure() {
            }
        };
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsBroadcastReceiver, intentFilter);
    }

    /**
     * Registering here and unregistering in onStop pairs each removal with a registration;
     * unregistering a receiver that was never registered throws.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(smsBroadcastReceiver);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
