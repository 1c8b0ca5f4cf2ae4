package com.adobe.symposium2017.model;

import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * An injectable member {@link Binding} for {@link DynamicBanner} types.
 *
 * @generated
 */
public final class DynamicBanner$$InjectAdapter extends Binding<DynamicBanner> implements MembersInjector<DynamicBanner>, Provider<DynamicBanner> {
	private Binding<EntityDeliveryServiceParser> _entityParser;
	private Binding<DynamicContent> supertype;

	public DynamicBanner$$InjectAdapter() {
		super("com.adobe.symposium2017.model.DynamicBanner", "members/com.adobe.symposium2017.model.DynamicBanner", false, DynamicBanner.class);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @generated
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	public void attach(Linker linker) {
		_entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", DynamicBanner.class, getClass().getClassLoader());
		supertype = (Binding<DynamicContent>)linker.requestBinding("members/com.adobe.symposium2017.model.DynamicContent", DynamicBanner.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @generated
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entityParser);
		injectMembersBindings.add(supertype);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @generated
	 */
	@Override
	public DynamicBanner get() {
		DynamicBanner result = new DynamicBanner();
		injectMembers(result);
		return result;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @generated
	 */
	@Override
	public void injectMembers(DynamicBanner object) {
		object._entityParser = _entityParser.get();
		supertype.injectMembers(object);
	}
}
