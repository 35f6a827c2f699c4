/*
 * Inflates the More tab and wires its two rows: one starts RulesActivity from the hosting
 * activity, and the other hands off to MainActivity.dialogLogout.
 */
package com.dordelin.mrtaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.activity.MainActivity;
import com.dordelin.mrtaster.activity.more.RulesActivity;

/**
 * The "More" tab: rules and log-out entries.
 */
public class MoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    /**
     * Listeners are attached here, after onCreateView has returned the inflated view, so its rows
     * can be looked up.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        initItems(v);
    }

    private void initItems(View v) {
        v.findViewById(R.id.txtRules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RulesActivity.class));
            }
        });
        v.findViewById(R.id.txtLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The log-out step is a static call on MainActivity, so it needs no reference to
                // the activity that hosts this fragment.
                MainActivity.dialogLogout();
            }
        });
    }
}
