package com.adobe.symposium2017.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.metrics.AppMetrics;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.ActivityLifecycleService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for sending startup, install, background and other
 * analytics app events.
 */
@Singleton
public class AnalyticsAppEvents
{
	/**
	 * Starts true so the first activity start or resume sends AppStartup. It is set back to true
	 * when the last recorded activity stops, so returning from the background sends AppStartup
	 * again.
	 */
	private final AtomicBoolean _shouldDispatchStartupEvent = new AtomicBoolean(true);
	/**
	 * Cleared on first use, so the tracker gets the application context only once per instance.
	 */
	private final AtomicBoolean _needsContext = new AtomicBoolean(true);
	private boolean _needsInstall = false;
	private final AppMetrics _appMetrics;
	private final List<String> _startedActivities;

	@Inject
	ActivityLifecycleService _activityLifecycleService;

	@Inject
	AnalyticsTracker _tracker;

	@Inject
	SettingsService _settingsService;

	@Inject
	public AnalyticsAppEvents()
	{
		// Injection has to run before the field reads below. The injected services are null until
		// then.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_appMetrics = new AppMetrics(_settingsService.getProjectId());
		_startedActivities = new LinkedList<String>();

		_activityLifecycleService.getActivityStartedSignal().add(_activityStartResumeHandler);
		_activityLifecycleService.getActivityResumedSignal().add(_activityStartResumeHandler);
		_activityLifecycleService.getActivityPausedSignal().add(_activityPauseStopHandler);
		_activityLifecycleService.getActivityStoppedSignal().add(_activityPauseStopHandler);
	}

	/**
	 * Reports the application launch to the tracker, only the first time it is called.
	 * @param applicationContext The current application context.
	 */
	public void activityCreated(Context applicationContext)
	{
		if(_needsContext.getAndSet(false)) _tracker.trackApplicationLaunched(applicationContext);
	}

	/**
	 * Tells the analytics framework that an install event needs to be dispatched on the next valid opportunity.
	 */
	public void trackInstall()
	{
		_needsInstall = true;
	}

	//=========================================
	// Activity Lifecycle Callbacks
	//=========================================
	private final Signal.Handler<Activity> _activityStartResumeHandler = new Signal.Handler<Activity>() {
		/**
		 * Called when one of our activities starts or resumes.
		 *
		 * @param activity An instance of the activity that started or resumed.
		 */
		@Override
		public void onDispatch(Activity activity) {
			_tracker.onActivityResume(activity);

			synchronized(_startedActivities) {
				// Start and resume each add an entry, so one activity can appear twice. Pause and
				// stop each remove one entry, which keeps the counts balanced.
				_startedActivities.add(activity.getLocalClassName());

				// dispatch state
				if(_shouldDispatchStartupEvent.getAndSet(false)) {
					Map<String, Object> stateObject = _appMetrics.getMapForObject();
					// When both are sent, AppInstall goes before AppStartup, and both get the same
					// map instance.
					if(_needsInstall) {
						_tracker.trackAction("AppInstall", stateObject);
						_needsInstall = false;
					}
					_tracker.trackAction("AppStartup", stateObject);
				}
			}
		}
	};

	/**
	 * Called when one of our activities pauses or stops.
	 *
	 * @param activity An instance of the activity that paused or stopped.
	 */
	private final Signal.Handler<Activity> _activityPauseStopHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			_tracker.onActivityPause();

			synchronized(_startedActivities) {
				_startedActivities.remove(activity.getLocalClassName());
				// The list is empty only once every recorded start or resume has been matched by a
				// pause or stop. Removing a name that is not in the list changes nothing.
				if ( _startedActivities.size() == 0 ) {
					_shouldDispatchStartupEvent.set(true);
					Map<String, Object> stateObject = _appMetrics.getMapForObject();
					_tracker.trackAction("AppSentToBackground", stateObject);
				}
			}
		}
	};
}
