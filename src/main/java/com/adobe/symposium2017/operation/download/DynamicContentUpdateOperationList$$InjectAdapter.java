/*
 * Supplies members injection for DynamicContentUpdateOperationList. attach looks up the bindings
 * by key through the Linker, getDependencies reports them so they can be linked, and injectMembers
 * fills the object from them. attach must run before injectMembers, because both binding fields
 * stay null until then. Injection sets the ArticleViewUtils field first, then hands the same
 * object to the OperationList members binding so the superclass's injected fields are filled too.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentUpdateOperationList$$InjectAdapter extends Binding<DynamicContentUpdateOperationList> implements MembersInjector<DynamicContentUpdateOperationList> {
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<OperationList> supertype;

    public DynamicContentUpdateOperationList$$InjectAdapter() {
        // Registers only a members key and no provide key, so this binding fills an existing
        // object rather than creating one; false makes it non-singleton.
        super(null, "members/com.adobe.symposium2017.operation.download.DynamicContentUpdateOperationList", false, com.adobe.symposium2017.operation.download.DynamicContentUpdateOperationList.class);
    }

    @Override
    public void attach(Linker linker) {
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", com.adobe.symposium2017.operation.download.DynamicContentUpdateOperationList.class, getClass().getClassLoader());
        // Requests the superclass's members binding, not a provider, because the object already
        // exists and only its inherited fields need filling.
        supertype = (Binding<OperationList>) linker.requestBinding("members/com.adobe.symposium2017.operation.OperationList", com.adobe.symposium2017.operation.download.DynamicContentUpdateOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members set, and getBindings is left empty, because nothing here is
        // built by constructor injection.
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(com.adobe.symposium2017.operation.download.DynamicContentUpdateOperationList object) {
        object._articleViewUtils = _articleViewUtils.get();
        supertype.injectMembers(object);
    }

}
