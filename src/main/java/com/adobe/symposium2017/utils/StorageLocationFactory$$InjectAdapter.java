package com.adobe.symposium2017.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Binding that constructs StorageLocationFactory through its injectable constructor.
 */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    // The true flag matches @Singleton. There are no dependencies, so attach and getDependencies
    // are not overridden.
    super("com.adobe.symposium2017.utils.StorageLocationFactory", "members/com.adobe.symposium2017.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  /**
   * Returns a fully injected instance of the class this {@code Provider} returns.
   *
   * @return a fully injected instance.
   */
  @Override
  public StorageLocationFactory get() {
    // Plain construction with nothing to link.
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}
