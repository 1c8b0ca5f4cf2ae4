/*
 * Injects the analytics event tracker and the pin manager into an UnpinCollectionOperationList
 * through the Dagger 1 linker. attach resolves three bindings by key, and getDependencies lists
 * them as members-injection dependencies so the graph can verify them. injectMembers then fills
 * both package-private fields and passes the object on to the OperationList members binding. The
 * list's getItems reads both fields, so injection must finish before that method runs.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation which injects
 * dependencies for {@code UnpinCollectionOperationList}.
 */
public final class UnpinCollectionOperationList$$InjectAdapter extends Binding<UnpinCollectionOperationList> implements MembersInjector<UnpinCollectionOperationList> {
    /**
     * Null until attach runs; injectMembers calls get on it, so the binding has to be linked
     * first.
     */
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<PinManager> _pinManager;
    private Binding<OperationList> supertype;

    /**
     * Constructs a new instance of {@code UnpinCollectionOperationList$$InjectAdapter}.
     */
    public UnpinCollectionOperationList$$InjectAdapter() {
        // The null provide key makes this a members-only binding: it fills fields of an instance
        // created with new and never builds one itself.
        super(null, "members/com.adobe.symposium2017.operation.pinning.UnpinCollectionOperationList", false, UnpinCollectionOperationList.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", UnpinCollectionOperationList.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", UnpinCollectionOperationList.class, getClass().getClassLoader());
        // The supertype is requested by its members key rather than a provide key, because only
        // its field injection is needed, not a new instance.
        supertype = (Binding<OperationList>) linker.requestBinding("members/com.adobe.symposium2017.operation.OperationList", UnpinCollectionOperationList.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     * @param object An object to inject dependencies into.
     */
    @Override
    public void injectMembers(UnpinCollectionOperationList object) {
        object._collectionEvents = _collectionEvents.get();
        object._pinManager = _pinManager.get();
        // Delegating last means the OperationList superclass fields are injected after this
        // class's own two fields.
        supertype.injectMembers(object);
    }
}
