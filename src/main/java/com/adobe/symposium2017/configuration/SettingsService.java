/*
 * Serves app settings that are read once, at construction, into a path-keyed map, and parses them
 * on request into integers, longs and booleans. It also builds endpoint and delivery URLs from the
 * endpoints map that ConfigurationService returns for the configured service URL. Construction
 * registers a network-change handler and queues an endpoint refresh on the background executor.
 * The handler queues the refresh again on each network change until one fetch succeeds while
 * online, and then unregisters itself. The preview and push flags are computed on first use and
 * cached.
 */
package com.adobe.symposium2017.configuration;

import android.content.Context;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.model.enums.Marketplace;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.BackdoorUtils;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService
{
    /**
     * Null means not yet computed; isPreview and isPushEnabled fill these fields once and never
     * recompute them.
     */
    private Boolean _isPreview = null;
    private Boolean _isPushEnabled = null;
    private LocalSettingsReader _localSettingsReader;
    private ConfigurationService _configurationService;
    private NetworkUtils _networkUtils;
    private BackgroundExecutor _backgroundExecutor;
    private Map<String, Object> _settings;
    private final Runnable _refreshEndpointsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // When offline, the run does nothing and leaves the handler registered, so the next
            // network change tries again.
            if (_networkUtils.isOnline()) {
                try {
                    // The returned map is discarded because the call is made only to fetch the
                    // endpoints, and the handler is removed only if this call returns without
                    // throwing.
                    _configurationService.getEndpoints(getConfigurationServiceUrl());
                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                } catch (IOException e) {
                    // the handler stays registered, so the refresh is retried on the next network change
                }
            }
        }
    };
    private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler =
            new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            // Dispatch hands the fetch to the background executor instead of running it on the
            // dispatching thread.
            _backgroundExecutor.execute(_refreshEndpointsRunnable);
        }
    };
    private HttpUtils _httpUtils;
    private PreferencesService _preferencesService;

    @Inject
    public SettingsService(LocalSettingsReader localSettingsReader, BackgroundExecutor backgroundExecutor,
                           NetworkUtils networkUtils, BackdoorUtils backdoorUtils, ConfigurationService configurationService,
                           HttpUtils httpUtils, PreferencesService preferencesService)
    {
        _localSettingsReader = localSettingsReader;
        _configurationService = configurationService;
        _networkUtils = networkUtils;
        _backgroundExecutor = backgroundExecutor;
        _httpUtils = httpUtils;
        _preferencesService = preferencesService;

        // The settings must be loaded before isPreview runs below, because isPreview reads
        // ShowUnpublishedContent from them.
        _settings = _localSettingsReader.getSettings();

        // The handler is registered before the first refresh is queued, so a first refresh that
        // succeeds can remove it.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        _backgroundExecutor.execute(_refreshEndpointsRunnable);

        // This computes and caches the preview flag, so HttpUtils knows the mode from the start.
        _httpUtils.setIsPreview(isPreview());
    }

    public String getString(String path)
    {
        // A missing path gives null, and a stored value that is not a String throws
        // ClassCastException.
        return (String)_settings.get(path);
    }

    public Integer getInteger(String path)
    {
        String stringVal = getString(path);
        Integer intValue = null;

        if (stringVal != null) {
            // tryParse returns null for malformed or out-of-range text: "12" gives 12, but "12a"
            // and "3000000000" both give null.
            intValue = Ints.tryParse(stringVal);
        }

        return intValue;
    }

    public Long getLong(String string) {
        String stringVal = getString(string);
        Long longVal = null;
        if (stringVal != null) {
            longVal = Longs.tryParse(stringVal);
        }
        return longVal;
    }

    public Boolean getBoolean(String path)
    {
        String stringVal = getString(path);
        Boolean boolVal = null;

        if (stringVal != null) {
            // Only "true" or "false" are accepted, in any letter case; values such as "yes" or "1"
            // yield null, not false.
            if ("true".equalsIgnoreCase(stringVal)) {
                boolVal = true;
            } else if ("false".equalsIgnoreCase(stringVal)) {
                boolVal = false;
            }
        }

        return boolVal;
    }

    public String getProjectId()
    {
        // Preflight builds take the project id from the PreflightPublication preference instead of
        // the ProjectId setting.
        return MainApplication.isPreflight() ? _preferencesService.getString("PreflightPublication") : getString("ProjectId");
    }

    public String getConfigurationServiceUrl()
    {
        return getString("Endpoints/ConfigurationService");
    }

    public String getDeliveryEndpoint() throws IOException
    {
        // Picks preview_edge in preview mode and edge otherwise; fetching the endpoints may throw
        // IOException.
        return isPreview() ? (String) _configurationService.getEndpoints(getConfigurationServiceUrl()).get("preview_edge") : (String) _configurationService.getEndpoints(getConfigurationServiceUrl()).get("edge");
    }

    public String getCachedDeliveryEndpoint() {
        // Makes the same preview or edge choice from the cached endpoints, so no fetch is made.
        return isPreview() ? (String) _configurationService.getCachedEndpoints().get("preview_edge") : (String) _configurationService.getCachedEndpoints().get("edge");
    }

    public String getEntitlementEndpoint() throws IOException
    {
        return (String) _configurationService.getEndpoints(getConfigurationServiceUrl()).get("entitlement");
    }

    public String getLoggingEndpoint() throws IOException
    {
        return (String) _configurationService.getEndpoints(getConfigurationServiceUrl()).get("logging");
    }

    public String getAuthEndpoint() throws IOException
    {
        return (String) _configurationService.getEndpoints(getConfigurationServiceUrl()).get("amas");
    }

    public boolean isProduction()
    {
        // Any service URL containing "stage" or "jupiter", in any letter case, counts as
        // non-production.
        String configUrl = getConfigurationServiceUrl().toLowerCase();
        return !configUrl.contains("stage") && !configUrl.contains("jupiter");
    }

    public String getPublicationHref()
    {
        // For example, project id abc on a phone gives
        // /publication/abc?deviceSegment=phone_android.
        return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
    }

    public String createDeliveryUrl(String relativePath) throws IOException
    {
        if (relativePath == null || relativePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }

        // An empty path is rejected above, fetch failures surface as IOException, and a null
        // endpoint becomes IllegalStateException.
        String baseUrl = getDeliveryEndpoint();
        if (baseUrl != null) {
            return baseUrl + relativePath;
        } else {
            throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
        }
    }

    public String createDeliveryUrlOnUiThread(String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }

        // Uses only the cached endpoints, and returns null instead of throwing when no edge value
        // is cached.
        String baseUrl = getCachedDeliveryEndpoint();
        if (baseUrl != null) {
            return baseUrl + relativePath;
        } else {
            return null;
        }
    }

    public String createDeliveryUrl(String currentPath, String relativePath) throws IOException
    {
        String url = relativePath;
        // Any value containing a colon is treated as absolute and returned unchanged.
        if (!url.contains(":"))
        {
            if (url.startsWith("/"))
            {
                // A path with a leading slash is resolved against the delivery endpoint.
                url = createDeliveryUrl(url);
            }
            else
            {
                // Any other path is resolved against currentPath's folder: /a/b/page.html with
                // img.png gives /a/b/img.png, and a currentPath with no slash gives index -1 and
                // an empty prefix.
                int lastSlashIndex = currentPath.lastIndexOf("/");
                String sectionRoot = currentPath.substring(0, lastSlashIndex + 1);
                url = sectionRoot + url;
            }
        }

        return url;
    }

    public Marketplace getMarketplace() {
        Marketplace marketplace = Marketplace.NONE;
        try {
            // A missing Marketplace setting throws NullPointerException here, which the catch maps
            // to NONE; only the exact value GooglePlay maps to GOOGLE.
            if (getString("Marketplace").equals("GooglePlay")) {
                marketplace = Marketplace.GOOGLE;
            }
        } catch (Throwable e) {
            marketplace = Marketplace.NONE;
        }

        return marketplace;
    }

    public boolean isPreview()
    {
        if (_isPreview == null) {
            // Preflight builds always count as preview; otherwise a missing or non-boolean
            // ShowUnpublishedContent setting means false.
            if (MainApplication.isPreflight()) {
                _isPreview = true;
            } else {
                _isPreview = getBoolean("ShowUnpublishedContent");
                if (_isPreview == null) {
                    _isPreview = false;
                }
            }
        }

        return _isPreview;
    }

    public boolean isPushEnabled() {
        if (_isPushEnabled == null) {
            Context context = MainApplication.getAppContext();
            Boolean isPushDebugEnabled = getBoolean("PushEnabled");
            String gcmSenderId = context.getString(R.string.gcm_defaultSenderId);
            String googleAppId = context.getString(R.string.google_app_id);

            // Push needs PushEnabled set to true, plus sender id and app id resources that are
            // non-empty and not the literal placeholder text.
            _isPushEnabled = (isPushDebugEnabled != null &&
                              isPushDebugEnabled &&
                              !Strings.isNullOrEmpty(gcmSenderId) &&
                              !gcmSenderId.equals("PUT_GCM_SENDER_ID_HERE") &&
                              !Strings.isNullOrEmpty(googleAppId) &&
                              !googleAppId.equals("PUT_GOOGLE_APP_ID_HERE"));
        }

        return _isPushEnabled;
    }

    public String getSegmentName() {
        return MainApplication.isTablet() ? "tablet_android" : "phone_android";
    }
}
