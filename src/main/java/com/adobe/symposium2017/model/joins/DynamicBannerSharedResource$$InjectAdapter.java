/*
 * Dagger binding for DynamicBannerSharedResource, which adds no injected fields of its own. attach
 * requests the members binding of DynamicContentSharedResource, and injecting a
 * DynamicBannerSharedResource delegates to that binding. get builds the object with the
 * no-argument constructor and then injects those inherited members.
 */
package com.adobe.symposium2017.model.joins;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link com.adobe.symposium2017.model.joins.DynamicBannerSharedResource} and injects its members.
 */
public final class DynamicBannerSharedResource$$InjectAdapter extends Binding<DynamicBannerSharedResource> implements MembersInjector<DynamicBannerSharedResource>, Provider<DynamicBannerSharedResource> {

	/**
	 * Binding for the superclass's members, filled in by attach.
	 */
	private Binding<DynamicContentSharedResource> supertype;

	public DynamicBannerSharedResource$$InjectAdapter() {
		super("com.adobe.symposium2017.model.joins.DynamicBannerSharedResource", "members/com.adobe.symposium2017.model.joins.DynamicBannerSharedResource", false, com.adobe.symposium2017.model.joins.DynamicBannerSharedResource.class);
	}

	@Override()
	public void attach(Linker linker) {
		// The members/ key asks for members injection only; false for mustHaveInjections and true
		// for library let the request pass even if the superclass has no injected fields.
		supertype = (Binding<DynamicContentSharedResource>) linker.requestBinding("members/com.adobe.symposium2017.model.joins.DynamicContentSharedResource", com.adobe.symposium2017.model.joins.DynamicBannerSharedResource.class, getClass().getClassLoader(), false, true);
	}

	@Override()
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(supertype);
	}

	@Override()
	public DynamicBannerSharedResource get() {
		com.adobe.symposium2017.model.joins.DynamicBannerSharedResource result = new com.adobe.symposium2017.model.joins.DynamicBannerSharedResource();
		injectMembers(result);
		return result;
	}

	@Override()
	public void injectMembers(com.adobe.symposium2017.model.joins.DynamicBannerSharedResource object) {
		// All injected fields are inherited, so members injection is handed whole to the
		// superclass binding.
		supertype.injectMembers(object);
	}
}
