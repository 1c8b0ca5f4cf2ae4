/*
 * Refreshes one entity from the delivery service. doWork builds the request URL from the entity's
 * link and fetches metadata through the entitlement helper. It rejects failed or mistyped
 * responses, parses the body into a descriptor and copies the edge-auth headers onto it. It then
 * calls the processDependencies hook and applies the result. A matching or search entity is
 * updated in place; otherwise a new versioned entity is created and linked as latest. Subclasses
 * change only processDependencies, and that hook runs after the descriptor is parsed and before
 * any entity is changed.
 */
package com.adobe.symposium2017.operation.refresh;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.DynamicContentDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.PerformanceLogger;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base Entity Refresh operation. Contains logic to refresh an entity from the server. Is customizable.
 */
public class EntityRefreshOperation extends Operation<OperationProgress> {
	/**
	 * These are set by the members injector rather than the constructor, so they are null until
	 * the operation has been injected.
	 */
	@Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
	@Inject EntityFactory _entityFactory;
	@Inject LoggingService _loggingService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;
	@Inject EntitlementHelper _entitlementHelper;
	@Inject EntityDeliveryServiceParser _entityParser;

	private final Entity _entity;

	/**
	 * Constructor
	 */
	public EntityRefreshOperation(Entity entity) {
		super(true);
		_entity = entity;
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Started: %s", DpsLog.getName(_entity));

		// Start and end use the same category and label, built from the entity id and id, so the
		// logger can pair them into one timing for the request.
		if(MainApplication.isPerformance()) {
			if(_entity instanceof Publication) {
				PerformanceLogger.startTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
			} else {
				PerformanceLogger.startTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());		
		 	}
	 	}		
	 	String href =  _entity.getSelfHref();
		String latestHref = _entity.getLatestVersionHref();
		// Only collections switch to the latest-version link. For example, a collection with both
		// links fetches the latest one, while any other entity always uses its self link.
		if (_entity instanceof Collection && latestHref != null) href = latestHref;
		
		// The time is taken before the request so the token expiry can be turned into a timestamp
		// and duration relative to when the request was sent.
		long requestTimestampMillis = System.currentTimeMillis();
		String url = _settingsService.createDeliveryUrl(href);
		String mimeType = _versionedMimeTypes.getMimeType(_entity);
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _entity, mimeType);
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
		DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Response: %s", DpsLog.getName(_entity));

		if(MainApplication.isPerformance()) {
			if(_entity instanceof Publication) {
				PerformanceLogger.endTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
			} else {
				PerformanceLogger.endTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
		 	}
	 	}

	 	ResponseBody body = tokenResponse.response.body();
		try {
			// A non-2xx status, or a content type other than the expected mime type, is logged and
			// thrown as a bad response. The finally block still closes the body.
			if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
				throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);
			}

			EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
			DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Parsed: %s", DpsLog.getName(_entity));
			// If parsing yields no descriptor, the entity is left as it was and the refresh still
			// ends without error.
			if (desc!=null) {
				desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
				desc.edgeAuthTokenExpiration = Long.valueOf(tokenResponse.response.header("x-dps-edgeauth-expires-at"));
				desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");
				// The server's Date header is passed along with the request time, so the expiry
				// can be converted using both clocks.
				_entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response));
				processDependencies(desc);

				// If the descriptor's state matches, just update this guy.
				if (_entity.isSame(desc) || (_entity instanceof Collection && ((Collection)_entity).isSearch())) {
					// Search collections always take this path, even when isSame fails. The
					// existing entity is updated and saved instead of being replaced.
					_entity.updateWith(_key, this, desc, false);
					_entity.persist();

				} else if (desc instanceof DynamicContentDescriptor) {
					// A dynamic-content descriptor whose state differs from the entity is treated
					// as a bad response rather than stored as a new version.
					throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);

				} else {
					// A new version is created and saved. The unversioned reference for the old
					// entity id is looked up, and created only when the new entity is unversioned.
					// If one exists, it is pointed at the new entity as latest.
					Entity entity = _entityFactory.getOrCreateEntity(desc);
					entity.persist();
					UnversionedReference<Entity> reference = (UnversionedReference) UnversionedReference.getDao().queryForId(_entity.getEntityId());
					if (reference == null && !entity.isVersioned()) reference = _entityFactory.getOrCreateUnversionedReference(_entity.getEntityId(), _entity);
					if (reference != null) reference.setLatest(entity);
				}
			}


		} finally {
			if (body != null) {
				body.close();
			}
		}

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Done: %s", DpsLog.getName(_entity));
	}

	/**
	 * Logs an update error of the unexpected-response type and returns the exception to throw. For
	 * example, a 404 response records httpStatusCode "404" and builds a BAD_RESPONSE exception
	 * carrying the code 404 and the request URL.
	 */
	private DistributionException createDistributionException(String requestUrl, Response response) {
		String errorMessage = "Invalid EDS response: " + response.toString();

		LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
		clientEventPayload.httpStatusCode = Integer.toString(response.code());
		clientEventPayload.message = errorMessage;

		_loggingService
				.createLogBuilder()
				.setEntityId(_entity.getId())
				.setClientEvent(LoggingService.ClientEvent.UpdateError)
				.setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
				.setPayload(clientEventPayload)
                .send();

		return new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, requestUrl, response.code());
	}

	/**
	 * This hook is for sub-classes, so they can customize the processing of a new descriptor.
	 * @param newDesc the newly parsed {@link EntityDescriptor}
	 * @throws Throwable
	 */
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable {}

	@Override
	public String getThreadDescription() {
		// Thread labels use the entity's own string form.
		return _entity.toString();
	}
}
