/*
 * Turns the application's activity lifecycle callbacks into signals that other components can
 * subscribe to without registering callbacks themselves. The constructor registers one listener on
 * the application and creates one signal per callback. Each callback dispatches the activity, or
 * an ActivityBundle pairing it with the callback's Bundle, on the matching signal. Only the
 * started, resumed, paused and stopped signals are handed out through getters.
 */
package com.adobe.symposium2017.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
		// Registration happens once per instance, and the class is a singleton, so each lifecycle
		// event is relayed one time.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal =signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}

	public Signal<Activity> getActivityStartedSignal() {
		return _activityStartedSignal;
	}

	public Signal<Activity> getActivityResumedSignal() {
		return _activityResumedSignal;
	}

	public Signal<Activity> getActivityPausedSignal() {
		return _activityPausedSignal;
	}

	public Signal<Activity> getActivityStoppedSignal() {
		return _activityStoppedSignal;
	}

	/**
	 * Pairs an activity with the Bundle given to the callback; for the created event the bundle is
	 * null when the activity starts without saved state.
	 */
	public static class ActivityBundle {

		public final Activity activity;
		public final Bundle bundle;

		public ActivityBundle(Activity activity, Bundle bundle) {
			this.activity = activity;
			this.bundle = bundle;
		}
	}

	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			_activityStartedSignal.dispatch(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// The post-resumed signal is dispatched after the resumed signal for the same
			// activity, so its listeners are notified after the regular resume listeners.
			_activityResumedSignal.dispatch(activity);
			_activityPostResumedSignal.dispatch(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			_activityPausedSignal.dispatch(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			_activityStoppedSignal.dispatch(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			_activityDestroyedSignal.dispatch(activity);
		}
	}
}
