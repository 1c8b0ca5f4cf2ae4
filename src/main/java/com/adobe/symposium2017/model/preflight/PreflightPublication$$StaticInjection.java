package com.adobe.symposium2017.model.preflight;

import com.adobe.symposium2017.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * DO NOT EDIT.   - THIS FILE HAS BEEN AUTOMATICALLY GENERATED
 */
public final class PreflightPublication$$StaticInjection extends StaticInjection {
  /* Generated Binding Fields */
  private Binding<SignalFactory> _signalFactory;

  /* Generated attach Method */
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", PreflightPublication.class, getClass().getClassLoader());
  }

  /* Generated inject Method */
  @Override public void inject() {
    PreflightPublication._signalFactory = _signalFactory.get();
  }
}
