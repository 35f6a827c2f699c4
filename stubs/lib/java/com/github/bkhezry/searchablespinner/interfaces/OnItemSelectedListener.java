// Stand-in for the bkhezry SearchableSpinner library, written for this project: a small working
// replacement (not the real library) with only the members the app calls.
package com.github.bkhezry.searchablespinner.interfaces;

import android.view.View;

/**
 * Told when the user picks an item of a SearchableSpinner.
 */
public interface OnItemSelectedListener {

    void onItemSelected(View view, int position, long id);

    void onNothingSelected();
}
