/*
 * Dagger 1 binding that injects the fields of a WebOverlayView. attach looks up two bindings
 * through the Linker, and getDependencies reports both as members-injection dependencies so the
 * graph can link them. injectMembers sets the lifecycle delegate factory, then hands the object to
 * the DpsAbstractWebView members binding so the superclass fields are injected as well. attach
 * must run before injectMembers, because both binding fields start out null.
 */
package com.adobe.symposium2017.content.overlays.web;

import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.symposium2017.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public WebOverlayView$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class, getClass().getClassLoader());
    // The two flags mark the superclass binding as one that need not have injectable members and
    // as a library binding.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.adobe.symposium2017.webview.DpsAbstractWebView", WebOverlayView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(WebOverlayView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    supertype.injectMembers(object);
  }
}
