/*
 * Dagger members-injection adapter for SharedResourceDownloadOperation. attach asks the Linker for
 * the PurgeManager binding and the superclass's members binding, and getDependencies reports both.
 * injectMembers then sets _purgeManager and passes the object to the superclass binding, so attach
 * must run before injectMembers.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceDownloadOperation$$InjectAdapter extends Binding<SharedResourceDownloadOperation> implements MembersInjector<SharedResourceDownloadOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileListDownloadOperation> supertype;

  public SharedResourceDownloadOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members into an existing instance; it
    // never constructs one, and false marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.operation.download.SharedResourceDownloadOperation", false, SharedResourceDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", SharedResourceDownloadOperation.class, getClass().getClassLoader());
    // Requesting the superclass's "members/" key lets the fields injected into
    // FileListDownloadOperation be filled in as well.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.FileListDownloadOperation", SharedResourceDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourceDownloadOperation object) {
    object._purgeManager = _purgeManager.get();
    // Runs after the own field is set, so the superclass fields are injected on the same object.
    supertype.injectMembers(object);
  }
}
