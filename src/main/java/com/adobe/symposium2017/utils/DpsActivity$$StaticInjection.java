/*
 * Fills DpsActivity's static SignalFactory field: attach resolves the SignalFactory binding
 * through the linker, and inject, which needs attach to have run first, stores the instance that
 * every DpsActivity constructor then uses.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Dagger static injection of DpsActivity's SignalFactory.
 */
public final class DpsActivity$$StaticInjection extends StaticInjection {
    private Binding<SignalFactory> _signalFactory;

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory",
                DpsActivity.class, getClass().getClassLoader());

    }

    @Override
    public void inject() {
        DpsActivity._signalFactory = _signalFactory.get();

    }
}
