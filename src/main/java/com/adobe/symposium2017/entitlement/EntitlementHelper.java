/*
 * Authorizes requests to the delivery service and runs them, with one retry when an edge auth
 * token is rejected. There are two kinds of credentials. Entities cache edge auth tokens, which
 * are sent as an x-dps-edgeauth-token header or through the token's own headers.
 * EntitlementService supplies signature, signing-key-id and Base64 ticket headers, and falls back
 * to the project access ticket. performHttpRequest is the hub: it picks credentials for the kind
 * of request, executes the request, and on a 401 or 403 answered to a still-valid token it
 * invalidates that token and calls itself once more. New tokens come from refreshEdgeAuthToken,
 * which sends a HEAD metadata request through performHttpRequest and reads the token headers from
 * the reply. fetchEdgeAuthToken holds a lock per entity from _entityLocks while it checks and
 * refreshes.
 */
package com.adobe.symposium2017.entitlement;

import android.util.Base64;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Banner;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.enums.AccessState;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * EntitlementHelper gets and refreshes headers and fields necessary to fetch entitled entities.
 * The steps taken are this:
 *
 * - try to get a cached and unexpired entitlement.
 * - if not found, goto the network and try to refresh it.
 * - if refreshed successfully but still not found, use the project access ticket (unentitled).
 */
@Singleton
public class EntitlementHelper {
    /**
     * These fields are filled by the injection adapter after construction and are null until then.
     */
    @Inject EntitlementService _entitlementService;
    @Inject NetworkUtils _networkUtils;
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject PreferencesService _preferencesService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;

    /**
     * One lock object per entity, looked up through Entity equals and hashCode, so entities that
     * compare equal share a lock. Weak keys let an entry disappear once its entity is no longer
     * referenced elsewhere. All access goes through getEntityLock, which synchronizes on this map.
     */
    private final Map<Entity, Object> _entityLocks = new WeakHashMap<>();

    /**
     * Constructor for Dagger.
     */
    @Inject
    public EntitlementHelper() {
    }

    /**
     * Used for thumbnails: a token of any scope is accepted and no parent collection is involved.
     */
    public EdgeAuthToken fetchThumbnailEdgeAuthToken(Entity entity) {
        return fetchEdgeAuthToken(entity, null, true, false);
    }

    /**
     * Used for content: for an Article the token must have the "contents" scope, and the parent
     * collection goes into the refresh request.
     */
    public EdgeAuthToken fetchContentEdgeAuthToken(Entity entity, Collection parentCollection) {
        return fetchEdgeAuthToken(entity, parentCollection, false, false);
    }

    /**
     * Same as a thumbnail token, except that a missing token is refreshed only while the device is
     * online.
     */
    public EdgeAuthToken fetchGlideThumbnailEdgeAuthToken(Entity entity) {
        return fetchEdgeAuthToken(entity, null, true, true);
    }

    /**
     * Adds signature, signing key id and ticket headers for fetching entities with the given
     * product ids. It first tries a cached entitlement, then refreshes once and tries again, and
     * finally uses the project access ticket. The headers are appended, so calling this twice on
     * one builder sends each header twice.
     */
    public void addGetEntityHeaders(Request.Builder requestBuilder, List<String> productIds)
            throws IOException, DistributionException {
        // Projects that require authentication are rejected with ENTITLEMENT_ERROR before any
        // lookup.
        if (_entitlementService.isAuthenticationRequired()) {
            throw new DistributionException(ViewerExceptionCode.ENTITLEMENT_ERROR, "Authentication required project but code path unimplemented", null, null, -1);
        }

        String signature;
        String signingKeyId;
        String accessTicket;

        Entitlement entitlement = _entitlementService.getExistingEntitlement(productIds);
        // Both a missing result and a result that is not an entitlement trigger exactly one
        // refresh.
        if (entitlement == null || !entitlement.isEntitlement()) {
            // Refresh the entitlement and try again.
            _entitlementService.refreshEntitlements(productIds);
            entitlement = _entitlementService.getExistingEntitlement(productIds);
        }

        // If the refresh still gives no usable entitlement, the request goes out unentitled with
        // the project access ticket.
        if (entitlement == null || !entitlement.isEntitlement()) {
            // Use the unentitled project access ticket if necessary.
            ensureProjectAccessTicket();
            // ensureProjectAccessTicket either leaves a non-null ticket here or throws, so pat can
            // be read without a null check.
            ProjectAccessTicket pat = _entitlementService.getProjectAccessTicket();
            signature = pat.signature;
            signingKeyId = pat.signingKeyId;
            accessTicket = pat.ticket;
        }
        else {
            signature = entitlement.getSignature();
            signingKeyId = entitlement.getSigningKeyId();
            accessTicket = entitlement.getAccessTicket();
        }

        requestBuilder.addHeader(EntitlementService.SIGNATURE_HEADER, signature);
        requestBuilder.addHeader(EntitlementService.SIGNING_KEY_ID_HEADER, signingKeyId);

        // The ticket is Base64-encoded from its UTF-8 bytes with NO_WRAP so that the header value
        // stays on one line. For example, "abc" is sent as "YWJj".
        byte[] ticketBytes = accessTicket.getBytes(StandardCharsets.UTF_8);
        requestBuilder.addHeader(EntitlementService.TICKET_HEADER, Base64.encodeToString(ticketBytes, Base64.NO_WRAP));
    }

