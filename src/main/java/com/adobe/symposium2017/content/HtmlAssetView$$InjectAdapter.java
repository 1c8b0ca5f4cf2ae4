package com.adobe.symposium2017.content;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for HtmlAssetView. It has no provider, since the view is built with constructor
 * arguments and only its fields are injected.
 */
public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView> implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    // A null provide key means only the "members/" key is bound. False marks the binding as not a
    // singleton.
    super(null, "members/com.adobe.symposium2017.content.HtmlAssetView", false, HtmlAssetView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match bindings present in the object graph.
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>)linker.requestBinding("com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", HtmlAssetView.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", HtmlAssetView.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass's members injector, not a provider of it.
    supertype = (Binding<DpsAbstractWebView>)linker.requestBinding("members/com.adobe.symposium2017.webview.DpsAbstractWebView", HtmlAssetView.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather dependencies for this adapter.
   * @param getBindings the collection of dependencies requested
   * @param injectMembersBindings the collection of injectable members dependencies requested
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are field dependencies, so none go into getBindings.
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects the fields on an instance and of any not-overridden superclasses,
   * in that order.
   * @param object the instance of T requiring injection
   */
  @Override
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._threadUtils = _threadUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
