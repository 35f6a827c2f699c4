/*
 * Shows all review posts in a vertical list. onViewCreated wires the RecyclerView to a fresh list
 * and adapter and posts one request. The reply appends a ReviewModel per post and notifies the
 * adapter. There is no empty view, so the only signs of state are the progress bar being hidden
 * and, on network failure, a toast.
 */
package com.dordelin.mrtaster.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.adapter.ReviewAdapter;
import com.dordelin.mrtaster.app.G;
import com.dordelin.mrtaster.model.ReviewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists every review post (api/Posts), opened from the home screen's "all reviews" button.
 */
public class ReviewFragment extends Fragment {

    ProgressBar progressBar;
    /**
     * Created in onViewCreated and given to rAdapter; only onResponse adds to it.
     */
    ArrayList<ReviewModel> reviewModels;
    ReviewAdapter rAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        progressBar = v.findViewById(R.id.progressBar);
        RecyclerView rvReview = v.findViewById(R.id.rvReview);
        reviewModels = new ArrayList<>();
        rAdapter = new ReviewAdapter(getActivity(), reviewModels);
        rvReview.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvReview.setAdapter(rAdapter);
        getPosts();
    }

    /**
     * Sends no extra headers and sets no retry policy of its own. The request goes to G's queue
     * with the tag "Get Posts".
     */
    private void getPosts() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://food-guide.example/api/Posts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Data:", response);
                        // The bar is hidden before parsing, so it goes away even when the reply
                        // cannot be read.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When Result is not "Ok", nothing is added and no message shows; the
                            // list simply stays empty.
                            if (jsonObject.getString("Result").equals("Ok")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Response");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject post = jsonArray.getJSONObject(i);
                                    // All five fields use throwing getters, so one post missing a
                                    // key ends the loop in the catch, and the posts after it are
                                    // dropped.
                                    reviewModels.add(new ReviewModel(post.getInt("Id"),
                                            post.getString("Title"),
                                            post.getString("HtmlBody"),
                                            post.getString("PublishDate"),
                                            post.getString("Picture")));
                                }
                                rAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Log.i("ERROR", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Concatenating "" turns a null message into the text "null", so Log.i
                        // always gets a string.
                        Log.i("Error:", error.getMessage() + "");
                        progressBar.setVisibility(View.GONE);
                        G.vToast(G.context.getString(R.string.connection_error));
                    }
                }
        );
        G.getInstance().addToRequestQueue(strRequest, "Get Posts");
    }
}
