// Stand-in for the bkhezry SearchableSpinner library, written for this project: a small working
// replacement (not the real library) with only the members the app calls.
package com.github.bkhezry.searchablespinner;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.github.bkhezry.searchablespinner.interfaces.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected item's text. A tap opens a dialog listing the adapter's items with a search
 * field that narrows the list (case-insensitive contains); picking an item selects its position
 * in the adapter and tells the listener.
 */
public class SearchableSpinner extends AppCompatTextView {

    private ArrayAdapter<?> adapter;
    private int selected = -1;
    private OnItemSelectedListener listener;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getHint() == null) setHint("انتخاب کنید");
        setOnClickListener(v -> openDialog());
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
        selected = -1;
        setText("");
    }

    /** Shows the item at position without calling the listener. */
    public void setSelectedItem(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) return;
        selected = position;
        setText(String.valueOf(adapter.getItem(position)));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selected;
    }

    private void openDialog() {
        if (adapter == null) return;
        Context context = getContext();
        List<String> shown = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shown);

        EditText search = new EditText(context);
        search.setHint("جستجو");
        ListView list = new ListView(context);
        list.setAdapter(listAdapter);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(search);
        root.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(root).create();

        Runnable filter = () -> {
            String q = search.getText().toString().toLowerCase();
            shown.clear();
            positions.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = String.valueOf(adapter.getItem(i));
                if (item.toLowerCase().contains(q)) {
                    shown.add(item);
                    positions.add(i);
                }
            }
            listAdapter.notifyDataSetChanged();
        };
        filter.run();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.run();
            }
        });
        list.setOnItemClickListener((parent, view, which, id) -> {
            int position = positions.get(which);
            setSelectedItem(position);
            dialog.dismiss();
            if (listener != null) listener.onItemSelected(this, position, position);
        });
        dialog.show();
    }
}
