/*
 * Runs a foreground service that makes the device discoverable on the local network and answers
 * simple queries over TCP. The constructor pulls dependencies from the application graph, and
 * onCreate posts an ongoing notification and promotes the service to the foreground.
 * onStartCommand dispatches on the intent action: enabling opens a server socket, runs the
 * listener on a background executor and registers a DNS-SD record for its port, while disabling
 * unregisters the record, closes the socket and stops the service. A non-null
 * _registrationListener marks the running state, and the progress actions update the same
 * notification in place.
 */
package com.adobe.symposium2017.proofing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

import static com.adobe.symposium2017.debug.log.DpsLogCategory.PROOFING;

/**
 * Service for proofing interaction. Publishes the device as an mDNS service on the network.
 */
public class ProofingService extends Service {

    /** The canonical class name of this class. */
    static final String CANONICAL_CLASS_NAME = ProofingService.class.getCanonicalName();

    /** The package name of our application. */
    static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();

    /**
     * A set of objects that want proofing enabled. It holds its elements weakly, so it does not prevent
     * garbage collection of the objects that are interested in proofing.
     */
    private static final Set<Object> _enableProofingCallers = Collections
            .newSetFromMap(new WeakHashMap<Object, Boolean>());

    // region Instance stuff
    @Inject static ProofingUtils _proofingUtils;
    @Inject BackgroundExecutor _executor;
    @Inject DeviceUtils _deviceUtils;
    private NsdManager.RegistrationListener _registrationListener = null;
    private ServerSocket _socket = null;
    private final String _deviceName;
    private NotificationCompat.Builder _notificationBuilder = null;
    // endregion

    public ProofingService() {

        // Injection must happen before the next line, because _deviceUtils is still null until the
        // graph fills it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _deviceName = _deviceUtils.getDeviceReadableName();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DpsLog.i(PROOFING, "Proofing service %d created.", hashCode());

        // Make the service a foreground service by creating this notification
        _notificationBuilder = _proofingUtils.createNotificationBuilder(this);
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setContentTitle(getResources().getString(R.string.proofing_notification_title));
        _notificationBuilder.setContentText(getResources().getString(R.string.proofing_notification_subtext));
        _notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        _notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Intent actionIntent = new Intent();
        actionIntent.setClassName(PACKAGE_NAME, ProofingActivity.class.getCanonicalName());
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, actionIntent, 0);
        _notificationBuilder.setContentIntent(contentIntent);

        // The same notification id is reused by the progress actions, so their notify calls
        // replace this notification instead of adding a second one.
        startForeground(40083, _notificationBuilder.build());
    }

    private void startMDnsService() {

        // A non-null listener means a registration is already active, so a second enable is
        // ignored rather than opening another socket.
        if (_registrationListener != null) {
            DpsLog.w(PROOFING, "Tried starting mDNS service before stopping previous service.");
        } else {

            try {
                // Port 0 lets the system pick any free port; for example, if it picks 49152, the
                // listener accepts on 49152 and the DNS-SD record advertises 49152.
                _socket = new ServerSocket(0);

                int localPort = _socket.getLocalPort();
                Runnable proofingRunnable = _proofingUtils
                        .createMDnsSocketListenerRunnable(_socket, _deviceName);
                // accept and readLine block, so the listener runs on the background executor
                // rather than the thread calling onStartCommand.
                _executor.execute(proofingRunnable);

                // Assigned only after the socket was opened; if the ServerSocket constructor
                // throws, the listener stays null and a later enable can try again.
                _registrationListener = startMDnsService(localPort);

            } catch (final IOException e) {
                DpsLog.e(PROOFING, e, "Failed to start mDNS service");
            }
        }
    }

    private NsdManager.RegistrationListener startMDnsService(int localPort) {

        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName("DPS Preflight");
        serviceInfo.setServiceType("_http._tcp.");
        serviceInfo.setPort(localPort);

        // The callbacks only log, so a failed registration still leaves this listener stored and
        // counted as running.
        NsdManager.RegistrationListener registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                DpsLog.e(PROOFING, "Registration Failed: %d", errorCode);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                DpsLog.e(PROOFING, "Un-Registration Failed: %d", errorCode);
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                DpsLog.i(PROOFING, "Registration Succeeded!");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                DpsLog.i(PROOFING, "Un-Registration Succeeded!");
            }
        };

        NsdManager nsdManager = _proofingUtils.getNsdManager(this);
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);

        return registrationListener;
    }

    private void stopMDnsService() {
        if (_registrationListener == null) {
            DpsLog.w(PROOFING, "Stopping mDNS service when a service was not started.");
        } else {
            NsdManager nsdManager = _proofingUtils.getNsdManager(this);
            // Cleared right after unregistering so that a later enable can start a fresh
            // registration.
            nsdManager.unregisterService(_registrationListener);
            _registrationListener = null;
            if (_socket != null) {
                try {
                    // Closing the socket makes the listener's blocked accept throw, which ends its
                    // loop and stops that background task.
                    _socket.close();
                } catch (final IOException e) {
                    DpsLog.e(PROOFING, e, "Failed to close mDNS socket");
                }
                _socket = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Checked here so that destroying a service that never enabled proofing does not log the
        // stop warning.
        if (_registrationListener != null) {
            stopMDnsService();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();

        DpsLog.d(PROOFING, "Proofing service %d received action %s", hashCode(), action);

        if ("dps.action.ENABLE_PROOFING".equals(action)) {
            startMDnsService();
        } else if ("dps.action.DISABLE_PROOFING".equals(action)) {
            stopMDnsService();
            // stopSelf leads to onDestroy, which finds the listener already null and does not
            // unregister a second time.
            this.stopSelf();
        } else if ("dps.action.ENABLE_PROOFING_PROGRESS".equals(action)) {
            // Maximum 0 with indeterminate set shows a spinning progress bar with no fixed amount.
            _notificationBuilder.setProgress(0, 0, true);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());

        } else if ("dps.action.DISABLE_PROOFING_PROGRESS".equals(action)) {
            // With maximum 0 and indeterminate off, the progress bar is removed from the
            // notification.
            _notificationBuilder.setProgress(0, 0, false);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());
        } else {
            DpsLog.e(PROOFING, "Unhandled intent action: %s", action);
        }

        // If the service is killed, it is not restarted
        return START_NOT_STICKY;
    }
}
