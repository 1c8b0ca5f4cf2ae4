package com.adobe.symposium2017.content.overlays.binding;

import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class that implements {@link dagger.MembersInjector} to provide support for injecting a class's
 * dependencies which are marked with the {@link javax.inject.Inject} annotation.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask>
  implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // A null provide key means this binding only fills fields of an existing ParallelActionTask
    // and never constructs one. false marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   * @param linker the {@link dagger.internal.Linker Linker} instance used to find binding objects by their keys - Library internal API>
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must be the fully qualified name of the @Inject field's type.
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies for members injection - Library internal API>
   * @param getBindings the set of dependency bindings that need to be created so that the binding can be linked.
   * @param injectMembersBindings the set of dependency bindings for members injection only.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // direct injections
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Inject the dependencies into the named members of the requested instance.
   * @param object the instance that may have injectable members that need to be filled in with dependencies.
   */
  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // This is a direct field write, so _backgroundExecutor must stay non-private. It runs from the
    // task's constructor, before run() uses the executor.
    object._backgroundExecutor = _backgroundExecutor.get();
  }

}
