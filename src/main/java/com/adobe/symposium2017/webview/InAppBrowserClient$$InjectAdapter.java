/*
 * Dagger members injector for the in-app browser client. attach resolves the network and
 * shared-resource helper bindings through the linker, getDependencies lists both for graph
 * linking, and injectMembers assigns their values to the client's fields. The client triggers this
 * from its constructor through the application graph, and attach must have run first or the
 * binding fields are still null.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} used for field based dependency injection.
 *
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient> implements MembersInjector<InAppBrowserClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public InAppBrowserClient$$InjectAdapter() {
    // The null provide key means this binding only injects an existing instance.
    super(null, "members/com.adobe.symposium2017.webview.InAppBrowserClient", false, InAppBrowserClient.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(InAppBrowserClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
