/*
 * A fragment that builds its own ListView and lists the entries of the app's external files
 * directory, sorted by name. Each tap on an entry that is a directory calls show, which stores
 * that directory in _directory and puts a new adapter on the list. Taps on plain files do nothing.
 * onStart and onStop report to the New Relic ApplicationStateMonitor.
 */
package com.adobe.symposium2017.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Instrumented
public class SdcardBrowserFragment extends Fragment implements TraceFieldInterface {
    static final String PARENT = "..";

    /**
     * Set once in onCreateView. show compares each directory it is given with this one to decide
     * whether to offer '..'.
     */
    private File _root;
    private File _directory;
    private ListView _listView;

    /**
     * Lists the app's directory on external storage; a tap on a directory opens it, and ".."
     * goes back up, as far as that directory.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _listView = new ListView(getActivity());
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String) parent.getItemAtPosition(position);
                // '..' is resolved against _directory, the directory currently shown, which show
                // sets before it builds the list.
                File file = name.equals(PARENT) ? _directory.getParentFile() : new File(_directory, name);
                if (file.isDirectory()) {
                    show(file);
                }
            }
        });
        _root = getActivity().getExternalFilesDir(null);
        show(_root);
        return _listView;
    }

    private void show(File directory) {
        _directory = directory;
        List<String> names = new ArrayList<>();
        if (!directory.equals(_root)) {
            names.add(PARENT);
        }
        // list() returns null when the path cannot be read as a directory. The list then holds
        // only '..', if that entry applies.
        String[] files = directory.list();
        if (files != null) {
            // Names are sorted by String order, so upper-case names come before lower-case ones.
            Arrays.sort(files);
            names.addAll(Arrays.asList(files));
        }
        _listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    @Override
    public void _nr_setTrace(Trace trace) {}
}
