/*
 * Builds the app's settings screen from an XML preference resource, prunes entries that do not
 * apply, and wires the rest to services injected in the constructor. onCreate looks up each
 * preference by its string-resource key and removes the privacy policy, analytics and push entries
 * depending on configuration. It unconditionally removes the storage location, metered download,
 * service endpoint and publication id entries, then hands the views to the chrome customization.
 * onStart tints the list dividers once, and onActivityCreated fills in the storage summary through
 * refreshUi, which a storage-changed handler field also calls.
 */
package com.adobe.symposium2017.library.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.chrome.prefs.ChromeCheckBoxPreference;
import com.adobe.symposium2017.chrome.prefs.ChromeListPreference;
import com.adobe.symposium2017.chrome.prefs.ChromePreference;
import com.adobe.symposium2017.chrome.prefs.ChromePreferenceCategory;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.push.PushService;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.AlertUtils;
import com.adobe.symposium2017.utils.BackdoorUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.StorageLocation;
import com.adobe.symposium2017.utils.StorageUtils;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment {


	/**
	 * These fields are filled in the constructor, so they are usable from onCreate onward; they
	 * are package-private because the inject adapter assigns them directly.
	 */
	@Inject SettingsService		_settingsService;
	@Inject StorageUtils 		_storageUtils;
	@Inject FileUtils 			_fileUtils;
	@Inject BackdoorUtils   	_backdoorUtils;
	@Inject AnalyticsTracker 	_analyticsTracker;
	@Inject DeviceUtils 		_deviceUtils;
	@Inject PushService			_pushService;
	@Inject AlertUtils    		_alertUtils;
	@Inject ChromeCustomization _chromeCustomization;
	@Inject FontUtils 			_fontUtils;

	/**
	 * Preference references are set in onCreate; several are then removed from their group, but
	 * the fields keep pointing at the removed objects, which are still passed to registerViews.
	 */
	private PreferenceScreen         _mainPreferenceScreen = null;

	private ChromePreferenceCategory    _generalPreferenceGroup = null;
	private ChromeCheckBoxPreference 	_analyticsEnabledPreference = null;
	private ChromeCheckBoxPreference 	_pushEnabledPreference = null;

	private ChromeCheckBoxPreference 	_meteredDownloadPreference = null;

	private Preference 			 _storageLocationPreference = null;
	private ChromePreference 	 _privacyPolicyPreference = null;

	private ChromePreferenceCategory _aboutPreferenceGroup = null;
	private ChromePreference 	 _versionPreference = null;
	private ChromePreference 	 _buildPreference   = null;


	/**
	 * Divider height in pixels, applied in onStart only when the style has a primary colour.
	 */
	private int DIVIDER_HEIGHT = 2;

	private ChromePreference     _acknowledgementPreference     = null;

	private ChromeListPreference _configServiceListPreference   = null;
	private ChromeListPreference _publicationIdListPreference   = null;

	private AlertDialog _clearDataDialog = null;

	/**
	 * StorageChanged Handlers
	 */
	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(final Void context) {
			refreshUi();
		}
	};

	public SettingsFragment() {
		// Injecting here rather than in onCreate means every @Inject field is set before any
		// lifecycle callback, but it requires the application graph to exist when the fragment is
		// instantiated.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, which return null for keys that are not
		// yet inflated.
		addPreferencesFromResource(R.xml.preferences);
		_backdoorUtils.loadBackdoorFile();
		// The casts assume the XML declares each key with the matching chrome preference class; a
		// mismatch throws ClassCastException here.
		_mainPreferenceScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_screen_main));
		_generalPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources().getString(R.string.pref_category_general));
		_meteredDownloadPreference	= (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_metered_download));
		_analyticsEnabledPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_track_usage));
		_pushEnabledPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_push_notification));
		_storageLocationPreference 	= findPreference(getResources().getString(R.string.pref_storage_location));
		_privacyPolicyPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_privacy_policy));

		_acknowledgementPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_acknowledgement));

		_aboutPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources().getString(R.string.pref_category_about));

		_versionPreference 			= (ChromePreference) findPreference(getResources().getString(R.string.pref_version));

		_buildPreference 	= (ChromePreference) findPreference(getResources().getString(R.string.pref_build));

		// A null or empty URL removes the entry; otherwise the URL is read again at click time, so
		// a click uses the value current then.
		if(Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl"))) {
			_generalPreferenceGroup.removePreference(_privacyPolicyPreference);
		} else {
			_privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					final Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// The click is tracked before launching; startActivity throws
					// ActivityNotFoundException if no app handles the view intent.
					_analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);
					startActivity(intent);
					return true;
				}
			});
		}

		_acknowledgementPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				Intent intent = new Intent(getActivity(), AcknowledgementActivity.class);
				startActivity(intent);
				return true;
			}
		});

		// Remove Analytics Opt-in checkbox for preview app
		if(_settingsService.isPreview()) {
			_generalPreferenceGroup.removePreference(_analyticsEnabledPreference);
		} else {
			// The initial checked state comes from the tracker, not from the stored preference
			// value, so the box reflects the tracker's actual opt-in.
			_analyticsEnabledPreference.setChecked(_analyticsTracker.isOptedIn());
			_analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					// A non-Boolean value is ignored, but returning true still accepts the change
					// so the preference stores it.
					if(newValue instanceof Boolean){
						_analyticsTracker.setPrivacyStatus(((Boolean)newValue));
					}
					return true;
				}
			});
		}


		// Remove Push Opt-in checkbox for preview app or when push is disabled
		if(_settingsService.isPreview() || !_settingsService.isPushEnabled()) {
			_generalPreferenceGroup.removePreference(_pushEnabledPreference);
		} else {
			// As with analytics, the checked state is taken from the push service, and only
			// Boolean changes reach setUserPushOptIn.
			_pushEnabledPreference.setChecked(_pushService.isUserOptedIn());
			_pushEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					if(newValue instanceof Boolean){
						_pushService.setUserPushOptIn(((Boolean)newValue));
					}
					return true;
				}
			});
		}

		// Both entries are removed unconditionally, yet refreshUi still writes its summary and
		// enabled state to the removed storage preference object.
		_generalPreferenceGroup.removePreference(_storageLocationPreference);
		_generalPreferenceGroup.removePreference(_meteredDownloadPreference);

		String _version = _deviceUtils.getMarketingVersion();
		String _build = _deviceUtils.getClientVersion();

		_versionPreference.setSummary(_version);
		_buildPreference.setSummary(_build);

		// These list preferences are looked up only so they can be removed at once and passed to
		// registerViews below.
		_configServiceListPreference = (ChromeListPreference) findPreference(getResources().getString(R.string.pref_service_endpoint));
		_publicationIdListPreference = (ChromeListPreference) findPreference(getResources().getString(R.string.pref_publication_id));

		_generalPreferenceGroup.removePreference(_configServiceListPreference);
		_generalPreferenceGroup.removePreference(_publicationIdListPreference);

		// Remove the general category when it has no preferences left
		if(_generalPreferenceGroup.getPreferenceCount() == 0){
			_mainPreferenceScreen.removePreference(_generalPreferenceGroup);
		}

		// The list mixes single entries with the two categories and includes entries removed
		// above.
		_chromeCustomization.registerViews(
				ChromeViewType.SETTINGS,
				_privacyPolicyPreference,
				_acknowledgementPreference,
				_versionPreference,
				_buildPreference,
				_meteredDownloadPreference,
				_analyticsEnabledPreference,
				_pushEnabledPreference,
				_configServiceListPreference,
				_publicationIdListPreference,
				_generalPreferenceGroup,
				_aboutPreferenceGroup);

	}

	/**
	 * onStart runs each time the fragment becomes visible, so this flag keeps the view
	 * registration and divider styling to once per fragment instance.
	 */
	private boolean _alreadyCustomized = false;
	@Override
	public void onStart() {
		super.onStart();
		if (!_alreadyCustomized) {
			// getView is available here because PreferenceFragment creates its list view before
			// onStart.
			_chromeCustomization.registerGenericView(ChromeViewType.SETTINGS, getView());
			ChromeStyleDescriptor styleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
			// Without a style or primary colour, the default dividers stay; the flag is still set,
			// so later onStart calls do not retry.
			if (styleDescriptor != null && styleDescriptor.primaryColor != null) {
				// now we need to apply the color to the "list_divider" of the preference settings
				ListView preferenceList = (ListView) getView().findViewById(android.R.id.list);
				preferenceList.setDivider(new ColorDrawable(styleDescriptor.primaryColor));
				preferenceList.setDividerHeight(DIVIDER_HEIGHT);
				preferenceList.setFooterDividersEnabled(true);
			}
			_alreadyCustomized = true;
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first summary fill waits until the activity exists, so getResources inside refreshUi
		// has a context.
		refreshUi();
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
		// The tag lookup stops a second selector dialog from opening while one is showing;
		// executePendingTransactions commits the show at once, so a quick second click already
		// finds the tag.
		if(preference == _storageLocationPreference &&
				getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null) {
			final StorageSelectorFragment fragment = new StorageSelectorFragment();
			fragment.show(getFragmentManager(), "storageSelectorFragmentTag");
			getFragmentManager().executePendingTransactions();
		}
		// Returning false leaves the click to the default preference handling.
		return false;
	}

	/*
	 * Updates the storage location preference to reflect the currently selected storage location.
	 */
	private void refreshUi(){
		// Handler dispatches can arrive while the fragment is detached, and getResources below
		// needs an attached fragment.
		if(!(isAdded()))
		{
			return;
		}

		// storage preference settings
		final StorageLocation selectedLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());

		if(selectedLocation != null) {
			if(selectedLocation.isInternal()){
				_storageLocationPreference.setSummary(R.string.storage_location_description_internal);
			}
			else if(selectedLocation.canWrite()) {
				// The size is split into two parts that fill the format string's two placeholders.
				_storageLocationPreference.setSummary(String.format(getResources().getString(R.string.storage_location_external),
						_fileUtils.getReadableFileSize(selectedLocation.getTotalBytes()).first,
						_fileUtils.getReadableFileSize(selectedLocation.getTotalBytes()).second));
			}
			else {
				_storageLocationPreference.setSummary(R.string.storage_location_description_removed);
			}

			List<File> viableDirs = _storageUtils.getExternalStorageDirs(null);
			// Null entries are stripped so they do not count as usable external directories; this
			// requires getExternalStorageDirs to return a mutable list.
			viableDirs.removeAll(Collections.singleton(null));
			// The entry is disabled only when internal storage is selected and no external
			// directory remains: internal with zero directories gives false, and internal with one
			// directory, or any external selection, gives true.
			_storageLocationPreference.setEnabled(selectedLocation.isInternal() && viableDirs.size() <= 0 ? false : true);
		}
	}

}
