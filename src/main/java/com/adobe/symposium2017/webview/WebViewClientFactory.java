/*
 * Injectable singleton factory that returns a new InAppBrowserClient, built from the given
 * DynamicContent and shared-resource map, on each call, holding no state of its own.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class for creating WebViewClients
 */
@Singleton
public class WebViewClientFactory {

	@Inject
	public WebViewClientFactory() {
	}

	public InAppBrowserClient createInAppBrowserClient(DynamicContent dynamicContent, Map<String, SharedResource> sharedResourcesMap) {
		return new InAppBrowserClient(dynamicContent, sharedResourcesMap);
	}
}
