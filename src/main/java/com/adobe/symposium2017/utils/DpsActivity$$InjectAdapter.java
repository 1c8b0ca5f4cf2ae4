/*
 * Dagger members-injection binding for DpsActivity: attach asks the linker for the
 * PurchasingService binding, getDependencies reports it as a members dependency, and injectMembers
 * copies its instance into the activity's package-private field. Call attach before injectMembers,
 * because the field is null until then.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that injects the members of DpsActivity.
 */
public final class DpsActivity$$InjectAdapter extends Binding<DpsActivity>
		implements MembersInjector<DpsActivity> {
	private Binding<PurchasingService> _purchasingService;

	public DpsActivity$$InjectAdapter() {
		// A null provide key and a false singleton flag mean this binding never constructs an
		// activity; it only fills in one that already exists.
		super(null, "members/com.adobe.symposium2017.utils.DpsActivity", false,
				DpsActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		_purchasingService = (Binding<PurchasingService>) linker
				.requestBinding(
						"com.adobe.symposium2017.purchasing.PurchasingService",
						DpsActivity.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_purchasingService);
	}

	@Override
	public void injectMembers(DpsActivity object) {
		object._purchasingService = this._purchasingService.get();
	}
}
