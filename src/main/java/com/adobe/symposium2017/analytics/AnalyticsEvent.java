package com.adobe.symposium2017.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.symposium2017.model.enums.Orientation;

import java.util.Map;

/**
 * Object that encapsulates analytics event data that will be used to dispatch analytics.
 */
public class AnalyticsEvent
{
	public EventType type;
	public String eventName;
	public String pageName;
	public Map<String, Object> eventData;
	/**
	 * This is the opt-in flag for SET_PRIVACY events. true means opt in.
	 */
	public boolean configValue;
	public Context context;
	public Activity activity;
	public String pushIdentifier;

	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData)
	{
		this.type = type;
		this.eventName = eventName;
		this.eventData = eventData;
	}

	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData, String pageName)
	{
		this.type = type;
		this.eventName = eventName;
		this.eventData = eventData;
		this.pageName = pageName;
	}

	public void addNetwork(boolean isOnline)
	{
		// Null event data is skipped, not created, so events built with the type-only constructor
		// carry no network value.
		if(eventData != null) eventData.put("dps.app.network", isOnline ? "Online" : "Offline");
	}

	public void addOrientation(Orientation orientation){
		// orientation must not be null when event data is present.
		if(eventData != null) eventData.put("dps.app.orientation", orientation.toString());
	}

	public AnalyticsEvent(EventType type)
	{
		this.type = type;
	}

	public EventType getEventType()
	{
		return type;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getPageName()
	{
		// Falls back to the event name, so the page-name constructor is only needed when the two
		// differ.
		return pageName != null ? pageName : eventName;
	}

	public Map<String, Object> getEventData()
	{
		return eventData;
	}

	public boolean getEventConfigValue()
	{
		return configValue;
	}

	public Context getContextForAnalytics()
	{
		return context;
	}

	public Activity getActivityForAnalytics()
	{
		return activity;
	}

	enum EventType
	{
		/**
		 * The event handler's switch has no case for SETUP, so dispatching it throws
		 * IllegalArgumentException.
		 */
		SETUP, // Analytics Initialization
		ACTION, // Analytics apptrack
		STATE, // Analytics appstate
		APP_LAUNCH, // App launch ( Set Application Context ) for Adobe Analytics
		APP_RESUME, // OnAppResume method for Adobe Analytics
		APP_PAUSE, // OnAppPause method for Adobe Analytics
		MEDIA, // Track Media
		SET_PRIVACY, // Set Privacy settings
		SET_PUSH_IDENTIFIER // Set the push notification identifier
	}
}
