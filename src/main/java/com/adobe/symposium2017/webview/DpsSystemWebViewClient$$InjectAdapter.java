/*
 * Binds the members of DpsSystemWebViewClient for Dagger. attach asks the Linker for one binding
 * per @Inject field, plus the members binding of SystemWebViewClient. getDependencies reports all
 * seven bindings to the graph. injectMembers then takes an instance from each binding, assigns it
 * to the package-visible field and lets the supertype binding fill the superclass. attach must run
 * before injectMembers, because until then every Binding field is null.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.ExtensibilityUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * A binding for {@code @com.adobe.symposium2017.webview.DpsSystemWebViewClient()}
 */
public final class DpsSystemWebViewClient$$InjectAdapter extends Binding<DpsSystemWebViewClient> implements MembersInjector<DpsSystemWebViewClient> {
  public DpsSystemWebViewClient$$InjectAdapter() {
    // The provide key is null and the members key is set, so this binding only injects fields into
    // an existing DpsSystemWebViewClient and never constructs one. The third argument marks it as
    // not a singleton, and the class is recorded as the requirer for error messages.
    super(null, "members/com.adobe.symposium2017.webview.DpsSystemWebViewClient", false, DpsSystemWebViewClient.class);
  }

  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _dpsPluginJSInterceptor = (Binding<DpsPluginJSInterceptor>) linker.requestBinding("com.adobe.symposium2017.webview.DpsPluginJSInterceptor", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _extensibilityUtils = (Binding<ExtensibilityUtils>) linker.requestBinding("com.adobe.symposium2017.utils.ExtensibilityUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", DpsSystemWebViewClient.class, getClass().getClassLoader());
    // The two extra flags allow the superclass to have no @Inject members, so linking does not
    // fail when SystemWebViewClient declares none.
    supertype = (Binding<SystemWebViewClient>) linker.requestBinding("members/org.apache.cordova.engine.SystemWebViewClient", DpsSystemWebViewClient.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Every binding goes into injectMembersBindings and none into getBindings, because this adapter
   * only performs field injection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_dpsPluginJSInterceptor);
    injectMembersBindings.add(_extensibilityUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(DpsSystemWebViewClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._dpsPluginJSInterceptor = _dpsPluginJSInterceptor.get();
    object._extensibilityUtils = _extensibilityUtils.get();
    object._threadUtils = _threadUtils.get();
    object._deviceUtils = _deviceUtils.get();
    // The superclass is injected after the six fields, so one call leaves both this class and
    // SystemWebViewClient fully injected.
    supertype.injectMembers(object);
  }

  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<DpsPluginJSInterceptor> _dpsPluginJSInterceptor;
  private Binding<ExtensibilityUtils> _extensibilityUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SystemWebViewClient> supertype;
}
