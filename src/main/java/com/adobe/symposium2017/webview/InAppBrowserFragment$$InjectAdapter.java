/*
 * Dagger binding that both builds and injects the in-app browser fragment. attach resolves
 * bindings for the four injected helpers, and getDependencies reports them for linking. get
 * constructs a fragment through its no-argument constructor and injects it, while injectMembers
 * assigns each helper to its field. Because it also implements Provider, the graph can supply new
 * fragments as well as inject ones created elsewhere. attach must precede get and injectMembers.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.utils.ExternalIntentHandler;
import com.adobe.symposium2017.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} that creates instances and injects their fields.
 *
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment> implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;
  private Binding<ChromeCustomization> _chromeCustomization;

  public InAppBrowserFragment$$InjectAdapter() {
    // Unlike members-only adapters, this one passes a provide key, so the fragment type itself can
    // be requested from the graph. The false flag means each get call returns a fresh instance.
    super("com.adobe.symposium2017.webview.InAppBrowserFragment", "members/com.adobe.symposium2017.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.adobe.symposium2017.web.WebViewUtils", InAppBrowserFragment.class, getClass().getClassLoader());
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.symposium2017.utils.ExternalIntentHandler", InAppBrowserFragment.class, getClass().getClassLoader());
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.adobe.symposium2017.webview.WebViewClientFactory", InAppBrowserFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", InAppBrowserFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public InAppBrowserFragment get() {
    // Injection runs right after construction, so callers of get never receive a fragment with
    // null helper fields.
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InAppBrowserFragment object) {
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
