/*
 * Debug download form. The button passes the typed URL to startDownload, which asks the download
 * manager for a task writing into the cache's test-download directory and starts it, with this
 * fragment as the task's listener. Task callbacks and URL errors all go through showStatus, which
 * updates the status line on the UI thread.
 */
package com.adobe.symposium2017.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTaskStatus;
import com.adobe.symposium2017.downloadmanager.IDpsDownloadTaskResponse;
import com.adobe.symposium2017.utils.NameValuePair;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Debug form: downloads a URL with the download manager into the cache directory
 * ("test-download") and shows the task's progress and result.
 */
public class TestDpsDownloadTaskFragment extends Fragment implements IDpsDownloadTaskResponse {
    @Inject ThreadUtils _threadUtils;
    @Inject DpsDownloadManager _downloadManager;

    private EditText _urlText;
    private TextView _statusText;

    /**
     * Injection happens in the no-argument constructor, which is also the one the fragment manager
     * uses when it recreates the fragment.
     */
    public TestDpsDownloadTaskFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        _urlText = new EditText(getActivity());
        _urlText.setHint("URL to download");
        Button button = new Button(getActivity());
        button.setText("Download");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(_urlText.getText().toString());
            }
        });
        _statusText = new TextView(getActivity());
        layout.addView(_urlText);
        layout.addView(button);
        layout.addView(_statusText);
        return layout;
    }

    void startDownload(String url) {
        File dir = new File(getActivity().getCacheDir(), "test-download");
        try {
            // Both files sit in the test-download directory, and every download uses the same two
            // paths.
            DpsDownloadTask task = _downloadManager.createDownload(new URL(url), new File(dir, "download.tmp"),
                    new File(dir, "download"), null, new ArrayList<NameValuePair>(), null, null, false, this);
            // A null task means the manager made none, so nothing starts and the status line stays
            // unchanged.
            if (task != null) {
                task.start();
            }
        } catch (MalformedURLException e) {
            showStatus("Bad URL: " + url);
        }
    }

    private void showStatus(final String text) {
        // The update is posted to the UI thread so task callbacks can call this from any thread.
        // _statusText is null until onCreateView has run.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_statusText != null) {
                    _statusText.setText(text);
                }
            }
        });
    }

    @Override
    public void onTaskStarted(DpsDownloadTask task) {
        showStatus("Started");
    }

    @Override
    public void onTaskProgress(DpsDownloadTask task, long bytesDownloaded, long bytesTotal) {
        // For example, 512 of 2048 bytes shows as "512 / 2048 bytes".
        showStatus(bytesDownloaded + " / " + bytesTotal + " bytes");
    }

    @Override
    public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable error) {
        // With an error the line reads the status, then ": " and the error; without one, it reads
        // the status, then " to " and the task's destination file.
        showStatus(status + (error != null ? ": " + error : " to " + task.getDownloadToFile()));
    }
}
