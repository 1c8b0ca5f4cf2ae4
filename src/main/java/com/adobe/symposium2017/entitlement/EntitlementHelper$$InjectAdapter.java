/*
 * Provides EntitlementHelper instances to Dagger's runtime object graph and fills in the helper's
 * seven injected fields. The constructor registers the binding under the helper's provide key and
 * members key. The linker then calls attach, which looks up one binding per dependency.
 * getDependencies reports those bindings so the graph can be checked and ordered. get builds a
 * helper with the no-argument constructor and hands it to injectMembers, which copies each
 * binding's current value into the matching field. attach must run before get or injectMembers,
 * because until then every binding field is null.
 */
package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using Dagger's annotation processor.
 */
public final class EntitlementHelper$$InjectAdapter extends Binding<EntitlementHelper> implements MembersInjector<EntitlementHelper>, Provider<EntitlementHelper> {
	private Binding<EntitlementService> _entitlementService;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<HttpUtils> _httpUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<EntityDeliveryServiceParser> _entityParser;
	private Binding<PreferencesService> _preferencesService;
	private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;

	public EntitlementHelper$$InjectAdapter() {
		// The first key is the provide key and the second is the members-injection key; the true
		// flag makes this a singleton binding, which matches the @Singleton annotation on
		// EntitlementHelper.
		super("com.adobe.symposium2017.entitlement.EntitlementHelper", "members/com.adobe.symposium2017.entitlement.EntitlementHelper", true, EntitlementHelper.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker) {
		// Each dependency is requested by its fully qualified class name. EntitlementHelper.class
		// is passed as the requiring type so that a missing binding is reported against it, and
		// this adapter's class loader is used to load the dependency's adapter.
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", EntitlementHelper.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", EntitlementHelper.class, getClass().getClassLoader());
		_httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", EntitlementHelper.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", EntitlementHelper.class, getClass().getClassLoader());
		_entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", EntitlementHelper.class, getClass().getClassLoader());
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", EntitlementHelper.class, getClass().getClassLoader());
		_versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.adobe.symposium2017.operation.VersionedEntityMimeTypes", EntitlementHelper.class, getClass().getClassLoader());
	}

	/**
	 * Adds the dependencies of this type to {@code getBindings} and
	 * {@code injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into the members-injection set and none goes into the get set,
		// because the helper's constructor takes no arguments and all seven dependencies arrive
		// through fields.
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_httpUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_entityParser);
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_versionedMimeTypes);
	}

	/**
	 * Returns the fully injected instance.
	 */
	@Override
	public EntitlementHelper get() {
		EntitlementHelper result = new EntitlementHelper();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance.
	 */
	@Override
	public void injectMembers(EntitlementHelper object) {
		// These lines write the helper's package-private fields directly, so this adapter has to
		// stay in the same package as EntitlementHelper.
		object._entitlementService = _entitlementService.get();
		object._networkUtils = _networkUtils.get();
		object._httpUtils = _httpUtils.get();
		object._settingsService = _settingsService.get();
		object._entityParser = _entityParser.get();
		object._preferencesService = _preferencesService.get();
		object._versionedMimeTypes = _versionedMimeTypes.get();
	}

}
