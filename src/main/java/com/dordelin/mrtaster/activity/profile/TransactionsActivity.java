/*
 * Shows the transactions screen. onCreate inflates the layout, initItems sets up the toolbar and
 * looks up the views, and checkConnection then warns when the device is offline. No list is loaded
 * here: a delayed task hides the progress bar and shows the empty view after 1.5 seconds.
 * checkConnection uses coordinatorLayout, so initItems must assign it first.
 */
package com.dordelin.mrtaster.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.service.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TransactionsActivity extends AppCompatActivity {
    CoordinatorLayout coordinatorLayout;
    ProgressBar progressBar;
    View viewEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        initItems();
        checkConnection();
    }

    private void initItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; in that case the up button, the title and the
        // toolbar font are all skipped.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("تراکنش های من");
            G.toolbarFont(toolbar);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progressBar=findViewById(R.id.progressBar);
        viewEmpty = findViewById(R.id.viewEmpty);
        // A Handler made with no arguments binds to the calling thread's looper, which is the main
        // one inside onCreate, so run may touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewEmpty.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that views this activity inflates pass through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {
        // When offline, an indefinite snackbar appears, and its action calls this method again.
        // Clicking the action dismisses the snackbar, so a check that is still offline shows a
        // fresh one, and a check that is online shows nothing.
        if (!ConnectivityReceiver.isConnected()) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkConnection();
                        }
                    });
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
