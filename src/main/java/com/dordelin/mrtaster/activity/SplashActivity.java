/*
 * Shows an animated intro while deciding where the app starts. If the network is up, it sends a
 * GET with G's headers. A Result of "Ok" records the login and registers the device with a POST,
 * which leads to MainActivity after 500 ms; any other Result leads to LoginActivity after 1500 ms.
 * Failures of the first request are retried up to five times before an indefinite snackbar
 * appears, and its retry action restarts the whole check through checkConnection. While in front,
 * the activity is also G's connectivity listener and shows that snackbar when the connection
 * drops.
 */
package com.dordelin.mrtaster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.app.User;
import com.dordelin.mrtaster.helper.Logger;
import com.dordelin.mrtaster.service.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    
    CoordinatorLayout coordinatorLayout;
    WebView webView;
    

    @Override
    protected void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_splash);



        initItems();
        checkConnection();
    }


    private void initItems()
    {
        coordinatorLayout = findViewById (R.id.coordinatorLayout);
        
        
        webView = findViewById (R.id.webView);
        webView.getSettings().setJavaScriptEnabled (true);
        
        // The page's only content is the intro.gif asset, drawn as a centred background scaled to
        // cover the view.
        webView.loadDataWithBaseURL ("","<html><head><style type='text/css'>body {background:url('file:///android_asset/intro.gif') center center no-repeat;background-size:cover}</style></head><body></body></html>", "text/html", "UTF-8", "");

    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so the current instance is the listener whenever it is in
        // front.
        G.getInstance().setConnectivityListener(this);
    }
    
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged (hasFocus);
        // Reapplied on each focus gain because, with the non-sticky immersive flag, the bars
        // reappear after a swipe and stay until the flags are set again.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI()
    {
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        
        getWindow().getDecorView().setSystemUiVisibility (flags);
    }

    @Override
    public void onNetworkConnectionChanged (boolean isConnected)
    {
        // Only a drop is reported; regaining the connection restarts nothing by itself, only the
        // snackbar's action does.
        if (!isConnected)
            showSnakebar ("خطا در اتصال به اینترنت!");
    }

    
    private void checkConnection()
    {
        if (ConnectivityReceiver.isConnected())
            initializeApp();
        else showSnakebar ("خطا در اتصال به اینترنت!");
    }


    private void showSnakebar (String message)
    {
        // LENGTH_INDEFINITE keeps the message on screen until its action is used. The action runs
        // checkConnection, which can show a fresh snackbar.
        Snackbar.make (coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
            .setAction ("تلاش مجدد", new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    checkConnection();
                }
            }).show();
    }
    private void goToMainActivity()
    {
        new Handler().postDelayed (new Runnable () {
            public void run ()
            {
                Intent goToMain = new Intent (G.context,MainActivity.class);
                startActivity (goToMain);
                // Finishing removes the splash, so back from the next screen does not return to
                // it.
                finish();
            }
        }, 500);
    }
    private void goToLoginActivity()
    {
        new Handler().postDelayed (new Runnable () {
            public void run ()
            {                
                Intent goToLogin = new Intent (G.context,LoginActivity.class);
                goToLogin.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity (goToLogin);
                finish();

            }
        }, 1500);
    }



    /**
     * Counts retries of initializeApp. It is never reset, so after the fifth retry any later
     * failure, including one after the snackbar's action, shows the message at once.
     */
    int refresh = 0;
    // Checks the stored session with the server, retrying up to 5 times
    private void initializeApp()
    {
        StringRequest req = new StringRequest (Request.Method.GET, "https://shop.example/api/test", new Response.Listener<String>() {
            @Override
            public void onResponse (String response) {
                Logger.dd ("TAG", response);
                try {
                    JSONObject resObj = new JSONObject (response);
                    String result = resObj.getString ("Result");

                    // Any other Result is treated as an invalid session; a missing Result key
                    // throws and takes the retry path instead.
                    if (result.equals ("Ok")) {
                        User.isLogin = true;

                        G.editor.putBoolean ("isLogin", User.isLogin);
                        G.editor.apply();
                        G.editor.commit();
                        setUserDevice();
                    } else {
                        // Only the in-memory values are cleared; the stored isLogin and token are
                        // not touched here.
                        User.isLogin = false;
                        User.token = "";
                        goToLoginActivity();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    
                    // Failures at refresh 0 to 4 each send a new request and raise the count by
                    // one, and a failure at 5 shows the message, so at most six requests go out.
                    // The increment lands before the new request can answer, since Volley delivers
                    // responses asynchronously.
                    if (refresh < 5) {
                        initializeApp();
                        refresh++;
                    }else showSnakebar ("خطا در دریافت اطلاعات!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                if (refresh < 5) {
                    initializeApp();
                    refresh++;
                }else {
                    showSnakebar("خطا در برقراری ارتباط با سرور!");
                    G.vLog ("E:" + error.toString());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Headers are built by G.createHeader from Volley's default headers.
                return G.createHeader (super.getHeaders());
            }
        };
        G.getInstance().addToRequestQueue (req, "Initialize Application");
    }


    private void setUserDevice()
    {
        // Runs only after a successful session check and is not retried; its failures show the
        // snackbar, whose action reruns the whole check.
        StringRequest req = new StringRequest (StringRequest.Method.POST, "https://shop.example/api/SetUserDevice/Android", new Response.Listener<String>() 
        {
            @Override
            public void onResponse (String response) 
            {
                Logger.dd("Device",response);
                try {
                      JSONObject resObj = new JSONObject (response);
                      // Any value of Result leads to MainActivity. A missing key, a parse error or
                      // a network error shows a message whose action checks again.
                      resObj.getString ("Result");
                      goToMainActivity();
                }catch (JSONException e) {
                    showSnakebar ("خطا در دریافت اطلاعات!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                showSnakebar ("خطا در برقراری ارتباط با سرور!");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return G.createHeader (super.getHeaders());
            }
        };
        G.getInstance().addToRequestQueue (req, "Initialize Application");

        
    }


    @Override
    protected void attachBaseContext(Context newBase) 
    {
        // Wraps the base context so ViewPump's inflation interceptors apply here too.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
