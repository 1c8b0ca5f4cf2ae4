/*
 * Supplies the dependency-injection graph with CollectionDependencyHelper instances, filling their
 * seven package-visible fields. The linker first calls attach, which resolves one Binding per
 * field type by its fully qualified class name. getDependencies then reports those bindings so the
 * graph can link them. After that, get builds a helper through its no-argument constructor and
 * hands it to injectMembers, which copies each binding's current instance into the matching field.
 * The bindings are null until attach has run, so get and injectMembers must not be called before
 * it.
 */
package com.adobe.symposium2017.operation.helpers;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding of an injectable class. This injects fields to fulfill injection.
 * 
 * This type is an implementation detail and should not be referenced by client
 * code.
 */
public final class CollectionDependencyHelper$$InjectAdapter
        extends Binding<CollectionDependencyHelper>
        implements MembersInjector<CollectionDependencyHelper>, Provider<CollectionDependencyHelper> {
    /**
     * Each of these holds the resolved binding for the helper field of the same name; all seven
     * are filled together in attach.
     */
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<EntityFactory> _entityFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<HttpUtils> _httpUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<EntitlementHelper> _entitlementHelper;

    /**
     * Initializes a new instance.
     */
    public CollectionDependencyHelper$$InjectAdapter() {
        // The first key is the one used to provide the type and the second, prefixed with
        // "members/", is the one used to inject its fields; true is the singleton flag, matching
        // the @Singleton on the helper class.
        super("com.adobe.symposium2017.operation.helpers.CollectionDependencyHelper",
                "members/com.adobe.symposium2017.operation.helpers.CollectionDependencyHelper", true,
                CollectionDependencyHelper.class);
    }

    /**
     * Requests the bindings of the dependencies
     * 
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // Each request passes the helper class as the object that requires the binding, and this
        // adapter's class loader for finding the type named by the key.
        this._entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding(
                "com.adobe.symposium2017.utils.EntityDeliveryServiceParser", CollectionDependencyHelper.class,
                getClass().getClassLoader());
        this._entityFactory = (Binding<EntityFactory>) linker.requestBinding(
                "com.adobe.symposium2017.model.factory.EntityFactory", CollectionDependencyHelper.class,
                getClass().getClassLoader());
        this._executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", CollectionDependencyHelper.class,
                getClass().getClassLoader());
        this._settingsService = (Binding<SettingsService>) linker.requestBinding(
                "com.adobe.symposium2017.configuration.SettingsService", CollectionDependencyHelper.class,
                getClass().getClassLoader());
        this._httpUtils = (Binding<HttpUtils>) linker.requestBinding(
                "com.adobe.symposium2017.utils.HttpUtils", CollectionDependencyHelper.class, getClass().getClassLoader());
        this._entitlementService = (Binding<EntitlementService>) linker.requestBinding(
                "com.adobe.symposium2017.entitlement.EntitlementService", CollectionDependencyHelper.class,
                getClass().getClassLoader());
        this._entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding(
                "com.adobe.symposium2017.entitlement.EntitlementHelper", CollectionDependencyHelper.class,
                getClass().getClassLoader());
    }

    /**
     * Adds injectable dependencies
     * 
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All seven go into the members-injection set and none into the get set, because the
        // helper's constructor takes no arguments and every dependency arrives through a field.
        injectMembersBindings.add(this._entityParser);
        injectMembersBindings.add(this._entityFactory);
        injectMembersBindings.add(this._executor);
        injectMembersBindings.add(this._settingsService);
        injectMembersBindings.add(this._httpUtils);
        injectMembersBindings.add(this._entitlementService);
        injectMembersBindings.add(this._entitlementHelper);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CollectionDependencyHelper get() {
        // The instance is created empty and only becomes usable once injectMembers has set every
        // field.
        final CollectionDependencyHelper result = new CollectionDependencyHelper();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(final CollectionDependencyHelper object) {
        // Each get call asks the binding for its instance, so a singleton dependency yields the
        // shared object and any other yields whatever that binding provides.
        object._entityParser = this._entityParser.get();
        object._entityFactory = this._entityFactory.get();
        object._executor = this._executor.get();
        object._settingsService = this._settingsService.get();
        object._httpUtils = this._httpUtils.get();
        object._entitlementService = this._entitlementService.get();
        object._entitlementHelper = this._entitlementHelper.get();
    }
}
