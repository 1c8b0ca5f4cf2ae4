/*
 * Refreshes an article's product ids from the delivery service. The article's productIdsHref is
 * turned into a delivery URL and fetched through the entitlement helper as a PRODUCT_IDS metadata
 * request. A failed status or wrong content type is logged, reported as an ArticleUpdateError
 * client event, and raised as an IOException carrying the body text. Otherwise the product ids are
 * parsed from the body stream into a new ArticleDescriptor and applied to the article with the
 * operation's _key. The injected fields must be set before doWork runs.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class RefreshProductIdsOperation extends Operation<OperationProgress> {

    private final Article _article;
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject LoggingService _loggingService;
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject EntitlementHelper _entitlementHelper;

    public RefreshProductIdsOperation(final Article article) {
        super(true);
        _article = article;
    }

    @Override
    protected void doWork() throws Throwable {
        // Falls back to the article id when it has no name, so the log line always identifies the
        // article.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds: %s", _article.getName() != null ? _article.getName() : _article.getId());
        final String url = _settingsService.createDeliveryUrl(_article.getProductIdsHref());

        final EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _article.getPublication().getCurrent(), VersionedEntityMimeTypes.PRODUCT_IDS);
        // The body is taken before the try so the finally block can close it on both the success
        // and the error path.
        final ResponseBody body = tokenResponse.response.body();

        try {
            // Either check failing is treated as the same error, e.g. a 200 with the wrong content
            // type is rejected just like a 404.
            if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, VersionedEntityMimeTypes.PRODUCT_IDS)) {
                // The status is sent as a string, e.g. 404 becomes "404".
                final String responseCode = Integer.toString(tokenResponse.response.code());
                DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" +tokenResponse.response.code());
                final LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = responseCode;
                clientEventPayload.message = "Invalid product ids response";

                _loggingService.createLogBuilder()
                        .setEntityId(_article.getId())
                        .setClientEvent(LoggingService.ClientEvent.ArticleUpdateError)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                        .setPayload(clientEventPayload)
                        .send();
                // The body text becomes the exception message; the finally block still closes the
                // body after this throw.
                throw new IOException(body.string());
            }

            // Only productIds is filled on the new descriptor, and it is then applied to the
            // article through updateWith.
            final ArticleDescriptor articleDescriptor = new ArticleDescriptor();
            articleDescriptor.productIds = _entityParser.parseProductIds(body.byteStream());
            _article.updateWith(_key, this, articleDescriptor, false);
        }
        finally {
            // Guarded because the response may have no body.
            if (body != null) body.close();
        }

        // This is reached only on success, since the error path throws before it.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds Done: %s", _article.getName() != null ? _article.getName() : _article.getId());
    }
}
