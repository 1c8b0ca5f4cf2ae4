package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

/**
 * Purges a dynamic content from the library.
 */
public class DynamicContentPurgeOperation extends AbstractPurgeOperation {

	@Inject FileUtils _fileUtils;
	private long _bytesPurged = 0;
	private final DynamicContent _dynamicContent;

	public DynamicContentPurgeOperation(final DynamicContent dynamicContent) {
		super(true);
		_dynamicContent = dynamicContent;
	}

	@Override
	Purgeable getPurgeable() {
		return _dynamicContent;
	}

	@Override
	public void doWork() throws Throwable {
		// Logs the runtime class name with the id.
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of %s: %s",
				 _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());

		// Runs before any state is written, so stopping here leaves the stored download state
		// unchanged.
		checkForInterruption();

		// Immediately set the download part to purge in progress and persist the state.
		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PURGE_IN_PROGRESS);
		// Persisted before deleting anything, so while files are being removed the stored state
		// shows the purge, not a finished download.
		_dynamicContent.persist();

		try {
			// First delete the dynamic content's temp root
			final File tempRoot = _dynamicContent.getTempRoot();
			if (tempRoot != null && tempRoot.exists())
				_bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);

			// Cancellation point after the temp root is gone but before the main root is touched.
			checkForInterruption();

			// Now delete the dynamic content itself
			final File destRoot = _dynamicContent.getRoot();
			if (destRoot != null && destRoot.exists())
				_bytesPurged += _fileUtils.recursiveDelete(destRoot, null);

			// Reset the downloaded state to indicate the purge is complete
			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.NOTHING);
		}
		catch (final Exception e) {
			// If the purge failed reset the downloaded state to download initiated
			_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
			throw e;
		}
		finally {
			// Persists whichever state was set: NOTHING on success, DOWNLOAD_INITIATED after an
			// exception.
			_dynamicContent.persist();
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of %s: %s",
				 _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
	}

	@Override
	public boolean cancel() {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of %s: %s",
				 _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
		return super.cancel();
	}

	@Override
	long getBytesPurged() {
		return _bytesPurged;
	}

	@Override
	public String getThreadDescription() {
		return _dynamicContent.getId();
	}
}
