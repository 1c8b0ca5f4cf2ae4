/*
 * Supplies MemoryManager instances to the Dagger object graph: attach resolves each dependency
 * binding by its string key, getDependencies reports the SignalFactory as a constructor dependency
 * and the four utilities as member dependencies, and get builds the manager and then fills its
 * fields through injectMembers. attach must run before get or injectMembers, because every binding
 * field stays null until it does.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.BitmapUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class is responsible for providing {@link MemoryManager} through injection.
 * The class does so by using the Dagger mechanism, constructing it with its constructor dependency and then
 * injecting its fields.
 */
public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements MembersInjector<MemoryManager>,
        Provider<MemoryManager>
{
    private Binding<SignalFactory> signalFactoryBinding;
    private Binding<BitmapUtils> bitmapUtilsBinding;
    private Binding<PreferencesService> preferencesServiceBinding;
    private Binding<DeviceUtils> deviceUtilsBinding;
    private Binding<ThreadUtils> threadUtilsBinding;

    public MemoryManager$$InjectAdapter()
    {
        // The first key provides the built object and the second its members; true marks the
        // binding as a singleton, matching the @Singleton on MemoryManager.
        super("com.adobe.symposium2017.content.MemoryManager",
                "members/com.adobe.symposium2017.content.MemoryManager", true, MemoryManager.class);
    }

    @Override
    public void attach(final Linker linker)
    {
        // Each request names MemoryManager.class as the requester and passes this adapter's class
        // loader, so the linker can resolve the named type.
        signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding(
                "com.adobe.symposium2017.signal.SignalFactory", MemoryManager.class, getClass().getClassLoader());
        deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils",
                MemoryManager.class, getClass().getClassLoader());
        threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent."
                + "ThreadUtils", MemoryManager.class, getClass().getClassLoader());
        bitmapUtilsBinding = (Binding<BitmapUtils>) linker.requestBinding("com.adobe.symposium2017.utils.BitmapUtils",
                MemoryManager.class, getClass().getClassLoader());
        preferencesServiceBinding = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService",
                MemoryManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(signalFactoryBinding);
        injectMembersBindings.add(deviceUtilsBinding);
        injectMembersBindings.add(threadUtilsBinding);
        injectMembersBindings.add(bitmapUtilsBinding);
        injectMembersBindings.add(preferencesServiceBinding);
    }

    @Override
    public MemoryManager get()
    {
        // The constructor receives only the signal factory. MemoryManager's constructor also
        // injects itself through the application graph, so injectMembers assigns these fields a
        // second time.
        final MemoryManager result = new MemoryManager(signalFactoryBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final MemoryManager object)
    {
        // These fields are package-private, which lets this adapter in the same package assign
        // them directly.
        object._deviceUtils = deviceUtilsBinding.get();
        object._threadUtils = threadUtilsBinding.get();
        object._bitmapUtils = bitmapUtilsBinding.get();
        object._preferencesService = preferencesServiceBinding.get();
    }
}
