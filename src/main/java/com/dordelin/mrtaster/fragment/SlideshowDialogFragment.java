/*
 * Shows a gallery full screen in a dialog, using a ViewPager with one ImageView per picture.
 * onCreateView reads the picture list and the start index from the arguments and attaches
 * SlideAdapter. It keeps the count and title labels in step with the selected page through
 * showInfo.
 */
package com.dordelin.mrtaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordelin.mrtaster.R;
import com.dordelin.mrtaster.model.GalleryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen pictures of a gallery. Arguments: "images" (ArrayList of GalleryModel) and
 * "position", the picture shown first.
 */
public class SlideshowDialogFragment extends DialogFragment {

    private ArrayList<GalleryModel> images;
    private TextView txtCount, txtTitle;

    /**
     * Returns an instance with no arguments. The caller must set the "images" and "position"
     * arguments before showing it, since onCreateView reads them without a null check.
     */
    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because setStyle has to run before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SlideshowTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        txtCount = view.findViewById(R.id.txtCount);
        txtTitle = view.findViewById(R.id.txtTitle);

        images = (ArrayList<GalleryModel>) getArguments().getSerializable("images");
        int position = getArguments().getInt("position");

        viewPager.setAdapter(new SlideAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showInfo(position);
            }
        });
        // setCurrentItem reports onPageSelected only when the page changes, so for position 0 it
        // does not fire. The direct showInfo call fills the labels for every start index.
        viewPager.setCurrentItem(position, false);
        showInfo(position);
        return view;
    }

    private void showInfo(int position) {
        // Shows a one-based counter, so index 2 of 5 pictures gives "3 از 5".
        txtCount.setText((position + 1) + " از " + images.size());
        txtTitle.setText(images.get(position).getTitle());
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_slide, container, false);
            String picture = images.get(position).getPicture();
            // Picasso throws on an empty path; null shows the placeholder.
            Picasso.with(container.getContext()).load(picture.isEmpty() ? null : picture)
                    .error(R.mipmap.nopic)
                    .placeholder(R.mipmap.nopic)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
