/*
 * Debug settings list: each TestSetting value becomes one check box showing its stored boolean
 * preference. Toggling a box reaches setSetting through a SettingToggle, which stores the value,
 * forwards the low-memory setting to the memory manager and refreshes the test service
 * notification. List item clicks go to a listener that ignores them.
 */
package com.adobe.symposium2017.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.utils.PreferencesService;

import javax.inject.Inject;

/**
 * Lists every {@link TestSetting} as a check box bound to its preference. A change is stored,
 * applied (low memory is simulated at once) and shown in the {@link TestService} notification.
 */
public class TestSettingsFragment extends Fragment {
    @Inject PreferencesService _preferencesService;
    @Inject MemoryManager _memoryManager;

    public TestSettingsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new SettingsAdapter());
        listView.setOnItemClickListener(new TestSettingsItemClickListener(this));
        return listView;
    }

    /**
     * The preference key is the setting's name, the same key getView reads, so a redrawn box shows
     * the stored value.
     */
    void setSetting(TestSetting setting, boolean enabled) {
        _preferencesService.setBoolean(setting.name, enabled);
        if (setting == TestSetting.SIMULATE_LOW_MEMORY_CONDITION) {
            _memoryManager.simulateLowMemoryCondition(enabled);
        }
        // The notification is refreshed after every change, not only after a change to the
        // low-memory setting.
        TestService.updateTestServiceNotification();
    }

    /**
     * One check box per setting, in declaration order.
     */
    private class SettingsAdapter extends ArrayAdapter<TestSetting> {
        SettingsAdapter() {
            super(getActivity(), 0, TestSetting.values());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox checkBox = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(getContext());
            TestSetting setting = getItem(position);
            // The listener is cleared before setChecked because a recycled box still carries the
            // previous row's listener. That listener would otherwise store this row's value under
            // the previous setting.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setText(setting.toString());
            // A setting with no stored preference shows as unchecked.
            checkBox.setChecked(_preferencesService.getBoolean(setting.name, false));
            // A fresh listener on each bind ties the box to this row's setting.
            checkBox.setOnCheckedChangeListener(new SettingToggle(setting));
            return checkBox;
        }
    }

    private class SettingToggle implements CompoundButton.OnCheckedChangeListener {
        private final TestSetting _setting;

        SettingToggle(TestSetting setting) {
            _setting = setting;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setSetting(_setting, isChecked);
        }
    }
}
