/*
 * Wires the dependencies of a MeteringDwellManager into its injectable fields on behalf of the
 * Dagger 1 object graph. attach() looks up one Binding per field type through the Linker.
 * getDependencies() reports those bindings to the graph. injectMembers() then copies each
 * binding's value into the matching field. attach() has to run before the other two methods,
 * because until then every binding field is null.
 */
package com.adobe.symposium2017.collectionview.paywall;

import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Acts only as a members injector, so the graph can fill the fields of an existing
 * MeteringDwellManager but cannot create one through this adapter.
 */
public final class MeteringDwellManager$$InjectAdapter extends Binding<MeteringDwellManager> implements MembersInjector<MeteringDwellManager> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<EntitlementService> _entitlementService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    public MeteringDwellManager$$InjectAdapter() {
        // A null provide key with the "members/" key registers this binding only for member
        // injection, and false marks it as not a singleton. The class argument names who required
        // these bindings, for error reporting.
        super(null, "members/com.adobe.symposium2017.collectionview.paywall.MeteringDwellManager", false, MeteringDwellManager.class);
    }

    /**
     * Resolves each dependency by its fully qualified type name as a key, using this adapter's
     * class loader. The casts are unchecked, so a key bound to the wrong type fails only when
     * get() is called.
     */
    @Override public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", MeteringDwellManager.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
                "com.adobe.symposium2017.entitlement.EntitlementService", MeteringDwellManager.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
                "com.adobe.symposium2017.utils.DeviceUtils", MeteringDwellManager.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "com.adobe.symposium2017.configuration.SettingsService", MeteringDwellManager.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "com.adobe.symposium2017.utils.concurrent.ThreadUtils", MeteringDwellManager.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding(
                "com.adobe.symposium2017.analytics.ArticleEvents", MeteringDwellManager.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding(
                "com.adobe.symposium2017.chrome.ChromeCustomization", MeteringDwellManager.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding(
                "com.adobe.symposium2017.utils.FontUtils", MeteringDwellManager.class, getClass().getClassLoader());
    }

    /**
     * Adds all eight bindings as member-injection dependencies and none as get() dependencies,
     * which lets the graph link and validate them before injectMembers() runs.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }

    /**
     * Assigns straight to package-private fields, which is why this adapter lives in the same
     * package as the target class.
     */
    @Override  public void injectMembers(com.adobe.symposium2017.collectionview.paywall.MeteringDwellManager object) {
        object._executor = _executor.get();
        object._entitlementService = _entitlementService.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._articleEvents = _articleEvents.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
