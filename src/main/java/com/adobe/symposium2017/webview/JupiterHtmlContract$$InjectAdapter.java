/*
 * Dagger members-injection binding for JupiterHtmlContract: attach asks the Linker for the
 * ThreadUtils binding, getDependencies reports it as a members dependency, and injectMembers sets
 * the object's _threadUtils field from it, so attach has to run before injectMembers.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JupiterHtmlContract$$InjectAdapter extends Binding<JupiterHtmlContract> implements MembersInjector<JupiterHtmlContract> {
  private Binding<ThreadUtils> _threadUtils;

  public JupiterHtmlContract$$InjectAdapter() {
    // The null provide key and false singleton flag mean this binding fills fields of an existing
    // instance and never constructs one.
    super(null, "members/com.adobe.symposium2017.webview.JupiterHtmlContract", false, JupiterHtmlContract.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", JupiterHtmlContract.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(JupiterHtmlContract object) {
    object._threadUtils = _threadUtils.get();
  }

}
