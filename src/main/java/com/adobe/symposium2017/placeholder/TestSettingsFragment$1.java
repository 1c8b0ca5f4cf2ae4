package com.adobe.symposium2017.placeholder;

import android.view.View;
import android.widget.AdapterView;

class TestSettingsFragment$1 implements AdapterView.OnItemClickListener {
    final TestSettingsFragment this$0;

    TestSettingsFragment$1(TestSettingsFragment fragment) {
        // Holds the owning fragment, though onItemClick never reads it.
        this.this$0 = fragment;
    }

    // Item clicks are ignored.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