    /**
     * Fetches the product ids of an article, authorized with the current publication's metadata
     * credentials. An authentication failure gets one retry, and the response body is closed on
     * every path.
     */
    public List<String> getArticleProductIds(String articleName) throws IOException, DistributionException {
        DpsLog.d(DpsLogCategory.DELIVERY, "Fetching article product ids for %s", articleName);
        String productIdHref = _httpUtils.createGetArticleProductIdsHref(articleName);

        // A null href means no request is sent, and the caller gets a new empty mutable list.
        if (productIdHref == null) {
            return new ArrayList<>();
        }

        String requestUrl = _settingsService.createDeliveryUrl(productIdHref);

        Request.Builder requestBuilder = _httpUtils.createRequestBuilder()
                .url(requestUrl);
        _httpUtils.addMimeType(requestBuilder, VersionedEntityMimeTypes.PRODUCT_IDS);

        // Because the entity is a Publication, fetchMetadataEdgeAuthToken uses the publication's
        // edge auth token when it has a valid one and otherwise uses the project access ticket.
        Publication publication = (Publication) MainApplication.getPublication().getCurrent();
        EdgeAuthToken token = fetchMetadataEdgeAuthToken(requestBuilder, publication, null, false);
        Request request = requestBuilder.build();

        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody responseBody = response.body();

        // On a 401 or 403 with a valid token, the first body is closed and the token is
        // invalidated. The rebuilt request therefore no longer finds that token and is authorized
        // with project access ticket headers instead.
        if (shouldRetryWithNewAuthToken(requestUrl, response, token, publication)) {
            // Retry once.
            requestBuilder = _httpUtils.createRequestBuilder().url(requestUrl);
            _httpUtils.addMimeType(requestBuilder, VersionedEntityMimeTypes.PRODUCT_IDS);
            token = fetchMetadataEdgeAuthToken(requestBuilder, publication, null, false);
            request = requestBuilder.build();

            response = _httpUtils.getHttpClient().newCall(request).execute();
            responseBody = response.body();

            // A second authentication failure is only logged. The response still goes through the
            // status checks below, which turn it into an exception.
            if (isResponseEdgeAuthTokenFailure(response, token)) {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, "Failed getArticleProductIds twice due to authentication. Response code %d. url=\"%s\", publication=\"%s\", scope=%s",
                        response.code(), requestUrl, publication.getId(), token.scope);
            }
        }

