/*
 * Injects an OperationProgressWheel in two steps: first its own ThreadUtils field, then the
 * members declared by its superclass ProgressWheel. attach resolves both bindings, and
 * getDependencies reports both for members injection. injectMembers must run after attach.
 */
package com.adobe.symposium2017.collectionview.view;

import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressWheel$$InjectAdapter extends Binding<OperationProgressWheel> implements MembersInjector<OperationProgressWheel> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ProgressWheel> supertype;

  public OperationProgressWheel$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.collectionview.view.OperationProgressWheel", false, OperationProgressWheel.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", OperationProgressWheel.class, getClass().getClassLoader());
    // The members/ key asks for ProgressWheel's members binding, which fills fields of an existing
    // object rather than creating one.
    supertype = (Binding<ProgressWheel>) linker.requestBinding("members/com.adobe.symposium2017.collectionview.view.ProgressWheel", OperationProgressWheel.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(OperationProgressWheel object) {
    object._threadUtils = _threadUtils.get();
    // Delegates the inherited fields to the supertype binding, acting on the same object.
    supertype.injectMembers(object);
  }
}
