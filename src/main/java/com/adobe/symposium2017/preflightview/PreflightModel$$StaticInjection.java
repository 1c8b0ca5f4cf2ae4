/*
 * Fills PreflightModel's static SignalFactory field: attach looks up the binding by class name,
 * and inject then stores the provided value in the shared static field, so attach must come before
 * inject.
 */
package com.adobe.symposium2017.preflightview;

import com.adobe.symposium2017.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects the static dependencies of
 * com.adobe.symposium2017.preflightview.PreflightModel.
 */
public final class PreflightModel$$StaticInjection extends StaticInjection {

  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", PreflightModel.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    PreflightModel._signalFactory = _signalFactory.get();
  }
}
