/*
 * Lets the user rate a restaurant on a three-step scale and post a text comment about it. The
 * restaurant id arrives in the launching intent. Tapping one of three rating views stores 1, 2 or
 * 3 in score and dims the other two. Submitting runs validateForm, which calls addComment only
 * when a score is picked and the text is non-empty. addComment posts the form through the shared
 * Volley queue from G and closes the screen once the server answers with a Result of Ok. A
 * connectivity check runs once at start and offers a retry Snackbar while offline.
 */
package com.dordelin.mrtaster.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.service.ConnectivityReceiver;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCommentActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    Button btnSubmit;

    View viewRate1;
    View viewRate2;
    View viewRate3;


    ProgressBar progressBar;

    EditText edtComment;

    /**
     * Restaurant id from the intent extra "Id". It is 0 when the extra is absent, and it is sent
     * to the server as it is.
     */
    int id;
    /**
     * -1 means no rating view has been tapped yet, and validateForm refuses to submit while it
     * stays -1.
     */
    int score=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        id=getIntent().getIntExtra("Id",0);

        // Views must be bound before checkConnection runs, because its Snackbar is anchored on
        // coordinatorLayout.
        initItems();

        checkConnection();
    }

    private void initItems(){
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle("ثبت نظر");
            G.toolbarFont(toolbar);
        }

        coordinatorLayout=findViewById(R.id.coordinatorLayout);

        progressBar=findViewById(R.id.progressBar);

        viewRate1=findViewById(R.id.viewRate1);
        viewRate2=findViewById(R.id.viewRate2);
        viewRate3=findViewById(R.id.viewRate3);

        edtComment=findViewById(R.id.edtComment);

        btnSubmit=findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

        // Each rating view sets score to its own value, shows itself fully opaque and sets the
        // other two to half alpha, so the one bright view always matches score. Example: tapping
        // the second view gives score 2 and alphas 0.5, 1, 0.5.
        viewRate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score=1;
                viewRate1.setAlpha(1);
                viewRate2.setAlpha(0.5f);
                viewRate3.setAlpha(0.5f);
            }
        });

        viewRate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score=2;
                viewRate2.setAlpha(1);
                viewRate1.setAlpha(0.5f);
                viewRate3.setAlpha(0.5f);
            }
        });

        viewRate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score=3;
                viewRate3.setAlpha(1);
                viewRate2.setAlpha(0.5f);
                viewRate1.setAlpha(0.5f);
            }
        });


    }

    /**
     * Both checks run even after the first fails, so an empty form with no rating shows two
     * toasts. The text is not trimmed, so a comment of only spaces counts as non-empty.
     */
    private void validateForm(){
        boolean cancel=false;
        String comment=edtComment.getText().toString();
        if(score==-1){
            G.vToast("امتیاز خود را انتخاب کنید");

            cancel=true;
        }
        if(comment.isEmpty()){
            G.vToast("نظر خور را وارد کنید");
            cancel=true;
        }

        if(!cancel){
            addComment(comment);
        }
    }

    /**
     * The button is hidden while a request is in flight so it cannot be tapped again. INVISIBLE
     * keeps its space in the layout, so the form does not shift.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.INVISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    private void addComment(final String message){
        showProgress(true);

        // Hides the keyboard from whichever view has focus; when no view has focus, nothing is
        // hidden.
        View view =this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String url="https://api-host.example/api/ResturantComments";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("Data:", "data received!");
                // Progress is hidden before parsing, so the button comes back even when the body
                // is not valid JSON.
                showProgress(false);
                try {
                    JSONObject result = new JSONObject(s);

                    // Only a Result of exactly Ok counts as success and closes the screen. Any
                    // other value shows the server's Message and leaves the form filled for
                    // another try. A missing key throws into the catch below, which only logs.
                    if (result.getString("Result").equals("Ok")) {
                        Toast.makeText(G.context,"نظر شما با موفقیت ثبت شد",Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        G.vToast(result.getString("Message"));
                    }

                } catch (Exception e) {
                    Log.e("JSON", "There was an error parsing the JSON", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("Error:", "Error: " + volleyError.getMessage());

                // On a network or HTTP failure the activity stays open with its input, so the user
                // can press submit again.
                Toast.makeText(G.context, "خطا در ارتباط با سرور! لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ResturantId", String.valueOf(id));
                params.put("Emojy",String.valueOf(score));
                params.put("Comment",message);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are passed through G.createHeader, and the map it
                // returns is what goes out with the request.
                return G.createHeader(super.getHeaders());
            }
        };
        // The second argument is the tag under which the request is queued.
        G.getInstance().addToRequestQueue(request,"Login User");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void checkConnection() {
        // Only reports the state. If retry is tapped while still offline, a new Snackbar appears;
        // once online, nothing is reloaded.
        if (!ConnectivityReceiver.isConnected()) {
            Snackbar.make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    })
                    .show();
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
