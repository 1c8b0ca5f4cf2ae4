package com.adobe.symposium2017.proofing;

import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding with knowledge of how to construct instances of
 * {@code ProofingService} and acquire their required dependencies. Used by Dagger to construct the
 * instance and inject its fields at the appropriate time.
 */
public final class ProofingService$$InjectAdapter extends Binding<ProofingService>
        implements MembersInjector<ProofingService>, Provider<ProofingService> {

    private Binding<BackgroundExecutor> _executor;
    private Binding<DeviceUtils> _deviceUtils;

    public ProofingService$$InjectAdapter() {
        super("com.adobe.symposium2017.proofing.ProofingService",
                "members/com.adobe.symposium2017.proofing.ProofingService",
                false, ProofingService.class);
    }

    /**
     * Links this binding with the bindings that it depends upon.
     */
    @Override
    public void attach(Linker linker) {
        // Inject the following necessary dependencies in the given order
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", ProofingService.class, getClass()
                .getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
                "com.adobe.symposium2017.utils.DeviceUtils", ProofingService.class, getClass().getClassLoader());
    }

    /**
     * Returns the direct dependencies of this binding.
     */
    @Override
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        // Return all dependencies
        injectMembers.add(_executor);
        injectMembers.add(_deviceUtils);
    }

    /**
     * Fully construct a required instance of {@code ProofingService}. Injects all its fields.
     */
    @Override
    public ProofingService get() {
        ProofingService result = new ProofingService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the fields of a given {@code ProofingService}
     */
    @Override
    public void injectMembers(ProofingService object) {
        // Inject all direct fields
        object._executor = _executor.get();
        object._deviceUtils = _deviceUtils.get();
    }

}
