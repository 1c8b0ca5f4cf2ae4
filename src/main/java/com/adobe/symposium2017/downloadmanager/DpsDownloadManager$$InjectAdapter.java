/*
 * Supplies DpsDownloadManager instances to a Dagger object graph. attach asks the Linker for the
 * bindings of the runnable factory, logging service and network utilities, and getDependencies
 * reports all three as member-injection dependencies. get builds an instance with the no-argument
 * constructor and then fills its three fields through injectMembers. attach must run before get or
 * injectMembers, because both read the binding fields that attach stores.
 */
package com.adobe.symposium2017.downloadmanager;

import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsDownloadManager$$InjectAdapter extends Binding<DpsDownloadManager> implements MembersInjector<DpsDownloadManager>, Provider<DpsDownloadManager> {
  private Binding<DpsDownloadRunnableFactory> _downloadRunnableFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<NetworkUtils> _networkUtils;

  public DpsDownloadManager$$InjectAdapter() {
    super("com.adobe.symposium2017.downloadmanager.DpsDownloadManager", "members/com.adobe.symposium2017.downloadmanager.DpsDownloadManager", true, DpsDownloadManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The class loader comes from this adapter, so the requested bindings resolve in the same
    // loader that loaded the manager's package.
    _downloadRunnableFactory = (Binding<DpsDownloadRunnableFactory>) linker.requestBinding("com.adobe.symposium2017.downloadmanager.DpsDownloadRunnableFactory", DpsDownloadManager.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.symposium2017.logging.LoggingService", DpsDownloadManager.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", DpsDownloadManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve injection dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_downloadRunnableFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_networkUtils);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public DpsDownloadManager get() {
    DpsDownloadManager result = new DpsDownloadManager();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@literal @}Inject annotated fields in the given instance.
   */
  @Override
  public void injectMembers(DpsDownloadManager object) {
    // Each field takes whatever instance its binding's get returns, so singleton dependencies are
    // shared with every other object injected from the same graph.
    object._downloadRunnableFactory = _downloadRunnableFactory.get();
    object._loggingService = _loggingService.get();
    object._networkUtils = _networkUtils.get();
  }
}
