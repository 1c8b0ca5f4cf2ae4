/*
 * Supplies members injection for DpsAbstractWebView. It has no provide key, so the graph never
 * constructs the abstract class and only fills its five injected fields. attach looks up a binding
 * for each field type through the Linker, and getDependencies reports those bindings as
 * members-injection dependencies. injectMembers then copies each binding's value into the matching
 * field, so attach must run before injectMembers.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsCordovaWebViewFactory> _dpsCordovaWebViewFactory;

  public DpsAbstractWebView$$InjectAdapter() {
    // The null provide key and the false singleton flag mean this binding only injects the members
    // of an instance that already exists.
    super(null, "members/com.adobe.symposium2017.webview.DpsAbstractWebView", false, DpsAbstractWebView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses the field's type name as its key and names DpsAbstractWebView as the class
    // that requires it.
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", DpsAbstractWebView.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", DpsAbstractWebView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", DpsAbstractWebView.class, getClass().getClassLoader());
    _dpsCordovaWebViewFactory = (Binding<DpsCordovaWebViewFactory>)linker.requestBinding("com.adobe.symposium2017.webview.DpsCordovaWebViewFactory", DpsAbstractWebView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_dpsCordovaWebViewFactory);
  }

  @Override
  public void injectMembers(DpsAbstractWebView object) {
    // Assigns the protected fields directly, which works because this adapter sits in the same
    // package as the class.
    object._signalFactory = _signalFactory.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    object._dpsCordovaWebViewFactory = _dpsCordovaWebViewFactory.get();
  }
}
