package com.adobe.symposium2017.content.overlays.binding;

import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class that implements {@link dagger.MembersInjector} to provide support for injecting a class's
 * dependencies which are marked with the {@link javax.inject.Inject} annotation.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask>
  implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<FileUtils> _fileUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // A null provide key means this binding only injects members into an existing
    // OpenLinkActionTask and never constructs one. false marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   * @param linker the {@link dagger.internal.Linker Linker} instance used to find binding objects by their keys - Library internal API>
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are the fully qualified type names and must match the @Inject field types. The task
    // class is passed as the requirer so resolution errors can name it.
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", OverlayActionTasks.OpenLinkActionTask.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies for members injection - Library internal API>
   * @param getBindings the set of dependency bindings that need to be created so that the binding can be linked.
   * @param injectMembersBindings the set of dependency bindings for members injection only.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // direct injections
    injectMembersBindings.add(_fileUtils);
    // Every injected field must be listed here so the linker resolves its binding before
    // injectMembers calls get().
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  /**
   * Inject the dependencies into the named members of the requested instance.
   * @param object the instance that may have injectable members that need to be filled in with dependencies.
   */
  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // These are direct field writes, so the task's @Inject fields must stay non-private and this
    // adapter must share the task's package.
    object._fileUtils = _fileUtils.get();
    object._threadUtils = _threadUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }

}
