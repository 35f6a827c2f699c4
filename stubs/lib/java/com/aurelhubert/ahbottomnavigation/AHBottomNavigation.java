// Stand-in for the AHBottomNavigation library, written for this project: a small working
// replacement (not the real library) with only the members the app calls.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A bottom bar: one child view (icon over title) per item, child i = item i, laid out left to
 * right. The selected item uses the accent colour, the others grey; a disabled item is dimmed
 * and ignores taps. Tapping an enabled item calls setCurrentItem(position, true).
 */
public class AHBottomNavigation extends LinearLayout {

    public enum TitleState { ALWAYS_SHOW }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    public interface OnNavigationPositionListener {
        void onPositionChange(int y);
    }

    private static final int GREY = Color.parseColor("#9E9E9E");

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final Set<Integer> disabled = new HashSet<>();
    private int current = 0;
    private int accent = Color.BLACK;
    private OnTabSelectedListener tabListener;
    private OnNavigationPositionListener positionListener;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    public void removeAllItems() {
        items.clear();
        disabled.clear();
        removeAllViews();
        current = 0;
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);
        float dp = getResources().getDisplayMetrics().density;

        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.drawableRes);
        cell.addView(icon, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        cell.addView(title);
        cell.setOnClickListener(v -> {
            if (!disabled.contains(position)) setCurrentItem(position, true);
        });
        addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        refresh();
    }

    public void disableItemAtPosition(int position) {
        disabled.add(position);
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Icons are always tinted with their title's colour here. */
    public void setForceTint(boolean forceTint) {
    }

    /** Titles are always shown here. */
    public void setTitleState(TitleState state) {
    }

    /** Only the plain (not coloured) style exists here. */
    public void setColored(boolean colored) {
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    public void setCurrentItem(int position, boolean useCallback) {
        boolean wasSelected = position == current;
        current = position;
        refresh();
        if (useCallback && tabListener != null) tabListener.onTabSelected(position, wasSelected);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setAccentColor(int color) {
        accent = color;
        refresh();
    }

    public void setUseElevation(boolean useElevation, float elevation) {
        setElevation(useElevation ? elevation * getResources().getDisplayMetrics().density : 0);
    }

    /** There are no notification badges here. */
    public void setNotificationBackgroundColor(int color) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabListener = listener;
    }

    /** Only stored: this bar never hides, so it never reports a position change. */
    public void setOnNavigationPositionListener(OnNavigationPositionListener listener) {
        positionListener = listener;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) getChildAt(i);
            int color = i == current ? accent : GREY;
            ((ImageView) cell.getChildAt(0)).setColorFilter(color);
            ((TextView) cell.getChildAt(1)).setTextColor(color);
            cell.setAlpha(disabled.contains(i) ? 0.4f : 1f);
        }
    }
}
