/*
 * Starts the proofing service with its enable action, then finds the registration it made through
 * the shadow NSD manager, using a key built with the same name and type. The registered port is a
 * loopback TCP socket whose replies are single lines. ask() opens one connection per command,
 * while the second test keeps one connection for two commands. tearDown signs out and resets
 * static state so that the next test's service starts afresh.
 */
package com.adobe.symposium2017.proofing;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.utils.CoreTestSupport;
import com.adobe.symposium2017.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The proofing service: enabling it shows its notification and registers the device over NSD with a
 * loopback port whose line protocol answers getAccount and getDeviceName; disabling it unregisters.
 */
@RunWith(RobolectricTestRunner.class)
public class ProofingServiceTest {

	/**
	 * Opens a new loopback connection, writes the command followed by a newline (println flushes
	 * because autoflush is on) and returns the first reply line; try-with-resources closes the
	 * socket after each question.
	 */
	private static String ask(int port, String command) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			new PrintWriter(socket.getOutputStream(), true).println(command);
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		}
	}

	@After
	public void tearDown() throws Exception {
		AdobeAuthManager.sharedAuthManager().logout();
		CoreTestSupport.endProcess();
	}

	@Test
	public void enablesAnswersTheLineProtocolAndDisables() throws Exception {
		// getAccount answers with the signed-in account, so a session must exist before the
		// service starts.
		AdobeAuthManager.sharedAuthManager().signIn(AdobeAuthManager.TEST_ACCOUNT, AdobeAuthManager.TEST_ACCESS_TOKEN);
		// create() followed by startCommand with flags 0 and start id 1 delivers the enable intent
		// as onStartCommand would.
		final ServiceController<ProofingService> controller = Robolectric.buildService(ProofingService.class, new Intent("dps.action.ENABLE_PROOFING")).create().startCommand(0, 1);
		// Enabling must put the service in the foreground with its notification.
		final Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.proofing_notification_title), shadowOf(notification).getContentTitle().toString());
		// Tapping the notification opens ProofingActivity.
		assertEquals(ProofingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		final ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
		final NsdServiceInfo key = new NsdServiceInfo();
		key.setServiceName("DPS Preflight");
		key.setServiceType("_http._tcp.");
		// The shadow keys registrations by service info, so a key with the same name and type
		// finds the listener and, through it, the info holding the port the service bound.
		final int port = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(key)).getPort();
		// A positive port shows that the service bound its socket before registering.
		assertTrue(port > 0);
		assertEquals("test-author@example.com", ask(port, "getAccount"));
		// The device-name reply must match DeviceUtils from the same application graph.
		assertEquals(MainApplication.getApplication().getApplicationGraph().get(DeviceUtils.class).getDeviceReadableName(), ask(port, "getDeviceName"));

		// Sends the disable intent to the same service instance with start id 2.
		controller.withIntent(new Intent("dps.action.DISABLE_PROOFING")).startCommand(0, 2);
		// Once proofing is disabled, no listener is left under the key.
		assertNull(nsd.getRegistrationListener(key));
		// The service must stop itself, not be stopped from outside.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void answersEveryCommandOfOneConnection() throws Exception {
		AdobeAuthManager.sharedAuthManager().signIn(AdobeAuthManager.TEST_ACCOUNT, AdobeAuthManager.TEST_ACCESS_TOKEN);
		Robolectric.buildService(ProofingService.class, new Intent("dps.action.ENABLE_PROOFING")).create().startCommand(0, 1);
		final ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
		final NsdServiceInfo key = new NsdServiceInfo();
		key.setServiceName("DPS Preflight");
		key.setServiceType("_http._tcp.");
		// Both commands share one socket, so the service must keep reading the same connection
		// after its first reply.
		try (Socket socket = new Socket("127.0.0.1", nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(key)).getPort())) {
			final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out.println("getAccount");
			// Each reply is read before the next command is written, so replies pair with commands
			// in order.
			assertEquals("test-author@example.com", in.readLine());
			out.println("getDeviceName");
			assertEquals(MainApplication.getApplication().getApplicationGraph().get(DeviceUtils.class).getDeviceReadableName(), in.readLine());
		}
	}
}
