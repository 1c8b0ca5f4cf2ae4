/*
 * Signs a user in against a direct entitlement server by posting XML credentials and turning the
 * reply into a DirectEntitlementResponse. getToken builds the body with the injected parser, adds
 * app id, marketing version and device id as query parameters, sends the request synchronously
 * through the HttpUtils client, and hands a successful body back to the parser. Every collaborator
 * is an injected field, so an instance built with the bare constructor has null fields and fails
 * on the first call.
 */
package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NameValuePair;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Service class used to communicate with a direct entitlement server. This class should be accessed by instantiating it via dependency injection.
 */

@Singleton
public class DirectEntitlementService {

	protected final static MediaType CONTENT_TYPE_XML = MediaType.parse("application/xml");

	@Inject
	HttpUtils _httpUtils;

	@Inject
	SettingsService _settingsService;

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	DirectEntitlementParser _xmlParser;

	@Inject
	AnalyticsTracker _analyticsTracker;

	@Inject
	public DirectEntitlementService() {}

	public DirectEntitlementResponse getToken(String entitlementUrl, String username, String password, String bundleId) throws IOException {
		DirectEntitlementResponse der;

		// Missing credentials skip the network call and return a default response whose
		// httpResponseCode stays -1.
		if (Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password)) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
			der = new DirectEntitlementResponse();
		} else {
			final String postBody = _xmlParser.createCredentialsPayload(username, password);
			final List<NameValuePair> queryParams = new ArrayList<>();
			queryParams.add(new NameValuePair("appId", bundleId));
			queryParams.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
			queryParams.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));

			// The URL is the base entitlement URL plus /SignInWithCredentials and the query string
			// built from the three pairs in order: appId, appVersion, uuid.
			final Request request = _httpUtils.createRequestBuilder()
					.url(entitlementUrl + "/SignInWithCredentials?" + _httpUtils.encodeUrlParameters(queryParams))
					.post(RequestBody.create(CONTENT_TYPE_XML, postBody))
					.addHeader("Accept", CONTENT_TYPE_XML.toString())
					.build();

			// execute blocks the calling thread, and a network failure surfaces as an IOException
			// thrown to the caller.
			final Response response = _httpUtils.getHttpClient().newCall(request).execute();
			final ResponseBody body = response.body();
			der = new DirectEntitlementResponse();
			try {
				if (response.isSuccessful()) {
					der = _xmlParser.parseSignInResponse(body.byteStream());
				} else {
					// On a failed status only the code is recorded; token and errorCode stay null.
					der.httpResponseCode = response.code();
					DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", response.code());
				}

			} finally {
				// Closing the body in finally releases the connection whether parsing succeeds or
				// throws.
				if (body != null) {
					body.close();
				}
			}

			// Make sure that if something wonky happens, we return something.
			if (der == null) {
				der = new DirectEntitlementResponse();
			}
		}
		return der;
	}
}
