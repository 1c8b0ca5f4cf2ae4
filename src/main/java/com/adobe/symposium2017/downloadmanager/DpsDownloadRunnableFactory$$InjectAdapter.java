/*
 * Supplies DpsDownloadRunnableFactory instances to a Dagger graph as a singleton binding; the
 * factory has no injected members, so get only calls its constructor.
 */
package com.adobe.symposium2017.downloadmanager;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class DpsDownloadRunnableFactory$$InjectAdapter extends Binding<DpsDownloadRunnableFactory> implements Provider<DpsDownloadRunnableFactory> {

  public DpsDownloadRunnableFactory$$InjectAdapter() {
    super("com.adobe.symposium2017.downloadmanager.DpsDownloadRunnableFactory", "members/com.adobe.symposium2017.downloadmanager.DpsDownloadRunnableFactory", true, DpsDownloadRunnableFactory.class);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public DpsDownloadRunnableFactory get() {
    // No injectMembers step is needed because the factory declares no injected fields.
    DpsDownloadRunnableFactory result = new DpsDownloadRunnableFactory();
    return result;
  }
}
