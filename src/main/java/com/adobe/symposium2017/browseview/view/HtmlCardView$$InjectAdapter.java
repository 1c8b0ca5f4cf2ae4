/*
 * Fills the eight @Inject fields of HtmlCardView through Dagger bindings, then lets CardView's own
 * members binding fill the fields it declares. The Linker calls attach first, which looks up one
 * binding per dependency by its key. getDependencies then reports every one of them as a
 * members-injection dependency so the graph can link and check them. Only after that may
 * injectMembers run, because until attach has run every binding field is null and each get() call
 * would fail.
 */
package com.adobe.symposium2017.browseview.view;

import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.ViewUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardView$$InjectAdapter extends Binding<HtmlCardView> implements MembersInjector<HtmlCardView> {
  private Binding<ArticleViewUtils> _articleViewUtils;

  private Binding<NetworkUtils> _networkUtils;

  private Binding<OperationFactory> _operationFactory;

  private Binding<OperationManager> _operationManager;

  private Binding<PurgeManager> _purgeManager;

  private Binding<SharedResourceUtils> _sharedResourceUtils;

  private Binding<ThreadUtils> _threadUtils;

  private Binding<ViewUtils> _viewUtils;

  private Binding<CardView> supertype;

  /**
   * The provide key is null and the key is the "members/" form, so this binding can only inject
   * fields into an existing HtmlCardView, never construct one. The false flag marks it as not a
   * singleton.
   */
  public HtmlCardView$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.browseview.view.HtmlCardView", false, HtmlCardView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified class name of a field's type. HtmlCardView is passed as the
    // class that requires the binding, and this class's loader is used to find it.
    _operationManager = (Binding<OperationManager>)linker.requestBinding("com.adobe.symposium2017.operation.OperationManager", HtmlCardView.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", HtmlCardView.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", HtmlCardView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", HtmlCardView.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>)linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", HtmlCardView.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", HtmlCardView.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", HtmlCardView.class, getClass().getClassLoader());
    _viewUtils = (Binding<ViewUtils>)linker.requestBinding("com.adobe.symposium2017.utils.ViewUtils", HtmlCardView.class, getClass().getClassLoader());
    // The "members/" key asks for CardView's field-injection binding rather than a provider of
    // CardView. That binding is what fills the superclass's own @Inject fields.
    supertype = (Binding<CardView>)linker.requestBinding("members/com.adobe.symposium2017.browseview.view.CardView", HtmlCardView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into injectMembersBindings and none into getBindings, because
    // HtmlCardView is only injected into, never constructed by the graph.
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_viewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlCardView object) {
    // The assignments compile only because the target fields are package-private and this class is
    // in the same package. Each get() resolves its instance at the moment of injection.
    object._operationManager = _operationManager.get();
    object._operationFactory = _operationFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    object._viewUtils = _viewUtils.get();
    // The supertype runs last, so CardView's fields are filled after HtmlCardView's own.
    supertype.injectMembers(object);
  }

}
