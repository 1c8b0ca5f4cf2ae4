/*
 * Lets the object graph provide WebViewUtils as a singleton by calling its no-argument
 * constructor; there are no fields to inject.
 */
package com.adobe.symposium2017.web;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("com.adobe.symposium2017.web.WebViewUtils", "members/com.adobe.symposium2017.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    WebViewUtils result = new WebViewUtils();
    return result;
  }
}
