// Stand-in for the CFAlertDialog library, written for this project: a small working replacement
// (not the real library) with only the members the app calls.
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the {@link Builder}, which shows an AlertDialog with a title, a message and one
 * full-width button per addButton, in order; BOTTOM_SHEET puts the window at the bottom.
 */
public final class CFAlertDialog {

    /**
     * The library's CFAlertStyle also has NOTIFICATION; this stub defines only ALERT and
     * BOTTOM_SHEET.
     */
    public enum CFAlertStyle { ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }

    /**
     * The library also defines START, END and CENTER here; this stub has only JUSTIFIED.
     */
    public enum CFAlertActionAlignment { JUSTIFIED }

    private CFAlertDialog() {
    }

    public static class Builder {

        private final Context context;
        private CFAlertStyle style = CFAlertStyle.ALERT;
        private CharSequence title, message;
        private int gravity = Gravity.START;
        private final List<Action> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** Colours of -1 keep the default; a NEGATIVE button gets red text by default. */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            // The alignment argument is dropped here, so every button spans the full width
            // whatever was asked, unlike the library, which lays buttons out by their alignment.
            buttons.add(new Action(text, textColor, backgroundColor, style, listener));
            return this;
        }

        /**
         * Returns a plain AppCompat AlertDialog, whereas the library's Builder.show() returns its
         * own CFAlertDialog.
         */
        public AlertDialog show() {
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (!TextUtils.isEmpty(title)) root.addView(text(title, 18, Typeface.BOLD));
            if (!TextUtils.isEmpty(message)) root.addView(text(message, 15, Typeface.NORMAL));
            AlertDialog dialog = new AlertDialog.Builder(context).setView(root).create();

            for (int i = 0; i < buttons.size(); i++) {
                Action a = buttons.get(i);
                Button button = new Button(context);
                button.setText(a.text);
                if (a.textColor != -1) button.setTextColor(a.textColor);
                else if (a.style == CFAlertActionStyle.NEGATIVE) button.setTextColor(Color.RED);
                if (a.backgroundColor != -1) button.setBackgroundColor(a.backgroundColor);
                final int which = i;
                button.setOnClickListener(v -> {
                    if (a.listener != null) a.listener.onClick(dialog, which);
                    else dialog.dismiss();
                });
                root.addView(button, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.show();
            if (style == CFAlertStyle.BOTTOM_SHEET && dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private TextView text(CharSequence s, int sp, int typefaceStyle) {
            TextView tv = new TextView(context);
            tv.setText(s);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            tv.setTypeface(null, typefaceStyle);
            tv.setGravity(gravity);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 0, 0, 24);
            return tv;
        }
    }

    private static class Action {
        final String text;
        final int textColor, backgroundColor;
        final CFAlertActionStyle style;
        final DialogInterface.OnClickListener listener;

        Action(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
               DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.style = style;
            this.listener = listener;
        }
    }
}
