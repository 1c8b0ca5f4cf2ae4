/*
 * Builds and fills CollectionActivity for a Dagger 1 object graph. attach() asks the Linker for
 * one binding per injected field and for the members binding of DpsActivity. getDependencies()
 * reports every one of them as a members-injection dependency. injectMembers() copies each
 * binding's current value into the matching package-private field and then hands the object to the
 * DpsActivity binding. attach must run before get() or injectMembers(), because every binding
 * field starts null and only attach fills it.
 */
package com.adobe.symposium2017.collectionview;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.controller.CollectionViewUtils;
import com.adobe.symposium2017.collectionview.controller.ViewControllerFactory;
import com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector;
import com.adobe.symposium2017.collectionview.gesture.DpsGestureListener;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.content.RendererFactory;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.preflightview.PreflightModel;
import com.adobe.symposium2017.push.PushService;
import com.adobe.symposium2017.socialshare.SocialShareService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as three things at once: the Binding the Linker resolves, the MembersInjector used to fill
 * an existing activity, and the Provider that creates a new one.
 */
public final class CollectionActivity$$InjectAdapter extends Binding<CollectionActivity> implements MembersInjector<CollectionActivity>, Provider<CollectionActivity> {
    private Binding<SocialShareService> _socialShareService;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DpsGestureDetector> _gestureDetector;
    private Binding<DpsGestureListener> _gestureListener;
    private Binding<ViewFactory> _viewFactory;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<PreflightModel> _preflightModel;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<PushService> _pushService;
    private Binding<SearchEvents> _searchEvents;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ChromeCustomization> _chromeCustomization;
    /**
     * Members-only binding of the superclass, so the injectable fields declared in DpsActivity are
     * filled by the same call that fills this class's fields.
     */
    private Binding<DpsActivity> supertype;

    /**
     * The first key is the provide key and the second, prefixed with "members/", is the
     * members-injection key. false marks the binding as not a singleton, so each get() builds a
     * new activity. The class literal is the object reported as requiring this binding.
     */
    public CollectionActivity$$InjectAdapter() {
        super("com.adobe.symposium2017.collectionview.CollectionActivity", "members/com.adobe.symposium2017.collectionview.CollectionActivity", false, CollectionActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request uses the dependency's fully qualified class name as its key and names
        // CollectionActivity as the requester. The adapter's own class loader is used to find the
        // dependency's adapter. The returned binding may still be unlinked; the Linker finishes
        // linking it before get() is called.
        _socialShareService = (Binding<SocialShareService>) linker.requestBinding("com.adobe.symposium2017.socialshare.SocialShareService", CollectionActivity.class, getClass().getClassLoader());
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ViewControllerFactory", CollectionActivity.class, getClass().getClassLoader());
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.symposium2017.content.RendererFactory", CollectionActivity.class, getClass().getClassLoader());
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.symposium2017.image.BitmapFactory", CollectionActivity.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", CollectionActivity.class, getClass().getClassLoader());
        _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector", CollectionActivity.class, getClass().getClassLoader());
        _gestureListener = (Binding<DpsGestureListener>) linker.requestBinding("com.adobe.symposium2017.collectionview.gesture.DpsGestureListener", CollectionActivity.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.symposium2017.utils.factories.ViewFactory", CollectionActivity.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", CollectionActivity.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", CollectionActivity.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", CollectionActivity.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.adobe.symposium2017.analytics.metrics.ReferralMetrics", CollectionActivity.class, getClass().getClassLoader());
        _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.CollectionViewUtils", CollectionActivity.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", CollectionActivity.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", CollectionActivity.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.adobe.symposium2017.preflightview.PreflightModel", CollectionActivity.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", CollectionActivity.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", CollectionActivity.class, getClass().getClassLoader());
        _pushService = (Binding<PushService>) linker.requestBinding("com.adobe.symposium2017.push.PushService", CollectionActivity.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.SearchEvents", CollectionActivity.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", CollectionActivity.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", CollectionActivity.class, getClass().getClassLoader());
        // The two extra flags let the superclass members binding exist even if DpsActivity
        // declares no injectable fields, and treat it as a library binding.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.adobe.symposium2017.utils.DpsActivity", CollectionActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * getBindings is left untouched because get() needs no constructor arguments; every dependency
     * is reached through member injection. Leaving a binding out of this set would keep the Linker
     * from checking and linking it ahead of time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_socialShareService);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_preflightModel);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(supertype);
    }

    @Override
    public CollectionActivity get() {
        // Uses the public no-arg constructor and then runs the same field injection that an
        // existing instance would receive.
        CollectionActivity result = new CollectionActivity();
        injectMembers(result);
        return result;
    }

    /**
     * A binding that was never attached is still null here, so calling this before attach fails on
     * the first field. Whether two activities share a service depends on the scope of that
     * service's own binding, not on this adapter.
     */
    @Override
    public void injectMembers(CollectionActivity object) {
        // Field assignments follow the same order in which attach requested the bindings. They
        // write the package-private @Inject fields directly, which is why this class lives in the
        // activity's package.
        object._socialShareService = _socialShareService.get();
        object._controllerFactory = _controllerFactory.get();
        object._rendererFactory = _rendererFactory.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._executor = _executor.get();
        object._gestureDetector = _gestureDetector.get();
        object._gestureListener = _gestureListener.get();
        object._viewFactory = _viewFactory.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._referralMetrics = _referralMetrics.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._authenticationModel = _authenticationModel.get();
        object._preflightModel = _preflightModel.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._networkUtils = _networkUtils.get();
        object._pushService = _pushService.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
        object._chromeCustomization = _chromeCustomization.get();
        // Runs after this class's own fields are set, so the superclass fields are injected last.
        supertype.injectMembers(object);
    }

}
