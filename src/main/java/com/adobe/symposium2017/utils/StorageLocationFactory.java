package com.adobe.symposium2017.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class creates new StorageLocation objects.
 */
@Singleton
public class StorageLocationFactory {


	@Inject
	public StorageLocationFactory() { }

	/**
	 * Return StorageLocation object based on a storage directory.
	 *
	 * @param directory - location of the directory for this storage location
	 * @return - the StorageLocation object, or null if it could not be created
	 */
	StorageLocation createStorageLocation(File directory) {
		// An IOException from writing .volumeid or .nomedia yields null, so callers must check. A
		// null directory throws NullPointerException, which is not caught here.
		StorageLocation storageLocation = null;
		try {
			storageLocation = new StorageLocation(directory);
		} catch (IOException initException) {
			//do nothing, but will return null for this storage location
		}
		return storageLocation;
	}


	/**
	 * Return StorageLocation object based on a volumeId and total bytes on the volume.
	 *
	 * @param volumeId - the string volume Id for this storage location
	 * @param totalBytes - the total bytes on this volume
	 * @return - the external StorageLocation object
	 */
	StorageLocation createStorageLocation(String volumeId, long totalBytes) {
		// Never returns null and touches no disk.
		return new StorageLocation(volumeId, totalBytes);
	}
}
