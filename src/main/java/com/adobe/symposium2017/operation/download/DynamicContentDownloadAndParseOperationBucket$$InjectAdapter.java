/*
 * Injects the dependencies of DynamicContentDownloadAndParseOperationBucket through Dagger's
 * runtime binding graph. The calls must come in order. attach asks the Linker for one binding per
 * injected field, plus the members binding of OperationBucket. getDependencies then reports all
 * four so the graph links them before use. injectMembers copies each binding's value into the
 * bucket's package-visible fields and passes the object on to the superclass binding.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentDownloadAndParseOperationBucket$$InjectAdapter extends Binding<DynamicContentDownloadAndParseOperationBucket>
        implements MembersInjector<DynamicContentDownloadAndParseOperationBucket> {
    private Binding<OperationFactory> _operationFactory;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<OperationBucket> supertype;

    public DynamicContentDownloadAndParseOperationBucket$$InjectAdapter() {
        // The provide key is null and only a "members/" key is given, so this binding can inject
        // fields into an existing bucket but cannot construct one; false marks it as not a
        // singleton.
        super(null, "members/com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperationBucket", false, DynamicContentDownloadAndParseOperationBucket.class);
    }

    @Override
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        // The "members/" key asks for OperationBucket's member injector rather than for an
        // OperationBucket instance.
        supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.adobe.symposium2017.operation.OperationBucket", DynamicContentDownloadAndParseOperationBucket.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // getBindings stays empty because this binding never builds the object; every dependency
        // is needed only for members injection.
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(DynamicContentDownloadAndParseOperationBucket object) {
        object._operationFactory = _operationFactory.get();
        object._purgeManager = _purgeManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        // Runs after this class's own fields are set, so any @Inject fields declared on
        // OperationBucket are filled as well.
        supertype.injectMembers(object);
    }

}
