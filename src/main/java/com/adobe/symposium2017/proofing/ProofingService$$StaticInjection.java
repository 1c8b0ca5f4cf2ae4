package com.adobe.symposium2017.proofing;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Injects the {@code static} fields of {@code ProofingService}. Used by Dagger to
 * inject them at the appropriate time.
 */
public final class ProofingService$$StaticInjection extends StaticInjection {

    private Binding<ProofingUtils> _proofingUtils;

    /**
     * Links this binding with the bindings that it depends upon.
     */
    @Override
    public void attach(Linker linker) {
        // Inject the following necessary dependencies in the given order
        _proofingUtils = (Binding<ProofingUtils>) linker.requestBinding(
                "com.adobe.symposium2017.proofing.ProofingUtils", ProofingService.class, getClass()
                .getClassLoader());

    }

    /**
     * Injects the {@code static} fields for a given {@code ProofingService}
     */
    @Override
    public void inject() {
        // Inject all static fields
        ProofingService._proofingUtils = _proofingUtils.get();

    }
}
