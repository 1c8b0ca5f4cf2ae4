/*
 * A click listener for TestSettingsFragment lists that keeps a final reference to the fragment
 * passed to its constructor.
 */
package com.adobe.symposium2017.placeholder;

import android.view.View;
import android.widget.AdapterView;

class TestSettingsItemClickListener implements AdapterView.OnItemClickListener {
    final TestSettingsFragment _fragment;

    TestSettingsItemClickListener(TestSettingsFragment fragment) {
        this._fragment = fragment;
    }

    // Item clicks are ignored.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
