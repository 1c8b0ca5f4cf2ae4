package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * A StorageLocation object describes a directory where user content can be stored, and
 * is used to manage and choose among multiple available storage spaces.
 * <p>
 * Every StorageLocation contains a volumeId, which makes it possible to distinguish
 * among different StorageLocation objects. Creating a StorageLocation from a directory
 * ensures that the directory exists.
 */
public class StorageLocation {

	/**
	 * Filled by the graph injection at the start of each constructor. The adapter assigns these
	 * fields directly, so they must stay non-private.
	 */
	@Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;
	private final File _file;
	private String _volumeId = null;
	private Long _totalBytes = null;
	private final boolean _isInternal;



	StorageLocation(File file) throws IOException {
		// Injection must come first, because _fileUtils is used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		if (file == null) {
			throw new NullPointerException("file must not be null");
		}
		_file = file;

		// Only the app's own external files directory counts as internal; any other directory is
		// treated as removable storage.
		_isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

		_fileUtils.ensureDirExists(_file, FileUtils.DirectoryLocation.DATA);

		if (!_isInternal) { // Everything below here works only for external (removable) Storage Space
			// 1. Ensure that there is a volume-id file
			File volumeidFile = _fileUtils.createFile(_file, ".volumeid");
			// An existing .volumeid with a non-null first line is reused, so the same volume keeps
			// its id across constructions. Otherwise a random UUID is written.
			boolean readVolumeId;
			if (volumeidFile.exists()) {
				final String idFromStorage;
				try {
					idFromStorage = _fileUtils.readFirstLine(volumeidFile, Charsets.UTF_8);
					if (idFromStorage != null) {
						_volumeId = idFromStorage;
						readVolumeId = true;
					} else {
						readVolumeId = false;
					}
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
					readVolumeId = false;
				}
			} else {
				readVolumeId = false;
			}
			if (!readVolumeId) {
				final String uniqueVolumeId = UUID.randomUUID().toString();
				try {
					_fileUtils.write(uniqueVolumeId.getBytes(Charsets.UTF_8), volumeidFile);
					_volumeId = uniqueVolumeId;
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
					// Rethrowing makes the constructor fail, and the factory then returns null.
					throw e;
				}
			}

			// 2. Ensure no-media file
			File noMediaFile = _fileUtils.createFile(_file, ".nomedia");
			// .nomedia tells the Android media scanner to skip this directory.
			if (!noMediaFile.exists()) {
				try {
					_fileUtils.touch(noMediaFile);
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
					throw e;
				}
			}

		} else {
			// Internal storage always gets the fixed id "internal" and no marker files.
			_volumeId = "internal";
		}
	}


	/**
	 * Creates a StorageLocation without a directory, described only by its volumeId and capacity.
	 */
	StorageLocation(String volumeId, long totalBytes) {
		// With no file, getFreeBytes returns 0 and getTotalBytes returns the given value.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_volumeId = volumeId;
		_totalBytes = totalBytes;
		_isInternal = false;
		_file = null;
	}


	/**
	 * Return whether or not this location can currently be written to.
	 *
	 * @return true if write access has been granted for this location, false otherwise
	 */
	public boolean canWrite() {
		return _fileUtils.canWriteCompat(_file);
	}


	/**
	 * Get the volume id for this StorageLocation.
	 *
	 * @return - the String id for the storage location
	 */
	public String getVolumeId() {
		return _volumeId;
	}


	/**
	 * Get the total bytes on the volume.
	 *
	 * @return - long bytes for volume
	 */
	public long getTotalBytes() {
		if (_totalBytes == null) {
			// Computed once and cached; later calls return the stored value.
			_totalBytes = _file == null ? 0 : _file.getTotalSpace();
		}
		return _totalBytes;
	}


	/**
	 * Return the usable bytes on the volume by using a File method.
	 *
	 * @return long value of usable bytes.
	 */
	public long getFreeBytes() {
		return _file == null ? 0 : _file.getUsableSpace();
	}


	/**
	 * Return if this storage location is internal.
	 *
	 * @return true if internal, false otherwise
	 */
	public boolean isInternal() {
		return _isInternal;
	}


	@Override
	public int hashCode() {
		// hashCode and equals both use file and volume id, so they must change together;
		// _isInternal and _totalBytes are not part of identity.
		return Objects.hashCode(_file, _volumeId);
	}


	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof StorageLocation) {
			StorageLocation rhs = (StorageLocation) obj;
			equals = Objects.equal(_file, rhs._file) && Objects.equal(_volumeId, rhs._volumeId);
		}
		return equals;
	}


	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("file", _file)
				.add("volumedId", _volumeId)
				.toString();
	}
}