        try {
            // A 404 maps to NOT_FOUND and any other non-2xx status maps to BAD_RESPONSE. In both
            // cases the body text is kept as the cause and the status code is passed along.
            if (!response.isSuccessful()) {
                if (response.code() == 404) {
                    throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "Article product ids request failed",
                            new IOException(responseBody.string()), request == null ? null : request.url().toString(), response.code());
                }
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Article product ids request failed",
                        new IOException(responseBody.string()), request == null ? null : request.url().toString(), response.code());
            }

            return _entityParser.parseProductIds(responseBody.byteStream());
        }
        finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    /**
     * Content request that may be retried once; it is authorized with the content edge auth token.
     */
    public TokenResponse performBasicHttpRequest(String requestUrl, Entity entity, Collection parentCollection) throws IOException, DistributionException {
        return performHttpRequest(requestUrl, entity, parentCollection, true, false, false, null, false, null, false);
    }

    /**
     * Same as the basic request, with the caller's extra headers appended after the token headers.
     */
    public TokenResponse performBasicHttpRequest(String requestUrl, Entity entity, Collection parentCollection, Map<String, String> hashMap) throws IOException, DistributionException {
        return performHttpRequest(requestUrl, entity, parentCollection, true, false, false, null, false, hashMap, false);
    }
    /**
     * Thumbnail-scope token that is refreshed only while online, plus the caller's headers, with
     * one retry allowed.
     */
    public TokenResponse performGlideHttpRequest(String requestUrl, Entity entity, Map<String, String> glideHeaders) throws IOException, DistributionException {
        return performHttpRequest(requestUrl, entity, null, true, false, false, null, false, glideHeaders, true);
    }

    /**
     * Metadata request authorized by fetchMetadataEdgeAuthToken and sent with the given MIME type,
     * with one retry allowed.
     */
    public TokenResponse performMetadataHttpRequest(String requestUrl, Entity entity, String mimeType) throws IOException, DistributionException {
        return performHttpRequest(requestUrl, entity, null, true, true, false, mimeType, false, null, false);
    }

    /**
     * Builds, authorizes and executes one request and returns it together with the token that was
     * used. Metadata requests get their headers written by fetchMetadataEdgeAuthToken. Other
     * requests use the content or Glide token, and if there is no token they go out without edge
     * auth headers. The returned response is still open, so the caller has to close its body.
     * Example: a 403 answered to a valid token with shouldRetryWithNewToken set to true leads to
     * exactly one more call with the flag set to false.
     */
    public TokenResponse performHttpRequest(String url, Entity entity, Collection parentCollection, boolean shouldRetryWithNewToken,
                                            boolean isMetadataRequest, boolean requireContentsScope, String mimeType, boolean isHeadRequest,
                                            Map<String, String> additionalHeaders, boolean isGlideRequest) throws IOException, DistributionException {
        EdgeAuthToken token;
        Request.Builder requestBuilder = _httpUtils.createRequestBuilder();

        // HEAD requests are used by refreshEdgeAuthToken, which needs only the response headers.
        if (isHeadRequest) {
            requestBuilder.head();
        }

        if (isMetadataRequest) {
            token = fetchMetadataEdgeAuthToken(requestBuilder, entity, parentCollection, requireContentsScope);
            _httpUtils.addMimeType(requestBuilder, mimeType);
        }
        else {
            if (isGlideRequest) {
                token = fetchGlideThumbnailEdgeAuthToken(entity);
            }
            else {
                token = fetchContentEdgeAuthToken(entity, parentCollection);
            }
            if (token != null) {
                _httpUtils.setHeaders(requestBuilder, token.getHeaders());
            }
        }

        // Extra headers are appended with addHeader, so a name that matches an auth header adds a
        // second value instead of replacing the first.
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                String key = entry.getKey();
                requestBuilder.addHeader(key, entry.getValue());
            }
        }

        Request request = requestBuilder.url(url).build();
        Response response = _httpUtils.getHttpClient().newCall(request).execute();

        TokenResponse tokenResponse;
        // Because of short-circuit evaluation, the failure check, the token invalidation and the
        // body close all happen only while a retry is still allowed.
        if (shouldRetryWithNewToken && shouldRetryWithNewAuthToken(url, response, token, entity)) {
            // The retry passes false, so there are never more than two requests. The old token is
            // now invalid, so the recursive call picks up a new one or the fallback headers.
            tokenResponse = performHttpRequest(url, entity, parentCollection, false, isMetadataRequest, requireContentsScope, mimeType, isHeadRequest, additionalHeaders, isGlideRequest);

            if (isResponseEdgeAuthTokenFailure(tokenResponse.response, tokenResponse.token)) {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, "Failed twice due to authentication. Response code %d. url=\"%s\", entity=\"%s\", scope=%s",
                        tokenResponse.response.code(), url, entity.getId(), tokenResponse.token.scope);
            }
        }
        else {
            // The URL is taken from the built request, which means it is in OkHttp's parsed form
            // rather than the caller's original string.
            tokenResponse = new TokenResponse(request.url().toString(), response, token);
        }

        return tokenResponse;
    }

    /**
     * Returns true only for an authentication failure, and in that case it also has side effects:
     * the token is invalidated and the response body is closed. After a true result, the response
     * must not be read.
     */
    private boolean shouldRetryWithNewAuthToken(String requestUrl, Response response, EdgeAuthToken token, Entity entity) {
        boolean shouldRetry = false;

        if (isResponseEdgeAuthTokenFailure(response, token)) {
            shouldRetry = true;
            token.invalidate();
            DpsLog.w(DpsLogCategory.ENTITLEMENT, "Response code was %d. Invalidated the authentication token and retrying. url=\"%s\" entity=\"%s\", scope=%s",
                    response.code(), requestUrl, entity.getId(), token.scope);

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                responseBody.close();
            }
        }

        return shouldRetry;
    }

    /**
     * A failure requires a non-2xx status, a token that is present and still valid, and a code of
     * 401 or 403. For example, a 403 with a valid token gives true, a 500 gives false, and a 401
     * with a null token gives false, because there is no token to replace.
     */
    private boolean isResponseEdgeAuthTokenFailure(Response response, EdgeAuthToken token) {
        boolean failure = false;
        if (!response.isSuccessful() && token != null && token.isValid()) {
            int code = response.code();
            if (code == 401 || code == 403) {
                failure = true;
            }
        }

        return failure;
    }

    /**
     * Fetches entity headers for metadata requests.
     *
     * @param requestBuilder request to set the fetched headers on
     * @return the valid edge auth token that was applied, or null if entitlement headers were used
     */
    private EdgeAuthToken fetchMetadataEdgeAuthToken(Request.Builder requestBuilder, Entity entity, Collection parentArticle, boolean requiredContentsScope)
            throws IOException, DistributionException {
        String signature = null;
        String signingKeyId = null;
        String accessTicket = null;
        EdgeAuthToken edgeAuthToken = null;

        // Authentication-required projects are rejected before any headers are added.
        if (_entitlementService.isAuthenticationRequired()) {
            throw new DistributionException(ViewerExceptionCode.ENTITLEMENT_ERROR, "Authentication required project but code path unimplemented", null, null, -1);
        }

        // A Publication can use only its edge auth token. A Collection can use only its own
        // entitlement, and only when it is entitled. An Article tries its token first, requiring
        // "contents" scope when asked to.
        if (entity instanceof Publication) {
            edgeAuthToken = getValidEdgeAuthToken(entity);
        }
        else if (entity instanceof Collection) {
            Collection collection = (Collection) entity;
            if (collection.isEntitled()) {
                signature = collection.getEntitlement().getSignature();
                signingKeyId = collection.getEntitlement().getSigningKeyId();
                accessTicket = collection.getEntitlement().getAccessTicket();
            }
        }
        else if (entity instanceof Article) {
            Article article = (Article) entity;
            edgeAuthToken = getValidEdgeAuthToken(article, requiredContentsScope);
            // A child article with no contents-scope token uses signed headers when it is
            // PROTECTED, or METERED while metering is off. The lookup uses the parent's product
            // ids followed by the article's, with duplicates kept; for example, ["a"] and ["b"]
            // give ["a","b"]. Only the cached entitlement is consulted, and no refresh is done.
            if (edgeAuthToken == null && requiredContentsScope) {
                if (parentArticle != null) {
                    //This is a child article, content of which should be fetched with contents token
                    if (article.getAccessState() == AccessState.PROTECTED ||
                            (!_entitlementService.isMeteringEnabled() && article.getAccessState() == AccessState.METERED)) {
                        Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(
                                Iterables.concat(parentArticle.getProductIds(), article.getProductIds())));
                        if (entitlement != null && entitlement.isEntitlement()) {
                            signature = entitlement.getSignature();
                            signingKeyId = entitlement.getSigningKeyId();
                            accessTicket = entitlement.getAccessTicket();
                        } else {
                            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Couldn't get required headers for article: %s", entity.getName());
                        }
                    }
                }
            }
        }

        // This runs whenever no signature was set, including when an edge auth token was found. A
        // missing project ticket can therefore still trigger refreshProjectInfo or throw.
        if (signature == null) {
            // As a last resort, we use project access ticket
            ensureProjectAccessTicket();
            ProjectAccessTicket pat = _entitlementService.getProjectAccessTicket();
            signature = pat.signature;
            signingKeyId = pat.signingKeyId;
            accessTicket = pat.ticket;
        }

        // The token takes precedence, and the signed headers are added only when there is no
        // token.
        if (edgeAuthToken != null) {
            requestBuilder.addHeader("x-dps-edgeauth-token", edgeAuthToken.token);
        }
        else {
            requestBuilder.addHeader(EntitlementService.SIGNATURE_HEADER, signature);
            requestBuilder.addHeader(EntitlementService.SIGNING_KEY_ID_HEADER, signingKeyId);

            byte[] ticketBytes = accessTicket.getBytes(StandardCharsets.UTF_8);
            requestBuilder.addHeader(EntitlementService.TICKET_HEADER, Base64.encodeToString(ticketBytes, Base64.NO_WRAP));
        }

        return edgeAuthToken;
    }

    /**
     * Makes one attempt to load project info when no ticket is cached, and throws
     * ENTITLEMENT_ERROR if the ticket is still missing afterwards.
     */
    private void ensureProjectAccessTicket() throws IOException, DistributionException {
        if (_entitlementService.getProjectAccessTicket() == null) {
            _entitlementService.refreshProjectInfo();
            if (_entitlementService.getProjectAccessTicket() == null) {
                throw new DistributionException(ViewerExceptionCode.ENTITLEMENT_ERROR, "Couldn't fetch project access ticket", null, null, -1);
            }
        }
    }

    /**
     * Returns a valid token for the entity, refreshing it under the entity's lock when needed. A
     * null entity gives null, and failures during refresh are logged and also give null instead of
     * being thrown.
     */
    private EdgeAuthToken fetchEdgeAuthToken(Entity entity, Collection parentCollection, boolean isForThumbnailRequest, boolean isForGlideRequest) {
        EdgeAuthToken edgeAuthToken = null;
        if (entity != null) {
            // Getting a valid edgeAuthToken has the potential to be a costly operation (especially if we
            // need to fallback to a Publication token).  It also has the potential
            // for more than one thread to attempt at the same time potentially causing multiple requests for
            // a potentially costly operation.  Ensure only one
            // thread at a time can encounter these behaviors for this entity by obtaining the lock associated with
            // this entity from the pool.
            Object lock = getEntityLock(entity);
            synchronized (lock) {
                // If this is an Article and we are not thumbnailing, we need
                // an "Articles Token" with the contents scope.
                if (entity instanceof Article && !isForThumbnailRequest) {
                    edgeAuthToken = getValidEdgeAuthToken(entity, true);
                }
                // If we are thumbnailing or accessing anything else, any scope is accepted.
                else {
                    edgeAuthToken = getValidEdgeAuthToken(entity);
                }

                // If we failed to obtain a valid edgeAuthToken, attempt to obtain one.
                if (edgeAuthToken == null) {
                    // Banners, dynamic banners and shared resources do not refresh their own
                    // token; they borrow the current publication's. The recursion takes the
                    // publication's lock while this entity's lock is still held.
                    if (entity instanceof Banner || entity instanceof DynamicBanner || entity instanceof SharedResource) {
                        edgeAuthToken = fetchEdgeAuthToken(entity.getPublication().getCurrent(), null, isForThumbnailRequest, isForGlideRequest);
                    } else {
                        // Glide requests only refresh the token when online.
                        if (!isForGlideRequest || _networkUtils.isOnline()) {
                            try {
                                // The refresh asks for "contents" scope only for non-thumbnail
                                // article requests. The re-read that follows accepts a token of
                                // any scope.
                                refreshEdgeAuthToken(entity, parentCollection, !isForThumbnailRequest && entity instanceof Article);
                                // At this point the edgeAuthToken could still be null.
                                edgeAuthToken = getValidEdgeAuthToken(entity);
                            } catch (Exception e) {
                                // Every exception is caught here, including NumberFormatException
                                // from parsing the expiry header.
                                DpsLog.e(DpsLogCategory.DELIVERY, e, "Failed to refresh edgeAuthToken");
                            }
                        }
                    }
                }
            }
        }
        return edgeAuthToken;
    }

    private EdgeAuthToken getValidEdgeAuthToken(Entity entity) {
        return getValidEdgeAuthToken(entity, false);
    }

    /**
     * Returns the entity's token, or null if it is expired, timestamped in the future, lacking the
     * required "contents" scope, or invalidated, checked in that order. Example: with timestamp
     * 1000 and duration 300, the token is usable from second 1000 up to and including 1299.
     * Rejecting a token does not remove it from the entity.
     */
    private EdgeAuthToken getValidEdgeAuthToken(Entity entity, boolean useArticlesToken) {
        EdgeAuthToken retval = entity.getEdgeAuthToken();
        if (retval == null) {
            retval = null;
        }
        else {
            // The comparison is in whole seconds, to match timestamp and duration.
            long currentSystemTimeInSeconds = System.currentTimeMillis() / 1000;
            if (currentSystemTimeInSeconds >= retval.timestamp + retval.duration) {
                // Discard the token since it has expired.
                DpsLog.v(DpsLogCategory.ENTITLEMENT, "Edge auth token expired (%d >= %d + %d) for entity: \"%s\"",
                        currentSystemTimeInSeconds, retval.timestamp, retval.duration, entity.getName());
                retval = null;
            }
            else if (retval.timestamp > currentSystemTimeInSeconds) {
                // Discard the token since the token was created in the future.
                DpsLog.w(DpsLogCategory.ENTITLEMENT, "Edge auth token is not valid because the current system time (%d) is less than the system time when the token was generated (%d). \"%s\"",
                        currentSystemTimeInSeconds, retval.timestamp, entity.getName());
                retval = null;
            }
            else if (useArticlesToken && !"contents".equals(retval.scope)) {
                DpsLog.v(DpsLogCategory.ENTITLEMENT, "Edge auth token's scope (%s) is not CONTENT. \"%s\"", retval.scope, entity.getName());
                retval = null;
            }
            else if (!retval.isValid()) {
                DpsLog.v(DpsLogCategory.ENTITLEMENT, "Edge auth token is not valid. We invalidated it somewhere. \"%s\"", entity.getName());
                retval = null;
            }
        }
        return retval;
    }

    /**
     * Refreshes the entity's edge auth token with a HEAD metadata request.
     *
     * @param entity entity to refresh the token for
     */
    private void refreshEdgeAuthToken(Entity entity, Collection parentCollection, boolean useArticlesToken) throws IOException, DistributionException {
        // The request is a HEAD metadata request to the entity's self href with no retry,
        // authorized by fetchMetadataEdgeAuthToken.
        String requestUrl = _settingsService.createDeliveryUrl(entity.getSelfHref());
        String mimeType = _versionedMimeTypes.getMimeType(entity);

        TokenResponse tokenResponse = performHttpRequest(requestUrl, entity, parentCollection, false, true, useArticlesToken, mimeType, true, null, false);
        ResponseBody responseBody = tokenResponse.response.body();

        try {
            // The token is taken only from a successful response whose content type matches the
            // entity's versioned MIME type.
            if (tokenResponse.response.isSuccessful() && _httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                String token = tokenResponse.response.header("x-dps-edgeauth-token");
                String strExpires = tokenResponse.response.header("x-dps-edgeauth-expires-at");
                String scope = tokenResponse.response.header("x-dps-edgeauth-scope");
                // A missing token or expiry leaves the entity unchanged. The scope header is
                // allowed to be missing.
                if (token == null || strExpires == null) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, "Failed to set edgeAuthToken. Token and expiration must not be null. \"%s\"", entity.getName());
                    return;
                }

                long expires = Long.parseLong(strExpires);
                long millis = _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response);
                if (millis <= 0) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, "Failed to process valid Date (%d) from response. \"%s\"", millis, entity.getName());
                    return;
                }

                // The lifetime is computed as the server expiry minus the server Date, so it does
                // not depend on the device clock's offset, and it is then anchored to local time.
                // Example: with an expiry of 10000 and a Date of 9400000 ms, the duration is 600
                // seconds starting from now.
                EdgeAuthToken edgeAuthToken = new EdgeAuthToken(token, (System.currentTimeMillis() / 1000), (expires - (millis / 1000)), scope);

                // The new token replaces the old one on the entity and is saved in the background.
                entity.setEdgeAuthToken(edgeAuthToken);
                entity.backgroundPersist();
                DpsLog.v(DpsLogCategory.ENTITLEMENT, "Set new edgeAuthToken to entity: %s", entity.getName());
            }
            else {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, "Failed to set new edgeAuthToken to entity: %s. Response code: %d", entity.getName(), tokenResponse.response.code());
            }
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    /**
     * Returns the same lock for an entity for as long as its entry exists, creating the lock on
     * first use. The map is synchronized because WeakHashMap is not thread-safe.
     */
    private Object getEntityLock(Entity entity) {
        synchronized (_entityLocks) {
            Object lock;
            if (_entityLocks.containsKey(entity)) {
                lock = _entityLocks.get(entity);
            } else {
                lock = new Object();
                _entityLocks.put(entity, lock);
            }
            return lock;
        }
    }

    /**
     * Carries the final URL, the still-open response and the token that was used; the token is
     * null when signed headers were sent instead.
     */
    public static class TokenResponse {
        public final String requestUrl;
        public final Response response;
        public final EdgeAuthToken token;

        public TokenResponse(String requestUrl, Response response, EdgeAuthToken token) {
            this.requestUrl = requestUrl;
            this.response = response;
            this.token = token;
        }
    }
}
