/*
 * Asks the delivery service for the newest descriptor of the entity behind an UnversionedReference
 * and records the outcome on that reference. doWork calls getLatestVersion, which builds the
 * request URL, performs the metadata request through EntitlementHelper and parses the body into an
 * EntityDescriptor carrying edge auth token details from the response headers. doWork then either
 * refreshes the token on the current entity or creates and persists the newer entity and records
 * it as latest. For descriptors the factory does not hold yet, processDependencies is called
 * first. The injected fields must be set before doWork runs.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EdgeAuthToken;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.enums.EntityType;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.HttpUtils;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress>
{
	@Inject EntityFactory _entityFactory;
	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject EntitlementHelper _entitlementHelper;
	@Inject VersionedEntityMimeTypes _versionedMimeTypes;
	@Inject EntityDeliveryServiceParser _entityParser;

	/**
	 * Reference whose current entity is compared with the service response and whose latest entity
	 * and completion state doWork writes.
	 */
	private UnversionedReference<T> _reference;
	
    public EntityUpdateCheckOperation(UnversionedReference<T> entity)
    {
        super(true);
        _reference = entity;

		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Initialized: %s", DpsLog.getName(_reference.getCurrent()));
    }
    
	@Override
	protected void doWork() throws Throwable
	{
		T current = _reference.getCurrent();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(current));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s", DpsLog.getName(current));
		// Network, parse or distribution errors propagate from here, leaving the reference neither
		// updated nor marked complete.
		EntityDescriptor desc = getLatestVersion();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(current));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s", DpsLog.getName(current));
		// A null descriptor skips every comparison and only marks the update complete.
		if (desc != null)
		{
			if (! current.isSame(desc))
			{
				// A descriptor that is similar but not the same is left alone; a new entity is
				// made only when the descriptor is neither the same nor similar.
				if (! current.isSimilar(desc))
				{
					// Dependencies are resolved only the first time the factory meets this
					// descriptor, and before the entity is created, so a subclass can have them
					// ready when the new version appears.
					if (! _entityFactory.hasEntity(desc))
					{
						processDependencies(desc);
					}
					
					T entity = (T)_entityFactory.getOrCreateEntity(desc);
					entity.persist();
					
					// The current entity stays in place; the new version is recorded only as
					// latest.
					_reference.setLatest(entity);
				}
			}
			else
			{
				// Identical descriptor: nothing new to fetch, but the response still carries a
				// fresh edge auth token, whose timestamp and duration getLatestVersion derived
				// from the expiry header.
				current.setEdgeAuthToken(new EdgeAuthToken(desc.edgeAuthToken, desc.edgeAuthTokenTimestamp, desc.edgeAuthTokenDuration, desc.edgeAuthTokenScope));
				current.backgroundPersist();
			}
		}
		// Reached on every path that does not throw, including when nothing changed.
		_reference.setUpdateCompleted();
		_reference.persist();
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(current));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s", DpsLog.getName(current));
	}
	
	/**
	 * Hook for subclasses to prepare entities the new version relies on; it runs inside doWork, so
	 * any exception it throws aborts the update.
	 */
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable
	{
		// default implementation is empty
	}
	
	protected EntityDescriptor getLatestVersion() throws IOException, EntityDeliveryServiceParserException, DistributionException
	{
		// Prefers the latest-version link stored on the entity; a null or empty link falls back to
		// one built from the entity type, its name and the configured segment name.
		String latestVersionHref = _reference.getCurrent().getLatestVersionHref();
		if (Strings.isNullOrEmpty(latestVersionHref))
		{
			latestVersionHref = _httpUtils.createGetEntityHref(EntityType.parse(_reference.getCurrent()), _reference.getCurrent().getName(), _settingsService.getSegmentName());
		}
		// Taken before the request so the token expiry can be turned into a timestamp and duration
		// together with the server's Date header.
		long requestTimestampMillis = System.currentTimeMillis();
		String url = _settingsService.createDeliveryUrl(latestVersionHref);
		String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _reference.getCurrent(), mimeType);
		// Fetched before the try so the finally block can close it whatever the outcome.
		ResponseBody body = tokenResponse.response.body();
		EntityDescriptor desc = null;
		try
		{
			// A non-success status, or a content type that does not match the expected versioned
			// MIME type, is rejected with the request URL and status code.
			if (!tokenResponse.response.isSuccessful() || ! _httpUtils.isContentTypeValid(tokenResponse.response, mimeType))
			{
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null, tokenResponse.requestUrl, tokenResponse.response.code());
			}
			desc = _reference.getCurrent().jsonToDescriptor(body.byteStream());
			desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
			desc.edgeAuthTokenExpiration = Long.valueOf(tokenResponse.response.header("x-dps-edgeauth-expires-at"));
			desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");
			_entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response));
		}
		finally
		{
			if (body != null)
			{
				body.close();
			}
		}
		
		return desc;
	}
	
	@Override
	public String getThreadDescription()
	{
		// The thread label is the reference's string form.
		return _reference.toString();
	}
}
