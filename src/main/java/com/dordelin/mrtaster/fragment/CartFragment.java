package com.dordelin.mrtaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The customers' club tab (disabled in MainActivity): a "coming soon" note.
 */
public class CartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.dordelin.mrtaster.R.layout.fragment_cart, container, false);
    }
}
