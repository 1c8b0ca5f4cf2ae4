/*
 * Downloads the manifest.xml for one article or dynamic banner and records the download state on
 * the content. doWork resolves the delivery URL from the content's manifest href, marks and
 * persists the download as initiated, then hands off to the base download operation.
 * startDownloads requests the single manifest.xml download from that URL. The success and failure
 * hooks update the content's download part or report an error event to the logging service,
 * choosing the event by content type.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.downloadmanager.DpsDownloadTask;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import javax.inject.Inject;

public class ManifestXmlDownloadOperation extends AbstractDynamicContentDownloadOperation
{
	@Inject
	LoggingService _loggingService;
	@Inject
	ChromeCustomization _chromeCustomization;

	/**
	 * Set by doWork before it delegates to the base class, and read by startDownloads.
	 */
	private String _manifestXmlUrl = null;

	public ManifestXmlDownloadOperation(DynamicContent dynamicContent, Collection parentCollection,
								 DpsDownloadManager dpsDownloadManager, ThreadUtils threadUtils,
								 SettingsService settingsService) throws IOException
	{
		super(dynamicContent, parentCollection, null, dpsDownloadManager, threadUtils, null,
				settingsService, true);
	}

	/**
	 * No progress object is produced and updateProgress ignores its input, so this single-file
	 * download reports no progress of its own.
	 */
	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
	{
		return null;
	}

	@Override
	protected void updateProgress(OperationProgress progress)
	{

	}

	@Override
	public void doWork() throws Throwable
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_dynamicContent));
		// Checks for interruption before any URL is built or state changed.
		checkForInterruption();

		_manifestXmlUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());
		// A null URL means no delivery URL could be built from the manifest href; the exception is
		// thrown before the download-initiated state is recorded.
		if(_manifestXmlUrl == null)
		{
			throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
		}

		// The initiated state is persisted before the base download begins, so it is stored even
		// if the download later fails.
		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
		_dynamicContent.persist();

		super.doWork();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_dynamicContent));
	}

	@Override
	protected void startDownloads() throws Exception
	{
		DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning manifest xml download for %s. name: %s, id: %s, local storage: %s",
				_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent), _dynamicContentId, _dynamicContent.getLocalStorageId());
		// A single download of manifest.xml from the resolved URL, with the content's temp root
		// and root passed as the directories to the shared download helper.
		prepareAndStartDownload(_manifestXmlUrl, _dynamicContent.getTempRoot(), _dynamicContent.getRoot(),
				"manifest.xml", null, true,
				_dynamicContent, _parentCollection, false);
	}

	@Override
	protected void onOperationSuccess()
	{
		// The manifest part is marked downloaded in memory first. If persisting fails, the error
		// is logged and reported under a type-specific manifest error event, and the method still
		// finishes normally and logs success.
		_dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.MANIFEST_XML);

		try
		{
			_dynamicContent.persist();
		}
		catch (SQLException e)
		{
			final String errorMessage = "Failed to persist " + _dynamicContent.getClass().getSimpleName() + " changes";
			DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, e, errorMessage);

			if(_dynamicContent instanceof Article)
			{
				_loggingService.createLogBuilder()
						.setEntityId(_dynamicContentId)
						.setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
						.setMessage(errorMessage)
						.send();
			}
			else if(_dynamicContent instanceof DynamicBanner)
			{
				_loggingService.createLogBuilder()
						.setEntityId(_dynamicContentId)
						.setClientEvent(LoggingService.ClientEvent.DynamicBannerManifestError)
						.setMessage(errorMessage)
						.send();
			}
			else
			{
				DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
						_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
			}
		}

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful manifest xml download for %s: %s",
				_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
	}

	@Override
	protected void onOperationFailure()
	{
		// Failures are logged as warnings and, for articles and dynamic banners, reported as
		// download error events; any other type only gets an error log.
		final String errorMessage = "Failed manifest xml download for " + _dynamicContent.getClass().getSimpleName() + ": " + _dynamicContentId;
		DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);

		if(_dynamicContent instanceof Article)
		{
			_loggingService.createLogBuilder()
					.setEntityId(_dynamicContentId)
					.setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
					.setMessage(errorMessage)
					.send();
		}
		else if(_dynamicContent instanceof DynamicBanner)
		{
			_loggingService.createLogBuilder()
					.setEntityId(_dynamicContentId)
					.setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
					.setMessage(errorMessage)
					.send();
		}
		else
		{
			DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
					_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
		}
	}
}
