package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.utils.ActivityLifecycleService;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.TimeUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides the owned value for injection.
 */
public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
  /**
   * Dagger binding that builds OperationManager from its four constructor dependencies.
   */
  private Binding<BackgroundExecutor> executor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<ActivityLifecycleService> activityLifecycleService;
  private Binding<TimeUtils> timeUtils;

  public OperationManager$$InjectAdapter() {
    // The true argument marks this binding as a singleton, matching @Singleton on
    // OperationManager.
    super("com.adobe.symposium2017.operation.OperationManager", "members/com.adobe.symposium2017.operation.OperationManager", true, OperationManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only ever called
   * once per instance.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the keys the dependencies are bound
    // under.
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", OperationManager.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", OperationManager.class, getClass().getClassLoader());
    activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.adobe.symposium2017.utils.ActivityLifecycleService", OperationManager.class, getClass().getClassLoader());
    timeUtils = (Binding<TimeUtils>) linker.requestBinding("com.adobe.symposium2017.utils.TimeUtils", OperationManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve the set of dependencies of this object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are reported as get-bindings so the linker resolves them before get() is called.
    getBindings.add(executor);
    getBindings.add(networkUtils);
    getBindings.add(activityLifecycleService);
    getBindings.add(timeUtils);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<OperationManager>}.
   */
  @Override
  public OperationManager get() {
    // Argument order must match the OperationManager constructor's parameter order.
    OperationManager result = new OperationManager(executor.get(), networkUtils.get(), activityLifecycleService.get(), timeUtils.get());
    return result;
  }
}
