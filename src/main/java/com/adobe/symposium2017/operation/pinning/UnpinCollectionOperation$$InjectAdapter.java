/*
 * Injects the purge manager and the pin utilities into an UnpinCollectionOperation through the
 * Dagger 1 linker. The linker first calls attach to look up three bindings, and getDependencies
 * reports them so the object graph can check they exist. injectMembers then assigns the two fields
 * directly, which works because they are package-private in the same package. Finally it hands the
 * same object to the Operation members binding so the superclass's injections run too.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.collectionview.pinning.PinUtils;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation which injects
 * dependencies for {@code UnpinCollectionOperation}.
 */
public final class UnpinCollectionOperation$$InjectAdapter extends Binding<UnpinCollectionOperation> implements MembersInjector<UnpinCollectionOperation> {
    /**
     * Set by attach and null until then, so injectMembers only works after the linker has attached
     * this binding.
     */
    private Binding<PurgeManager> _purgeManager;
    private Binding<PinUtils> _pinUtils;
    private Binding<Operation> supertype;

    /**
     * Constructs a new instance of {@code UnpinCollectionOperation$$InjectAdapter}.
     */
    public UnpinCollectionOperation$$InjectAdapter() {
        // The null provide key means this binding only injects members into an instance that
        // already exists and never constructs one; false marks it as not a singleton.
        super(null, "members/com.adobe.symposium2017.operation.pinning.UnpinCollectionOperation", false, UnpinCollectionOperation.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", UnpinCollectionOperation.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinUtils", UnpinCollectionOperation.class, getClass().getClassLoader());
        supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", UnpinCollectionOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     * @param object An object to inject dependencies into.
     */
    @Override
    public void injectMembers(UnpinCollectionOperation object) {
        object._purgeManager = _purgeManager.get();
        object._pinUtils = _pinUtils.get();
        // Runs after the two field assignments, so the superclass members are injected into the
        // same instance once its own fields are set.
        supertype.injectMembers(object);
    }
}
