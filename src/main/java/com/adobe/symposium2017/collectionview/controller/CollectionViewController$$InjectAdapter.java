/*
 * Supplies Dagger with a members injector for CollectionViewController: it looks up seventeen
 * collaborator types by key, reports them to the linker as dependencies, and writes each resolved
 * instance into the same-named field of a controller passed in from outside. The linker must call
 * attach before injectMembers, because every Binding field here stays null until attach fills it.
 * getDependencies tells the linker which bindings to link before this one is usable. No controller
 * is constructed here; the instance to fill arrives as the argument to injectMembers.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.operation.download.ApplicationDownloadManager;
import com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;
import com.adobe.symposium2017.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Extending Binding lets the linker handle this like any other binding, while implementing
 * MembersInjector lets the same object fill fields of an existing controller.
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController> implements MembersInjector<CollectionViewController> {
  /**
   * Each field holds the binding for one collaborator; it is null until attach runs, and its get()
   * supplies the value for the matching controller field.
   */
  private Binding<ApplicationDownloadManager> _applicationDownloadManager;

  private Binding<AuthenticationModel> _authenticationModel;

  private Binding<CollectionViewUtils> _collectionViewUtils;

  private Binding<ViewControllerFactory> _controllerFactory;

  private Binding<EntitlementService> _entitlementService;

  private Binding<EntityFactory> _entityFactory;

  private Binding<BackgroundExecutor> _executor;

  private Binding<MediaPlaybackManager> _mediaManager;

  private Binding<MemoryManager> _memoryManager;

  private Binding<NetworkUtils> _networkUtils;

  private Binding<OperationFactory> _operationFactory;

  private Binding<OperationManager> _operationManager;

  private Binding<PeekabooManager> _peekabooManager;

  private Binding<PinManager> _pinManager;

  private Binding<ThreadUtils> _threadUtils;

  private Binding<ViewFactory> _viewFactory;

  private Binding<DpsCordovaWebViewFactory> _webViewFactory;

  public CollectionViewController$$InjectAdapter() {
    // The null provide key means this binding can never create a controller itself and serves only
    // member injection under the members/ key; false marks it as not a singleton, and the class is
    // recorded as the type that requires these bindings.
    super(null, "members/com.adobe.symposium2017.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the collaborator's fully qualified type name, with CollectionViewController as
    // the requester so a failed lookup can name who asked, and this adapter's class loader for
    // resolution. The casts are unchecked, so each key must name the type its field declares, or
    // the mismatch only surfaces at assignment in injectMembers.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.symposium2017.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.adobe.symposium2017.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.symposium2017.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
    _applicationDownloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("com.adobe.symposium2017.operation.download.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
    _webViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.adobe.symposium2017.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", CollectionViewController.class, getClass().getClassLoader());
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.adobe.symposium2017.operation.OperationManager", CollectionViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", CollectionViewController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seventeen go into injectMembersBindings and none into getBindings, because the
    // controller needs them only for field injection and not to be constructed; adding or removing
    // a field means keeping this list, attach and injectMembers in step.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_applicationDownloadManager);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_webViewFactory);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
  }

  @Override
  public void injectMembers(CollectionViewController object) {
    // Fields are written directly, so every target field on CollectionViewController must stay
    // visible from this package; an injected value is not yet present in any field assigned later
    // in this sequence, so nothing here may depend on another field being set.
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
    object._viewFactory = _viewFactory.get();
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
    object._mediaManager = _mediaManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._applicationDownloadManager = _applicationDownloadManager.get();
    object._authenticationModel = _authenticationModel.get();
    object._webViewFactory = _webViewFactory.get();
    object._pinManager = _pinManager.get();
    object._operationManager = _operationManager.get();
    object._operationFactory = _operationFactory.get();
  }
}
