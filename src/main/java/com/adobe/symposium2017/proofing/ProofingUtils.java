/*
 * Gathers object creation and system service lookups that ProofingService needs into one
 * injectable class, so the service obtains its listener runnable, notification builder, NSD
 * manager and notification manager through a single dependency.
 */
package com.adobe.symposium2017.proofing;

import android.app.NotificationManager;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.support.v4.app.NotificationCompat;

import java.net.ServerSocket;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ProofingUtils {

    @Inject
    public ProofingUtils() {

    }

    public MDnsSocketListenerRunnable createMDnsSocketListenerRunnable(ServerSocket serverSocket,
            String deviceName) {
        return new MDnsSocketListenerRunnable(serverSocket, deviceName);
    }

    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        return new NotificationCompat.Builder(context);
    }

    public NsdManager getNsdManager(Context context) {
        // getSystemService returns Object, so the result is cast to the manager type matching the
        // requested service name.
        return (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
