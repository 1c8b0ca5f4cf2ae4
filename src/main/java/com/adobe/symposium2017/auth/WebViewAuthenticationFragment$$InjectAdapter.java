/*
 * Creates WebViewAuthenticationFragment instances and fills their eight injected fields for
 * Dagger. attach() must run first: it resolves one binding per dependency key through the Linker
 * and stores it in the matching field. getDependencies() then reports all eight bindings as
 * member-injection dependencies. get() and injectMembers() read each binding's current value into
 * the fragment's field of the same name.
 */
package com.adobe.symposium2017.auth;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<com.adobe.symposium2017.auth.WebViewAuthenticationFragment>} implementation which
 * creates instances of {@code WebViewAuthenticationFragment} and injects their members.
 */
public final class WebViewAuthenticationFragment$$InjectAdapter
    extends
      Binding<WebViewAuthenticationFragment>
    implements
      MembersInjector<WebViewAuthenticationFragment>,
      Provider<WebViewAuthenticationFragment>  {
  /**
   * Each binding stays null until attach() runs, so injectMembers() or get() called before
   * attach() throws NullPointerException.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;

  public WebViewAuthenticationFragment$$InjectAdapter() {
    // Passes the provide key, the members-injection key, false for non-singleton, and the class
    // whose members are injected.
    super("com.adobe.symposium2017.auth.WebViewAuthenticationFragment", "members/com.adobe.symposium2017.auth.WebViewAuthenticationFragment", false, WebViewAuthenticationFragment.class);
  }

  /**
   * Used internally by the Dagger injector to join up dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and the requesting class is passed
    // along with it; a new field on the fragment needs a matching field, request, dependency entry
    // and assignment here.
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("com.adobe.symposium2017.web.WebViewUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>)linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
  }

  /**
   * All eight go into injectMembersBindings and none into getBindings, because the fragment is
   * built with its no-argument constructor and needs nothing passed to it.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  /**
   * The fragment's own constructor also asks the application graph to inject it, so its fields are
   * assigned once there and again by injectMembers() below.
   */
  @Override
  public WebViewAuthenticationFragment get() {
    WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WebViewAuthenticationFragment object) {
    object._entitlementService = _entitlementService.get();
    object._deviceUtils = _deviceUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._webViewUtils = _webViewUtils.get();
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }

}
