/*
 * Dagger-generated members injector for PinCollectionBrowsePageOperation. attach looks up bindings
 * for the safe key generator, the purge manager and the members binding of
 * FileListDownloadOperation, and getDependencies reports them. injectMembers assigns the two
 * fields, then lets the superclass binding inject its own fields. attach has to run before
 * injectMembers, because the binding fields start out null.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.glide.DpsSafeKeyGenerator;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** This code is generated automatically by Dagger. Modifications will be lost. */
public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation> implements MembersInjector<PinCollectionBrowsePageOperation> {
  private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileListDownloadOperation> supertype;

  public PinCollectionBrowsePageOperation$$InjectAdapter() {
    // Built with no provide key and not as a singleton, so it only injects members into instances
    // created elsewhere by their constructor.
    super(null, "members/com.adobe.symposium2017.operation.pinning.PinCollectionBrowsePageOperation", false, PinCollectionBrowsePageOperation.class);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("com.adobe.symposium2017.glide.DpsSafeKeyGenerator", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    // The members/ key targets FileListDownloadOperation's field injection, so fields declared on
    // the superclass are injected too.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.FileListDownloadOperation", PinCollectionBrowsePageOperation.class, getClass().getClassLoader(), false, true);
  }

  /** {@inheritDoc} */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_safeKeyGenerator);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  /** {@inheritDoc} */
  @Override public void injectMembers(PinCollectionBrowsePageOperation object) {
    object._safeKeyGenerator = _safeKeyGenerator.get();
    object._purgeManager = _purgeManager.get();
    // Superclass injection runs after this class's own fields are set.
    supertype.injectMembers(object);
  }

}
