/*
 * Builds client error reports as a JSON tree and sends them off the caller's thread. A caller gets
 * a LogBuilder from createLogBuilder, sets the fields it knows, and then calls send. send adds the
 * project id, segment, viewer version and time, turns the report into a string, and queues post on
 * the background executor. post reads the endpoint only when it runs and drops the report if there
 * is none. It catches every exception, so a report never passes an error back to the caller.
 */
package com.adobe.symposium2017.logging;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports client errors to the configuration's "logging" endpoint. Each report is one JSON object
 * POSTed in the background; failures to send are only logged.
 */
@Singleton
public class LoggingService {
    /**
     * Content type of every report body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** The client operation that failed. */
    public enum ClientEvent {
        UpdateError, EntitlementUpdateError, DownloadError,
        ArticleUpdateError, ArticleDownloadError, ArticleManifestError, ArticleParseError,
        DynamicBannerDownloadError, DynamicBannerManifestError, DynamicBannerParseError
    }

    /** How it failed. */
    public enum ClientEventErrorType {
        /**
         * name() writes these constants into the report exactly as spelled, in lower case.
         */
        unexpectedResponse, missingData, xmlParse
    }

    /** Details of a failed request. */
    public static class ClientEventPayload {
        public String httpStatusCode;
        public String message;
    }

    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final BackgroundExecutor _executor;
    /**
     * Shared by all builders: it creates their report nodes and converts their payloads.
     */
    private final ObjectMapper _mapper = new ObjectMapper();

    @Inject
    public LoggingService(SettingsService settingsService, HttpUtils httpUtils, BackgroundExecutor executor) {
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _executor = executor;
    }

    public LogBuilder createLogBuilder() {
        return new LogBuilder();
    }

    /**
     * Collects one report; {@link #send()} posts it.
     */
    public class LogBuilder {
        /**
         * An inner class, so each builder reaches the service's mapper and settings.
         */
        private final ObjectNode _report = _mapper.createObjectNode();

        public LogBuilder setEntityId(String entityId) {
            // ObjectNode.put replaces an existing field, so calling a setter twice keeps only the
            // last value.
            _report.put("entityId", entityId);
            return this;
        }

        public LogBuilder setClientEvent(ClientEvent event) {
            _report.put("clientEvent", event.name());
            return this;
        }

        public LogBuilder setClientEventErrorType(ClientEventErrorType errorType) {
            _report.put("clientEventErrorType", errorType.name());
            return this;
        }

        public LogBuilder setMessage(String message) {
            _report.put("message", message);
            return this;
        }

        public LogBuilder setPayload(ClientEventPayload payload) {
            // valueToTree turns the payload's public fields into a nested object, such as
            // {"httpStatusCode":"404","message":"..."}.
            _report.set("payload", _mapper.valueToTree(payload));
            return this;
        }

        public void send() {
            _report.put("projectId", _settingsService.getProjectId());
            _report.put("deviceSegment", _settingsService.getSegmentName());
            _report.put("viewerVersion", MainApplication.getViewerVersion());
            _report.put("timestamp", System.currentTimeMillis());
            // The string is made on the calling thread, so later changes to this builder never
            // reach the queued report. A second send posts another report with a fresh timestamp.
            final String body = _report.toString();
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    post(body);
                }
            });
        }
    }

    private void post(String body) {
        try {
            String endpoint = _settingsService.getLoggingEndpoint();
            // No endpoint is configured, so the report is logged locally and then dropped.
            if (endpoint == null) {
                DpsLog.w(DpsLogCategory.LOGGING, "No logging endpoint; dropping report %s", body);
                return;
            }
            Request request = _httpUtils.createRequestBuilder().url(endpoint).post(RequestBody.create(JSON, body)).build();
            // try-with-resources closes the response. Its body is never read; only the status code
            // is logged.
            try (Response response = _httpUtils.getHttpClient().newCall(request).execute()) {
                DpsLog.d(DpsLogCategory.LOGGING, "Sent report, response %d: %s", response.code(), body);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed endpoint or a network failure, stops here and
            // never reaches the executor.
            DpsLog.w(DpsLogCategory.LOGGING, e, "Could not send report %s", body);
        }
    }
}
