/*
 * Supplies CollectionFragment instances to a Dagger object graph and fills in their injected
 * fields. The linker first calls attach, which looks up a binding for each of the nine dependency
 * types by its class-name key. getDependencies then reports all nine as member-injection
 * dependencies so the graph can link them. After linking, get builds a fragment with the
 * no-argument constructor and delegates to injectMembers, which assigns each field from its
 * binding; injectMembers can also be used on a fragment created elsewhere.
 */
package com.adobe.symposium2017.collectionview;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.controller.CollectionViewUtils;
import com.adobe.symposium2017.collectionview.controller.ViewControllerFactory;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for {@link CollectionFragment}
 */
public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment> implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {

    /**
     * Each field holds the resolved binding for one dependency and stays null until attach runs,
     * so calling get or injectMembers before that throws NullPointerException.
     */
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ViewFactory> _viewFactory;
    private Binding<PinManager> _pinManager;

    public CollectionFragment$$InjectAdapter() {
        // The first key is used when the graph provides a whole fragment, and the members/ key
        // when it only injects an existing one. False marks the binding as not a singleton, so
        // each get returns a new fragment. The class is passed as the requester.
        super("com.adobe.symposium2017.collectionview.CollectionFragment", "members/com.adobe.symposium2017.collectionview.CollectionFragment", false, CollectionFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // Each lookup uses the dependency's fully qualified name as its key. It names the fragment
        // class as the requester reported in binding errors and uses this adapter's class loader
        // to load the dependency type.
        _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ViewControllerFactory", CollectionFragment.class, getClass().getClassLoader());
        _collectionViewUtils = (Binding<CollectionViewUtils>)linker.requestBinding("com.adobe.symposium2017.collectionview.controller.CollectionViewUtils", CollectionFragment.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", CollectionFragment.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", CollectionFragment.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", CollectionFragment.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", CollectionFragment.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", CollectionFragment.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.adobe.symposium2017.utils.factories.ViewFactory", CollectionFragment.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>)linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", CollectionFragment.class, getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings because the fragment's constructor takes no arguments; all
        // nine dependencies are needed only for field injection.
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_pinManager);
    }

    @Override
    public CollectionFragment get() {
        final CollectionFragment result = new CollectionFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final CollectionFragment object) {
        // These direct field writes require the fields to be visible from this package, so they
        // cannot be private in CollectionFragment. Whether each get() returns a shared or a new
        // instance depends on that dependency's own binding.
        object._controllerFactory = _controllerFactory.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._signalFactory = _signalFactory.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._deviceUtils = _deviceUtils.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._viewFactory = _viewFactory.get();
        object._pinManager = _pinManager.get();
    }
}
