package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The storage locations content can be kept in: the app's external files directory ("internal",
 * always present) and its directories on removable volumes. The selected one is kept in
 * preferences by volume id.
 */
@Singleton
public class StorageUtils {
    static final String SELECTED_VOLUME_ID = "StorageLocationVolumeId";
    static final String INTERNAL_VOLUME_ID = "internal";

    private final StorageLocationFactory _storageLocationFactory;
    private final PreferencesService _preferencesService;

    @Inject
    public StorageUtils(StorageLocationFactory storageLocationFactory, PreferencesService preferencesService) {
        _storageLocationFactory = storageLocationFactory;
        _preferencesService = preferencesService;
    }

    /**
     * @return the selected volume id, "internal" by default
     */
    public String getSelectedLocationVolumeId() {
        String volumeId = _preferencesService.getString(SELECTED_VOLUME_ID);
        return volumeId == null ? INTERNAL_VOLUME_ID : volumeId;
    }

    public void setSelectedLocationVolumeId(String volumeId) {
        _preferencesService.setString(SELECTED_VOLUME_ID, volumeId);
    }

    /**
     * @return the internal location followed by one per writable removable volume
     */
    public List<StorageLocation> getLocations() {
        List<StorageLocation> locations = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        dirs.add(MainApplication.getAppContext().getExternalFilesDir(null));
        dirs.addAll(getExternalStorageDirs(null));
        for (File dir : dirs) {
            StorageLocation location = dir == null ? null : _storageLocationFactory.createStorageLocation(dir);
            if (location != null) {
                locations.add(location);
            }
        }
        return locations;
    }

    /**
     * @return the location with the volume id; for a volume that is not mounted now, a location
     *         without a directory (it cannot be written)
     */
    public StorageLocation getLocation(String volumeId) {
        for (StorageLocation location : getLocations()) {
            if (location.getVolumeId().equals(volumeId)) {
                return location;
            }
        }
        return volumeId == null ? null : _storageLocationFactory.createStorageLocation(volumeId, 0);
    }

    /**
     * @param type the kind of files (as for Context.getExternalFilesDirs), or null for the root
     * @return the app's directories on removable volumes; an unmounted volume gives a null entry
     */
    public List<File> getExternalStorageDirs(String type) {
        File[] dirs = MainApplication.getAppContext().getExternalFilesDirs(type);
        List<File> result = new ArrayList<>();
        if (dirs != null && dirs.length > 1) {
            result.addAll(Arrays.asList(dirs).subList(1, dirs.length));
        }
        return result;
    }
}
