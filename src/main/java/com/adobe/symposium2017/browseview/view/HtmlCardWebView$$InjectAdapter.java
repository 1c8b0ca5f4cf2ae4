/*
 * Dagger members-injection binding for HtmlCardWebView. attach looks up the bindings it needs from
 * the Linker, getDependencies reports them, and injectMembers writes the delegate factory field
 * and then hands the same object to the superclass's members binding. attach must run before
 * injectMembers, since both binding fields start null.
 */
package com.adobe.symposium2017.browseview.view;

import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.symposium2017.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardWebView$$InjectAdapter extends Binding<HtmlCardWebView>
    implements MembersInjector<HtmlCardWebView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlCardWebView$$InjectAdapter() {
    // No provide key is passed, only the members key, so this binding injects an existing instance
    // rather than constructing one; false marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.browseview.view.HtmlCardWebView", false, HtmlCardWebView.class);
  }

  @Override public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory", HtmlCardWebView.class, getClass().getClassLoader());
    // Requests the members binding of DpsAbstractWebView, so fields declared on the superclass are
    // filled by that binding rather than here.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.adobe.symposium2017.webview.DpsAbstractWebView", HtmlCardWebView.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(HtmlCardWebView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    // The field declared here is set first, then the superclass's fields are injected on the same
    // object.
    supertype.injectMembers(object);
  }
}
