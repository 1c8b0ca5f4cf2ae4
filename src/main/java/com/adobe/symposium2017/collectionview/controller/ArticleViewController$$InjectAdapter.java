/*
 * Fills the dependency fields of an existing ArticleViewController using Dagger's runtime binding
 * model. attach looks up one binding per dependency through the Linker by its key string.
 * getDependencies hands those bindings to the graph so they can be linked and checked.
 * injectMembers then reads a value from each binding into the matching controller field, and
 * passes the same object on to the superclass members binding. attach must run before the other
 * two methods, because until then every binding field is null.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding adapter to inject the fields of ArticleViewController
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {

    /**
     * Each binding field serves exactly one injected field of the controller; all of them stay
     * null until attach runs.
     */
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<MemoryManager> _memoryManager;
    private Binding<PurgeManager> _purgeManager;
    private Binding<PeekabooManager> _peekabooManager;
    private Binding<OperationFactory> _operationFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<AbstractEntityViewController> supertype;

    public ArticleViewController$$InjectAdapter() {
        // The null provide key and the "members/" key mean this binding can only inject members
        // into an instance that already exists, never construct one; false marks it as not a
        // singleton.
        super(null, "members/com.adobe.symposium2017.collectionview.controller.ArticleViewController", false, ArticleViewController.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Keys are fully qualified type names; ArticleViewController.class is passed as the class
        // that requires the binding, and this adapter's class loader is used to resolve the key.
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ViewControllerFactory", ArticleViewController.class, getClass().getClassLoader());
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.adobe.symposium2017.content.MemoryManager", ArticleViewController.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", ArticleViewController.class, getClass().getClassLoader());
        _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager", ArticleViewController.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", ArticleViewController.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", ArticleViewController.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", ArticleViewController.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", ArticleViewController.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", ArticleViewController.class, getClass().getClassLoader());
        // The two extra flags let the supertype binding be requested without the checks applied to
        // a normal members binding, so the request succeeds even if the superclass has no
        // injections of its own.
        supertype = (Binding<AbstractEntityViewController>) linker.requestBinding("members/com.adobe.symposium2017.collectionview.controller.AbstractEntityViewController", ArticleViewController.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All ten bindings go only into injectMembersBindings and getBindings is left empty,
        // matching the fact that this adapter injects fields and constructs nothing.
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_peekabooManager);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ArticleViewController object) {
        // Each get() returns whatever the dependency's own binding supplies; the assignments need
        // the controller's fields to be visible within the package, which is why they are not
        // private there.
        object._controllerFactory = _controllerFactory.get();
        object._memoryManager = _memoryManager.get();
        object._purgeManager = _purgeManager.get();
        object._peekabooManager = _peekabooManager.get();
        object._operationFactory = _operationFactory.get();
        object._networkUtils = _networkUtils.get();
        object._entitlementService = _entitlementService.get();
        object._collectionEvents = _collectionEvents.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        // The subclass fields are assigned first and the inherited fields last, through the
        // superclass binding, on the same object.
        supertype.injectMembers(object);
    }

}
