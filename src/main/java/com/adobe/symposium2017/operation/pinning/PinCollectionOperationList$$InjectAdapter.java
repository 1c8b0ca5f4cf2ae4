/*
 * Fills the four @Inject fields of PinCollectionOperationList through Dagger: operation factory,
 * pin helper, pin manager and database helper. It then delegates to the OperationList members
 * binding. attach resolves each dependency from the linker by its fully qualified key, and
 * getDependencies exposes those bindings so linking can complete. injectMembers then reads each
 * one with get, so it must not run before attach has set the binding fields.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.collectionview.pinning.PinUtils;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<PinCollectionOperationList>} implementation which injects the dependent members
 * of {@link com.adobe.symposium2017.operation.pinning.PinCollectionOperationList} instances.
 * */
public final class PinCollectionOperationList$$InjectAdapter extends Binding<PinCollectionOperationList>
        implements MembersInjector<PinCollectionOperationList> {

    private Binding<OperationFactory> _operationFactory;

    private Binding<PinUtils> _pinUtils;

    private Binding<PinManager> _pinManager;

    private Binding<DatabaseUtils> _databaseUtils;

    /**
     * Superclass members binding, so fields injected by OperationList itself are filled as well.
     */
    private Binding<OperationList> supertype;

    public PinCollectionOperationList$$InjectAdapter() {
        // Only the members key is given, with no provide key, so this binding injects into
        // existing instances and never creates one.
        super(null, "members/com.adobe.symposium2017.operation.pinning.PinCollectionOperationList", false,
                PinCollectionOperationList.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory",
                PinCollectionOperationList.class, getClass().getClassLoader());
        _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinUtils",
                PinCollectionOperationList.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager",
                PinCollectionOperationList.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DatabaseUtils",
                PinCollectionOperationList.class, getClass().getClassLoader());
        // The trailing false lets OperationList lack injectable members of its own, and true marks
        // the request as a library binding.
        supertype = (Binding<OperationList>) linker.requestBinding(
                "members/com.adobe.symposium2017.operation.OperationList", PinCollectionOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding lands in the members-injection set and none in the provisioning set,
        // because this adapter only injects.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_pinUtils);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(PinCollectionOperationList object) {
        object._operationFactory = _operationFactory.get();
        object._pinUtils = _pinUtils.get();
        object._pinManager = _pinManager.get();
        object._databaseUtils = _databaseUtils.get();
        // The superclass members are injected after this class's own four fields.
        supertype.injectMembers(object);
    }

}
