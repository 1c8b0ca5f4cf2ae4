/*
 * A Dagger injection adapter that supplies TestSettingsFragment with PreferencesService and
 * MemoryManager. attach resolves both bindings from the linker by their class-name keys, and
 * getDependencies reports them as member dependencies. get or injectMembers then copies the bound
 * instances into the fragment's fields, so attach must run before either of those.
 */
package com.adobe.symposium2017.placeholder;

import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} that assists in constructing the object graph and
 * injecting related objects for the {@link com.adobe.symposium2017.placeholder.TestSettingsFragment}
 * class.
 */
public final class TestSettingsFragment$$InjectAdapter extends Binding<TestSettingsFragment> implements MembersInjector<TestSettingsFragment>, Provider<TestSettingsFragment> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<MemoryManager> _memoryManager;

    public TestSettingsFragment$$InjectAdapter() {
        super("com.adobe.symposium2017.placeholder.TestSettingsFragment", "members/com.adobe.symposium2017.placeholder.TestSettingsFragment", false,  TestSettingsFragment.class);   }

    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>)  linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", TestSettingsFragment.class, getClass().getClassLoader());
        _memoryManager = (Binding<MemoryManager>)  linker.requestBinding("com.adobe.symposium2017.content.MemoryManager", TestSettingsFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings, because the fragment is created with its no-argument
        // constructor.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_memoryManager);
    }

    @Override
    public TestSettingsFragment get() {
        // get returns a new fragment on each call.
        TestSettingsFragment result = new TestSettingsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TestSettingsFragment object) {
        // The fields are assigned directly, so they must stay visible from this package.
        object._preferencesService = _preferencesService.get();
        object._memoryManager = _memoryManager.get();
    }

}
