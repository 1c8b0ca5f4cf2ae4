/*
 * Dagger members-injection binding for DynamicContentPurgeOperation. attach looks up a FileUtils
 * binding and the superclass members binding, getDependencies reports both to the graph, and
 * injectMembers uses them to set the FileUtils field. attach must run before injectMembers,
 * because the two binding fields stay null until then.
 */
package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentPurgeOperation$$InjectAdapter extends Binding<DynamicContentPurgeOperation> implements MembersInjector<DynamicContentPurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public DynamicContentPurgeOperation$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.operation.purge.DynamicContentPurgeOperation", false, DynamicContentPurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", DynamicContentPurgeOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.purge.AbstractPurgeOperation", DynamicContentPurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go only into the members set, and getBindings stays empty, because nothing
    // here is constructor-injected.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DynamicContentPurgeOperation object) {
    object._fileUtils = _fileUtils.get();
    supertype.injectMembers(object);
  }

}
