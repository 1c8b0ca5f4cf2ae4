/*
 * Checks the answers SettingsService gives from the local settings file and from the configuration
 * service endpoints fetched over HTTP from the local server. configRequests counts requests for
 * the configuration path, so a test can prove that exactly one fetch happened. The failure test
 * stops the server so that endpoint reads throw. It then restarts the server and sends a
 * connectivity broadcast to trigger the retry. Last, it builds a ConfigurationService by hand and
 * reads the endpoints back from shared preferences while the server is down.
 */
package com.adobe.symposium2017.configuration;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.model.enums.Marketplace;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.ServerProcess;
import com.adobe.symposium2017.utils.SharedPreferencesFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;
import stubserver.ContentServer;

import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Configuration loading: the local settings file, the configuration service fetched from the
 * stand-in and cached, and the retry when the network changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {
    /**
     * Tests stop and start this server to control whether the configuration fetch can succeed; its
     * request log feeds configRequests.
     */
    @Rule
    public final ServerProcess _server = new ServerProcess();

    private static SettingsService settingsService() {
        return MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);
    }

    private int configRequests() {
        int count = 0;
        for (ContentServer.Recorded request : _server.requests()) {
            // Only exact matches of the configuration path with the viewer role are counted.
            if (request.path.equals("/config/1?role=viewer")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void readsTheSettingsAndFetchesTheEndpointsOnce() throws Exception {
        SettingsService settings = settingsService();

        assertEquals("demo", settings.getProjectId());
        assertEquals("http://127.0.0.1:18080/eds", settings.getDeliveryEndpoint());
        assertEquals("http://127.0.0.1:18080/eds/publication/demo?deviceSegment=phone_android",
                settings.createDeliveryUrl(settings.getPublicationHref()));
        assertEquals("http://127.0.0.1:18080/ent", settings.getEntitlementEndpoint());
        assertEquals("http://127.0.0.1:18080/log", settings.getLoggingEndpoint());
        // Several endpoint reads led to a single configuration request, so the fetched endpoints
        // are held and reused.
        assertEquals(1, configRequests());
        // Cached for the next start.
        assertEquals("http://127.0.0.1:18080/amas", MainApplication.getAppContext()
                .getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).getString("amas", null));
    }

    @Test
    public void localSettingsKeepTheirPathsAndMarketplace() {
        SettingsService settings = settingsService();
        // Local settings are read by slash-separated path; the dwell setting for phones is 10.
        assertEquals(Integer.valueOf(10), settings.getInteger("MeteringDwell/Phone"));
        assertEquals(Boolean.FALSE, settings.getBoolean("Analytics/ShowOptInDialog"));
        // The project id is text, so reading it as an integer gives null.
        assertNull(settings.getInteger("ProjectId"));
        // <Marketplace><GooglePlay/></Marketplace> names the marketplace by its tag.
        assertEquals(Marketplace.GOOGLE, settings.getMarketplace());
        assertFalse(settings.isPreview());
        // The push ids are still the placeholders.
        assertFalse(settings.isPushEnabled());
    }

    @Test
    public void withoutTheServerItFailsUntilTheNetworkChangesThenUsesTheCache() throws Exception {
        // With the server down before the first fetch, an endpoint read must throw IOException.
        _server.stop();
        final SettingsService settings = settingsService();
        try {
            settings.getEntitlementEndpoint();
            fail("no endpoints without the configuration service");
        } catch (IOException expected) {
        }

        _server.start();
        // The connectivity broadcast triggers the retry; the test sends it itself, because no
        // network actually changes here.
        MainApplication.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the endpoints fetched after the network change", 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once the retry has made one configuration request and a delivery endpoint
                // is in the cache.
                return configRequests() == 1 && settings.getCachedDeliveryEndpoint() != null;
            }
        });

        // A later start with the server down reads them from the cache.
        _server.stop();
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // Built outside the object graph with only its parser, HTTP helper and preferences factory
        // set, so it holds nothing from the earlier fetch.
        ConfigurationService fresh = new ConfigurationService();
        fresh._configParser = graph.get(ConfigurationParser.class);
        fresh._httpUtils = graph.get(HttpUtils.class);
        fresh._sharedPreferencesFactory = graph.get(SharedPreferencesFactory.class);
        // The server is down, so the entitlement endpoint has to come from the preferences written
        // by the earlier fetch.
        assertEquals("http://127.0.0.1:18080/ent", fresh.getEndpoints(settings.getConfigurationServiceUrl()).get("entitlement"));
    }
}
