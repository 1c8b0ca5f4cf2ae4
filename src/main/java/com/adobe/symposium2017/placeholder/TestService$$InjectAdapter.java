/*
 * A Dagger injection adapter that fills the _preferencesService field of TestService. attach must
 * resolve that binding before get or injectMembers use it.
 */
package com.adobe.symposium2017.placeholder;

import com.adobe.symposium2017.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} that assists in constructing the object graph and
 * injecting related objects for the {@link com.adobe.symposium2017.placeholder.TestService}
 * class.
 */
public final class TestService$$InjectAdapter extends Binding<TestService> implements MembersInjector<TestService>, Provider<TestService> {
    private Binding<PreferencesService> _preferencesService;

    public TestService$$InjectAdapter() {
        super("com.adobe.symposium2017.placeholder.TestService", "members/com.adobe.symposium2017.placeholder.TestService", false,  TestService.class);   }

    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>)  linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", TestService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The binding is reported only as a member dependency, because TestService is built with
        // its no-argument constructor.
        injectMembersBindings.add(_preferencesService);
    }

    @Override
    public TestService get() {
        // A new service object is created and injected on each call.
        TestService result = new TestService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TestService object) {
        // Writes the package-visible field directly.
        object._preferencesService = _preferencesService.get();
    }

}
