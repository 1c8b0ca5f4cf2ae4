package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger inject adapter class for AnalyticsAppEvents
 */
public final class AnalyticsAppEvents$$InjectAdapter extends Binding<AnalyticsAppEvents>
		implements MembersInjector<AnalyticsAppEvents>, Provider<AnalyticsAppEvents>
{

	private Binding<ActivityLifecycleService> _activityLifecycleService;
	private Binding<AnalyticsTracker> _tracker;
	private Binding<SettingsService> _settingsService;

	public AnalyticsAppEvents$$InjectAdapter()
	{
		// The first key is the provider key and the second is the members-injection key. true
		// marks the binding as a singleton.
		super("com.adobe.symposium2017.analytics.AnalyticsAppEvents", "members/com.adobe.symposium2017.analytics.AnalyticsAppEvents", true,
				AnalyticsAppEvents.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		// The keys are fully qualified class names and must match bindings that the object graph
		// can supply, or linking fails.
		_activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.adobe.symposium2017.utils.ActivityLifecycleService", AnalyticsAppEvents.class, getClass().getClassLoader());
		_tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", AnalyticsAppEvents.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", AnalyticsAppEvents.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All three are field injections, so they go into the members set and not the provision
		// set.
		injectMembersBindings.add(_activityLifecycleService);
		injectMembersBindings.add(_tracker);
		injectMembersBindings.add(_settingsService);
	}

	@Override
	public AnalyticsAppEvents get()
	{
		// The constructor has already injected itself through the application graph and registered
		// its handlers. injectMembers then assigns the same fields again.
		AnalyticsAppEvents result = new AnalyticsAppEvents();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(AnalyticsAppEvents object)
	{
		object._activityLifecycleService = _activityLifecycleService.get();
		object._tracker = _tracker.get();
		object._settingsService = _settingsService.get();
	}
}
