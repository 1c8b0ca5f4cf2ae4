package com.adobe.symposium2017.proofing;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding with knowledge of how to construct instances of {@code ProofingUtils}. Used by Dagger to construct the
 * instance at the appropriate time.
 */
public final class ProofingUtils$$InjectAdapter extends Binding<ProofingUtils> implements
        Provider<ProofingUtils> {

    public ProofingUtils$$InjectAdapter() {
        super("com.adobe.symposium2017.proofing.ProofingUtils",
                "members/com.adobe.symposium2017.proofing.ProofingUtils",
                true, ProofingUtils.class);
    }

    /**
     * Fully construct a required instance of {@code ProofingUtils}.
     */
    @Override
    public ProofingUtils get() {
        ProofingUtils result = new ProofingUtils();
        return result;
    }
}
