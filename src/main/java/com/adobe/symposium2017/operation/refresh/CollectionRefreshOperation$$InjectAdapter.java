/*
 * Injects the members of a collection refresh operation that its constructor has already built.
 * attach resolves a binding for the dependency helper and a binding for the parent class's
 * members. injectMembers sets the helper and then hands the same object to the parent binding.
 * attach must run before injectMembers, because the bindings stay null until then.
 */
package com.adobe.symposium2017.operation.refresh;

import com.adobe.symposium2017.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation> implements MembersInjector<CollectionRefreshOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter() {
    // The provide key is null, so this binding only fills fields and never creates the operation
    // itself.
    super(null, "members/com.adobe.symposium2017.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("com.adobe.symposium2017.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionRefreshOperation object) {
    object._helper = _helper.get();
    supertype.injectMembers(object);
  }

}
