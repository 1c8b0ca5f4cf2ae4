/*
 * Builds a single-choice dialog from the StorageUtils location list. Internal storage gets a fixed
 * label, and every other volume is labelled with its total size. The row whose volume id equals
 * the saved id starts checked. Tapping a row saves that row's id and closes the dialog, while
 * Cancel leaves the saved choice as it was. The constructor does the injection, so the fields are
 * set before onCreateDialog runs.
 */
package com.adobe.symposium2017.library.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.StorageLocation;
import com.adobe.symposium2017.utils.StorageUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Dialog to choose the storage location for downloaded content: internal storage or one of the
 * writable removable volumes. The choice is saved at once.
 */
public class StorageSelectorFragment extends DialogFragment {
    @Inject StorageUtils _storageUtils;
    @Inject FileUtils _fileUtils;

    public StorageSelectorFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<StorageLocation> locations = _storageUtils.getLocations();
        String selectedId = _storageUtils.getSelectedLocationVolumeId();
        String[] labels = new String[locations.size()];
        // Stays -1, so no row is checked, when no listed volume has the saved id.
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            StorageLocation location = locations.get(i);
            // The first and second parts of the readable size fill the two arguments of the format
            // string, in that order.
            labels[i] = location.isInternal() ? getString(R.string.storage_location_description_internal)
                    : String.format(getString(R.string.storage_location_external),
                    _fileUtils.getReadableFileSize(location.getTotalBytes()).first,
                    _fileUtils.getReadableFileSize(location.getTotalBytes()).second);
            // The location's id is the receiver, so a null saved id simply checks no row.
            if (location.getVolumeId().equals(selectedId)) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.storage_location_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index matches the index into locations used to build the labels,
                        // so the saved id is the id of the tapped row.
                        _storageUtils.setSelectedLocationVolumeId(locations.get(which).getVolumeId());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
