/*
 * Dagger provider binding that builds WebViewClientFactory with its no-argument constructor; the
 * true flag marks the binding singleton, in line with the class's @Singleton annotation.
 */
package com.adobe.symposium2017.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {
  public WebViewClientFactory$$InjectAdapter() {
    super("com.adobe.symposium2017.webview.WebViewClientFactory", "members/com.adobe.symposium2017.webview.WebViewClientFactory", true, WebViewClientFactory.class);
  }

  @Override
  public WebViewClientFactory get() {
    WebViewClientFactory result = new WebViewClientFactory();
    return result;
  }

}
