package com.adobe.symposium2017.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding that injects the annotated fields of StorageLocation.
 */
public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    // The null provide key and false flag mean this binding only injects fields; it cannot
    // construct StorageLocation.
    super(null, "members/com.adobe.symposium2017.utils.StorageLocation", false, StorageLocation.class);
  }

  /**
   * Used to link the binding to the Linker
   */
  @Override
  public void attach(Linker linker) {
    // These keys must match the fully qualified class names.
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.adobe.symposium2017.utils.StorageUtils", StorageLocation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", StorageLocation.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this type depends on.
   *
   * @param getBindings      the set of get Bindings for this type.
   * @param injectMembersBindings the set of inject members Bindings for this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field dependencies, so they go to injectMembersBindings.
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public void injectMembers(StorageLocation object) {
    // Writes the fields directly, which needs this class in the same package as StorageLocation.
    // attach must have run first.
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }
}
