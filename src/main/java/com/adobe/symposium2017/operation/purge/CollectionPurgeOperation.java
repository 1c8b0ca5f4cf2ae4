package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

/**
 * Purges a collection from the library.
 */
public class CollectionPurgeOperation extends AbstractPurgeOperation {

	@Inject FileUtils _fileUtils;
	private long _bytesPurged = 0;
	private final FilteredCollection _collection;

	public CollectionPurgeOperation(final FilteredCollection collection) {
		super(true);
		_collection = collection;
	}

	@Override
	Purgeable getPurgeable() {
		return _collection;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());

		// Runs before any state is written, so stopping here leaves the collection's stored
		// download state unchanged.
		checkForInterruption();

		// Immediately set the download part to purge in progress and persist the state.
		_collection.setDownloaded(_key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
		// Persisted before deleting anything, so while files are being removed the stored state
		// shows the purge, not a finished download.
		_collection.persist();

		try {
			// First delete the collection's temp root
			final File tempRoot = _collection.getTempRoot();
			if (tempRoot != null && tempRoot.exists())
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);

			// Cancellation point after the temp root is gone but before the main root is touched.
			checkForInterruption();

			// Now delete the collection itself
			final File destRoot = _collection.getRoot();
			if (destRoot != null && destRoot.exists())
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);

			// Reset the downloaded state to indicate the purge is complete
			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.NOTHING);
		}
		catch (final Exception e) {
			// If the purge failed reset the downloaded state to download initiated
			_collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
			throw e;
		}
		finally {
			// Persists whichever state was set: NOTHING on success, DOWNLOAD_INITIATED after an
			// exception.
			_collection.persist();
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
	}

	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _collection.getId();
	}
}
