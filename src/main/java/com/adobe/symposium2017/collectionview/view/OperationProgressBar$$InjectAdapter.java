/*
 * Fills the ThreadUtils field of an OperationProgressBar from the dependency graph. attach
 * resolves the binding by its key, getDependencies lists it for members injection, and
 * injectMembers assigns the resolved instance, which requires attach to have run first.
 */
package com.adobe.symposium2017.collectionview.view;

import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OperationProgressBar$$InjectAdapter extends Binding<OperationProgressBar> implements MembersInjector<OperationProgressBar> {
  private Binding<ThreadUtils> _threadUtils;

  public OperationProgressBar$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.collectionview.view.OperationProgressBar", false, OperationProgressBar.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", OperationProgressBar.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(OperationProgressBar object) {
    // Only this one field is assigned; no superclass injection is chained here.
    object._threadUtils = _threadUtils.get();
  }
}
