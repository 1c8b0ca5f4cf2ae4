/*
 * Dagger members-injection binding for SharedResourcePurgeOperation. It resolves FileUtils and the
 * superclass members binding in attach, reports them as dependencies, and in injectMembers sets
 * the field and then hands the object to the superclass injector.
 */
package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcePurgeOperation$$InjectAdapter extends Binding<SharedResourcePurgeOperation> implements MembersInjector<SharedResourcePurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public SharedResourcePurgeOperation$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.operation.purge.SharedResourcePurgeOperation", false, SharedResourcePurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", SharedResourcePurgeOperation.class, getClass().getClassLoader());
    // Requested by the members key of AbstractPurgeOperation, so any injections inherited from the
    // superclass are covered.
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.purge.AbstractPurgeOperation", SharedResourcePurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourcePurgeOperation object) {
    // The subclass field is set first; the supertype binding then injects the members that
    // AbstractPurgeOperation declares, if any.
    object._fileUtils = _fileUtils.get();
    supertype.injectMembers(object);
  }

}
