/*
 * Fills SignalingHashMap's static _signalFactory. attach requests the SignalFactory binding from
 * the linker and must run first. inject then stores that binding's instance in the static field,
 * which has to happen before any map is created.
 */
package com.adobe.symposium2017.signal.collection;

import com.adobe.symposium2017.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingHashMap$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", SignalingHashMap.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    SignalingHashMap._signalFactory = _signalFactory.get();
  }
}
