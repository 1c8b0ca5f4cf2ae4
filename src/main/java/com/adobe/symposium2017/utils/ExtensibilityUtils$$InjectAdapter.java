/*
 * Dagger binding that both provides and member-injects ExtensibilityUtils. attach resolves the
 * PreferencesService binding, and getDependencies reports it as a members dependency. get builds
 * the object with its empty constructor and then calls injectMembers to fill the field.
 */
package com.adobe.symposium2017.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides ExtensibilityUtils and injects its members.
 */
public final class ExtensibilityUtils$$InjectAdapter extends
		Binding<ExtensibilityUtils> implements MembersInjector<ExtensibilityUtils>, Provider<ExtensibilityUtils> {
	private Binding<PreferencesService> _preferencesService;

	public ExtensibilityUtils$$InjectAdapter() {
		// The true flag makes this binding a singleton, which matches the @Singleton annotation on
		// the class.
		super("com.adobe.symposium2017.utils.ExtensibilityUtils",
				"members/com.adobe.symposium2017.utils.ExtensibilityUtils", true,
				ExtensibilityUtils.class);
	}

	@Override
	public void attach(Linker linker) {
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding(
				"com.adobe.symposium2017.utils.PreferencesService",
				ExtensibilityUtils.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_preferencesService);
	}

	@Override
	public ExtensibilityUtils get() {
		ExtensibilityUtils result = new ExtensibilityUtils();
		// Needed because the constructor sets nothing; without this step _preferencesService stays
		// null and isExtensibilityEnabled throws.
		injectMembers(result);
		return result;
	}


    @Override
    public void injectMembers(ExtensibilityUtils object) {
        object._preferencesService = this._preferencesService.get();
    }
}
