/*
 * Provides VersionedEntityMimeTypes instances by calling the class's public no-argument
 * constructor. The class has no injected fields, so this adapter needs no attach or injectMembers.
 */
package com.adobe.symposium2017.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link com.adobe.symposium2017.operation.VersionedEntityMimeTypes}'s constructor dependencies.
 */
public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes>
    implements Provider<VersionedEntityMimeTypes> {
  public VersionedEntityMimeTypes$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.adobe.symposium2017.operation.VersionedEntityMimeTypes", "members/com.adobe.symposium2017.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  @Override
  public VersionedEntityMimeTypes get() {
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }

}
