/*
 * Decides whether a shared resource needs an automatic update by asking the delivery service if
 * the resource changed since its stored last-modified date. doWork acts only when the reference is
 * not already flagged. It sets the reference's try-auto-update flag from the answer and persists
 * it; this class only sets that flag.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.exceptions.DistributionException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class SharedResourceUpdateCheckOperation extends Operation
{
	@Inject EntitlementHelper _entitlementHelper;	
	@Inject SettingsService _settingsService;

	private final UnversionedReference<SharedResource> _reference;
	private final Collection _parentCollection;
	
	public SharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> reference, Collection parentCollection)
	{
		super(true);
		_reference = reference;
		_parentCollection = parentCollection;
	}

	@Override
	public void doWork() throws IOException, DistributionException, SQLException
	{
		// An already flagged reference needs no check, so the operation does nothing.
		if (! _reference.shouldTryAutoUpdate())
		{
			SharedResource latest = _reference.getLatest();
			String lastModified = latest.getLastModified();
			// Without a last-modified date a conditional request is impossible, so the resource is
			// flagged for update at once.
			if (lastModified == null)
			{
				DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is missing a last modified date. Needs update. %s", _reference.getEntityId());
				_reference.setTryAutoUpdate(true);
				_reference.persist();
			}
			else
			{
				String latestVersionHref = latest.getLatestVersionHref();
				// Without a latest link there is nothing to query, and the reference is left
				// untouched.
				if (latestVersionHref == null)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource is a legacy type that is missing a latest link. No update necessary. %s", _reference.getEntityId());
				}
				else
				{
					String url = _settingsService.createDeliveryUrl(latestVersionHref);
					Map<String, String> additionalHeaders = new HashMap<String, String>();
					// Conditional request: the server answers 200 with a newer version, or 304
					// when nothing changed since this date.
					additionalHeaders.put("If-Modified-Since", lastModified);
					EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(url, latest, _parentCollection, additionalHeaders);
					try
					{
						int code = tokenResponse.response.code();
						if (code == 200)
						{
							DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Old version's modified date is %s. Update is available for %s", lastModified, latest.getSelfHref());
							_reference.setTryAutoUpdate(true);
						}
						else if (code == 304)
						{
							DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Most recent version's modified date is %s. Update is not available for %s", lastModified, latest.getSelfHref());
							_reference.setTryAutoUpdate(false);
						}
						else
						{							
							// Any other status throws before persist, so the reference keeps its
							// stored state.
							throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, tokenResponse.requestUrl, code);
						}
						_reference.persist();
					}
					finally
					{
						// Closed on every path, including a thrown exception, so the response does
						// not hold its connection.
						ResponseBody body = tokenResponse.response.body();
						if (body != null)
						{
							body.close();
						}
					}
				}
			}			
		}
	}
}
