/*
 * Fills the @Inject fields of PinCollectionDynamicBannersOperationList through Dagger, then passes
 * the same object to the OperationList members binding. The linker first calls attach to resolve
 * each dependency by its key. getDependencies then reports those bindings so linking can finish,
 * and only after that may injectMembers call get on them. Before attach has run, the binding
 * fields are null.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<PinCollectionDynamicBannersOperationList>} implementation which injects the dependent members
 * of {@link com.adobe.symposium2017.operation.pinning.PinCollectionDynamicBannersOperationList} instances.
 * */
public final class PinCollectionDynamicBannersOperationList$$InjectAdapter extends Binding<PinCollectionDynamicBannersOperationList>
        implements MembersInjector<PinCollectionDynamicBannersOperationList> {

    private Binding<OperationFactory> _operationFactory;

    private Binding<SharedResourceUtils> _sharedResourceUtils;

    /**
     * Members binding for the superclass, so fields that OperationList injects for itself are
     * filled too.
     */
    private Binding<OperationList> supertype;

    public PinCollectionDynamicBannersOperationList$$InjectAdapter() {
        // Only a members key is supplied, with no provide key, so this binding injects into
        // instances built elsewhere rather than creating them.
        super(null, "members/com.adobe.symposium2017.operation.pinning.PinCollectionDynamicBannersOperationList", false,
                PinCollectionDynamicBannersOperationList.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory",
                PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils",
                PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader());
        // The trailing false lets OperationList have no injectable members of its own, and true
        // requests it as a library binding.
        supertype = (Binding<OperationList>) linker.requestBinding(
                "members/com.adobe.symposium2017.operation.OperationList", PinCollectionDynamicBannersOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_sharedResourceUtils);
        // All three bindings go into the members-injection set and none into the provisioning set,
        // since this adapter never constructs the object.
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(PinCollectionDynamicBannersOperationList object) {
        object._operationFactory = _operationFactory.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        // Superclass members are injected last, after this class's own two fields.
        supertype.injectMembers(object);
    }

}
