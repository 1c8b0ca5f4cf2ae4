package com.adobe.symposium2017.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NameValuePair;
import com.adobe.symposium2017.utils.PerformanceLogger;
import com.adobe.symposium2017.utils.SharedPreferencesFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client for the viewer configuration service.
 */
@Singleton
class ConfigurationService {
    @Inject ConfigurationParser _configParser;
    @Inject SharedPreferencesFactory _sharedPreferencesFactory;
    @Inject HttpUtils _httpUtils;

    /**
     * Starts empty. An empty map means nothing is loaded yet, and both getters use that to decide
     * whether to load.
     */
    private Map<String, String> _endpoints = new ConcurrentHashMap<String, String> ();

    @Inject
    public ConfigurationService() {}

	/**
	 * Gets the endpoints from cache or using a refresh request
	 * @param configURL the URL for where we can find the configurations
	 * @return the configuration endpoints
	 * @throws IOException if the refresh fails and no cached endpoints exist
	 */
	public synchronized Map<String,String> getEndpoints(String configURL) throws IOException {
		// A request is made only when nothing is held in memory. After the first load, calls
		// return the held map with no network traffic.
		if (_endpoints.isEmpty()) {
			try {
				refreshEndpoints(configURL);
			}
			catch (IOException e) {
				// On a failed refresh, continue with the cached endpoints if there are any
				if (getCachedEndpoints().isEmpty()) {
					// This is rethrown only when the preference cache is also empty. Calling
					// getCachedEndpoints fills _endpoints from preferences as a side effect.
					throw e;
				}
			}
		}
		return _endpoints;
	}

	/**
	 * Gets the endpoints from cache
	 * @return the configuration endpoints
	 */
	public Map<String,String> getCachedEndpoints() {
		// Preferences are read only while memory is empty. setEndpoints writes every entry with
		// putString, so the unchecked cast holds for entries stored there.
		if (_endpoints.isEmpty()) {
			SharedPreferences vr = _sharedPreferencesFactory.getSharedPreferences(
					"ConfigurationPrefs", Context.MODE_PRIVATE);
			@SuppressWarnings("unchecked")
			Map<String,String> endpoints = (Map<String, String>) vr.getAll();
			if (endpoints != null && !endpoints.isEmpty()) {
				_endpoints.putAll(endpoints);
			}
		}
		return _endpoints;
	}

	/**
	 * Performs a refresh request for the endpoints
	 * @param configURL the URL for where to query the configurations service
	 * @throws IOException if the request fails or the response can't be parsed
	 */
	public synchronized void refreshEndpoints(String configURL) throws IOException {

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");
		if (MainApplication.isPerformance()) {
			PerformanceLogger.startTimeStamp("CONFIG_REQUEST",
					"Configuration request" + PerformanceLogger.URL + configURL);
		}
		
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("role", "viewer"));

		// For configURL "base" the request goes to "base/1?" followed by the encoded role=viewer
		// query.
		Request.Builder configURLRequestBuilder = _httpUtils.createRequestBuilder()
				.url(configURL + "/1" +"?" + _httpUtils.encodeUrlParameters(queryParams))
				.get();

		Request request = configURLRequestBuilder.build();
		Response response = _httpUtils.getHttpClient().newCall(request).execute();
		ResponseBody responseBody = response.body();

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");
		if (MainApplication.isPerformance()) {
			PerformanceLogger.endTimeStamp("CONFIG_REQUEST",
					"Configuration request" + PerformanceLogger.URL + configURL);
		}

		// The body is closed in finally on both the error and the parse path. A non-success status
		// becomes an IOException carrying the body text.
		try {
			if (!response.isSuccessful()) {
				throw new IOException(responseBody.string());
			}

			Map<String,String> endpoints = _configParser.parseViewerRoles(responseBody.byteStream());
			setEndpoints(endpoints);
		}
		finally {
			if (responseBody != null) {
				responseBody.close();
			}
		}
	}

	private synchronized void setEndpoints(Map<String,String> endpoints) {
		// An unchanged result returns early, before preferences are rewritten.
		if (endpoints != null && endpoints.equals(_endpoints)) {
			return;
		}

		// An empty or null result throws, so a response without endpoints never replaces the
		// cache. This is not an IOException, so the fallback in getEndpoints does not catch it.
		if (endpoints == null || endpoints.isEmpty()) {
			throw new IllegalArgumentException("Endpoints shouldn't be null");
		}

		_endpoints = endpoints;
		SharedPreferences vr = _sharedPreferencesFactory.getSharedPreferences(
				"ConfigurationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = vr.edit();
		// Clearing first stops names missing from the new result from staying in preferences.
		prefsEditor.clear();
		for (Map.Entry<String, String> endpoint : _endpoints.entrySet()) {
			prefsEditor.putString(endpoint.getKey(), endpoint.getValue());
		}
		// apply writes to disk in the background; the in-memory map is already updated.
		prefsEditor.apply();
	}
}
