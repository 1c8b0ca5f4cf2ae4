/*
 * Fixed set of log categories, each carrying a tag of at most 23 characters and an enabled flag
 * that DpsLog checks before writing. Categories built with only a tag default to enabled. The
 * two-argument constructor sets the flag explicitly, which switches off ANALYTICS, BITMAP_POOLING,
 * IMAGE_SIZE_OPTIMIZATION, GESTURE, PERFORMANCE and RENDERER.
 */
package com.adobe.symposium2017.debug.log;

 /**
  * Logging statements can be enabled/disabled by their category.
  *
  * Log TAGs max 23 characters long. (Truncated to 23 if longer)
  *
  * DpsLog.d(DpsLogCategory.<<CATEGORY>>, <<text for logging>>);
  *
  */

 @SuppressWarnings("unused"/* Tags there for developers to use, not always enabled. */)
 public enum DpsLogCategory
{
	// Add your different categories and DpsLog.d() statements
	// throughout the code to log and investigate app behavior.
	ACQUISITION_TRACKING( "ACQUISITION_TRACKING", true ),
	ACTIVITY( "ACTIVITY" ),
	/**
	 * Code can still call DpsLog with a disabled category, but every logging method returns before
	 * formatting. The caller's arguments are still evaluated, yet nothing is written.
	 */
	ANALYTICS( "ANALYTICS", false ),
	ARTICLE_CONTROLLER( "ARTICLE_CONTROLLER" ),
	ARTICLE_UPDATE( "ARTICLE_UPDATE" ),
	ARTICLE_VIEW( "ARTICLE_VIEW" ),
	AUDIO( "AUDIO" ),
	AUTHENTICATION( "AUTHENTICATION" ),
	AUTH_VIEW( "AUTH_VIEW" ),
	BACKDOOR( "BACKDOOR" ),
	BITMAP_POOLING( "BITMAP_POOLING", false ),
	BROWSE_PAGE_DOWNLOAD( "BROWSE_PAGE_DOWNLOAD" ),
	BROWSE_VIEW( "BROWSE_VIEW" ),
	CARD_VIEW( "CARD_VIEW" ),
	CHUNKS( "CHUNKS" ),
	CHROME_CUSTOMIZATION( "CHROME_CUSTOMIZATION", true ),
	CONFIG( "CONFIG" ),
	CONTENT_DOWNLOAD( "CONTENT_DOWNLOAD" ),
	CONTENT_LIFECYCLE( "CONTENT_LIFECYCLE" ),
	CONTENT_PROCESSING( "CONTENT_PROCESSING" ),
	CONTENT_UPDATE( "CONTENT_UPDATE" ),
	DATABASE( "DATABASE" ),
	DELIVERY( "DELIVERY" ),
	DOWNLOAD( "DOWNLOAD" ),
	/**
	 * This tag is exactly 23 characters long, so the length check in the constructor keeps it
	 * whole; a 24-character tag would lose its last character.
	 */
	IMAGE_SIZE_OPTIMIZATION( "IMAGE_SIZE_OPTIMIZATION", false ),
	DRAWER( "DRAWER" ),
	ENTITLEMENT( "ENTITLEMENT" ),
	ENTITY_DOWNLOAD( "ENTITY_DOWNLOAD" ),
	EXTERNAL_INTENT_HANDLER( "EXTERNAL_INTENT_HANDLER" ),
	FILE_PURGE( "FILE_PURGE" ),
	FILTERED_COLLECTIONS( "FILTERED_COLLECTIONS" ),
	FRAGMENT( "FRAGMENT" ),
	GESTURE( "GESTURE", false ),
	HTML( "HTML" ),
	HUD( "HUD" ),
	HYPERLINKS( "HYPERLINKS" ),
	JS_BRIDGE( "JS_BRIDGE" ),
	LOGGING( "LOGGING" ),
	MEMORY( "MEMORY" ),
	METERING( "METERING" ),
	MODEL( "MODEL" ),
	MSO( "MSO" ),
	NAVIGATION_CONTROLLER( "NAVIGATION_CONTROLLER" ),
	NETWORK( "NETWORK" ),
	OFFERS( "OFFERS" ),
	OPERATIONS( "OPERATIONS" ),
	OVERLAYS( "OVERLAYS" ),
	PARSING( "PARSING" ),
	PDF( "PDF" ),
	PDF_FIT_WIDTH( "PDF_FIT_WIDTH" ),
	PDF_HYPER_LINK( "PDF_HYPER_LINK" ),
	PERFORMANCE( "PERFORMANCE", false ),
	PINNING( "PINNING" ),
	PLUGIN( "PLUGIN" ),
	PLUGIN_APPLICATION( "PLUGIN_APPLICATION" ),
	PLUGIN_CONTEXT( "PLUGIN_CONTEXT" ),
	PLUGIN_DEVICE( "PLUGIN_DEVICE" ),
	PLUGIN_ENTITLEMENT( "PLUGIN_ENTITLEMENT" ),
	PLUGIN_USER( "PLUGIN_USER" ),
	PREFETCH( "PREFETCH" ),
	PREFLIGHT( "PREFLIGHT" ),
	PROOFING( "PROOFING" ),
	PURCHASING( "PURCHASING" ),
	PUSH( "PUSH" ),
	RENDERER( "RENDERER", false ),
	SCROLL_VIEW( "SCROLL_VIEW" ),
	SETTINGS( "SETTINGS" ),
	SHARED_RESOURCE( "SHARED_RESOURCE" ),
	TEMPORARY( "TEMPORARY" ),
	TEST( "TEST" ),
	UPGRADE( "UPGRADE" ),
	UTILS( "UTILS" ),
	VIDEO( "VIDEO" ),
	VIEW_CONTROLLER( "VIEW_CONTROLLER" ),
	WEBVIEW( "WEBVIEW" ),
	;

	/**
	 * Defaults to true and is assigned only in the constructors, so a category's state is fixed
	 * once the enum is loaded.
	 */
	private boolean _isEnabled = true;
	private final String _tag;

	DpsLogCategory(String tag)
	{
		// A null tag becomes "INVALIDTAG", so the length check and getTag never deal with null.
		if ( tag == null )
		{
			tag = "INVALIDTAG";
		}
		_tag = ( ( tag.length() > 23 ) ? tag.substring( 0, 23 ) : tag );
	}

	DpsLogCategory(final String tag, final boolean isEnabled)
	{
		// Delegates to the one-argument constructor for tag handling first, then overrides the
		// default enabled flag.
		this(tag);
		_isEnabled = isEnabled;
	}

	public boolean isEnabled()
	{
		return _isEnabled;
	}

	public String getTag()
	{
		return _tag;
	}

}
