package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

/**
 * Purges a shared resource from the library.
 */
public class SharedResourcePurgeOperation extends AbstractPurgeOperation {

	@Inject FileUtils _fileUtils;
	private long _bytesPurged = 0;
	private final SharedResource _sharedResource;

	public SharedResourcePurgeOperation(final SharedResource sharedResource) {
		super(true);
		_sharedResource = sharedResource;
	}

	@Override
	Purgeable getPurgeable() {
		return _sharedResource;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", _sharedResource.getId());

		// Runs before any state is written, so stopping here leaves the shared resource's stored
		// download state unchanged.
		checkForInterruption();

		// Immediately set the download part to purge in progress and persist the state.
		_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
		// Persisted before deleting anything, so while files are being removed the stored state
		// shows the purge, not a finished download.
		_sharedResource.persist();

		try {
			// First delete the shared resource's temp root
			final File tempRoot = _sharedResource.getTempRoot();
			if (tempRoot != null && tempRoot.exists())
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);

			// Cancellation point after the temp root is gone but before the main root is touched.
			checkForInterruption();

			// Now delete the shared resource itself
			final File destRoot = _sharedResource.getRoot();
			if (destRoot != null && destRoot.exists())
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);

			// Reset the downloaded state to indicate the purge is complete
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.NOTHING);
		}
		catch (final Exception e) {
			// If the purge failed reset the downloaded state to download initiated
			_sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);
			throw e;
		}
		finally {
			// Persists whichever state was set: NOTHING on success, DOWNLOAD_INITIATED after an
			// exception.
			_sharedResource.persist();
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", _sharedResource.getId());
	}

	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", _sharedResource.getId());
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _sharedResource.getId();
	}
}
