/*
 * Connects SplashScreenView's five @Inject fields to Dagger. attach asks the linker for one
 * binding per dependency type, getDependencies reports those bindings so they are resolved as
 * member-injection dependencies, and injectMembers copies each binding's instance into the view.
 * The binding fields are null until attach has run, so attach has to come before the other two
 * calls.
 */
package com.adobe.symposium2017.collectionview.view;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code SplashScreenView} member injections.
 */
public final class SplashScreenView$$InjectAdapter extends Binding<SplashScreenView>
		implements MembersInjector<SplashScreenView> {
	/**
	 * One binding per injected SplashScreenView field; each stays null until attach runs.
	 */
	private Binding<BackgroundExecutor> _backgroundExecutor;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<ThreadUtils> _threadUtils;

	/**
	 * Registers under the members key for SplashScreenView, not as a singleton, with the view
	 * class as the requester.
	 */
	public SplashScreenView$$InjectAdapter() {
		super(null, "members/com.adobe.symposium2017.collectionview.view.SplashScreenView", false,
                SplashScreenView.class);
	}

	@Override
	public void attach(Linker linker) {
		// Each dependency is looked up by its fully qualified type name and recorded as required
		// by SplashScreenView. It is loaded through this adapter's class loader.
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils",
				SplashScreenView.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService",
				SplashScreenView.class, getClass().getClassLoader());
		_backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor",
                SplashScreenView.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils",
                SplashScreenView.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization",
                SplashScreenView.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All five are listed as member-injection dependencies so the linker can resolve and check
		// them before any injection.
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_backgroundExecutor);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_chromeCustomization);
	}

	@Override
	public void injectMembers(SplashScreenView object) {
		// Each get returns the binding's instance at injection time. The fields are assigned
		// directly, so they must stay non-private in SplashScreenView.
		object._threadUtils = _threadUtils.get();
		object._settingsService = _settingsService.get();
		object._backgroundExecutor = _backgroundExecutor.get();
		object._deviceUtils = _deviceUtils.get();
		object._chromeCustomization = _chromeCustomization.get();
	}
}
