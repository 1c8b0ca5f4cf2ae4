/*
 * Injects the dependencies of DynamicContentUpdateAndDownloadOperationList through Dagger's
 * runtime binding graph. attach must run first: it requests a binding for each injected field and
 * for OperationList's member injector. getDependencies reports these bindings for linking.
 * injectMembers then fills the two fields and delegates to the superclass binding.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentUpdateAndDownloadOperationList$$InjectAdapter extends Binding<DynamicContentUpdateAndDownloadOperationList>
        implements MembersInjector<DynamicContentUpdateAndDownloadOperationList> {
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<OperationList> supertype;

    public DynamicContentUpdateAndDownloadOperationList$$InjectAdapter() {
        // Members-only binding: the null provide key means it never constructs a list, and false
        // marks it as not a singleton.
        super(null, "members/com.adobe.symposium2017.operation.download.DynamicContentUpdateAndDownloadOperationList", false, DynamicContentUpdateAndDownloadOperationList.class);
    }

    @Override
    public void attach(Linker linker) {
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader());
        // The "members/" key asks for OperationList's member injector rather than an instance.
        supertype = (Binding<OperationList>) linker.requestBinding("members/com.adobe.symposium2017.operation.OperationList", DynamicContentUpdateAndDownloadOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three bindings are needed only for members injection, so getBindings is left empty.
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(DynamicContentUpdateAndDownloadOperationList object) {
        object._articleViewUtils = _articleViewUtils.get();
        object._operationFactory = _operationFactory.get();
        // Runs after this class's own fields are set, so any @Inject fields declared on
        // OperationList are filled too.
        supertype.injectMembers(object);
    }

}
