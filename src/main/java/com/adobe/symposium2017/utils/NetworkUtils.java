package com.adobe.symposium2017.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connectivity state. Listens for connectivity broadcasts and dispatches the network-changed
 * signal with the old and new {@link NetworkInfo} as the property values.
 */
@Singleton
public class NetworkUtils {
    private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;
    private NetworkInfo _networkInfo;

    @Inject
    public NetworkUtils(SignalFactory signalFactory) {
        _networkChangedSignal = signalFactory.createSignal();
        _networkInfo = getActiveNetworkInfo();
        MainApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * @return true if a network connection is up now
     */
    public boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Dispatched on the main thread with a PropertyChange "networkInfo" whose values are the
     * previous and the current NetworkInfo (either may be null).
     */
    public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }

    private void onConnectivityChanged() {
        NetworkInfo oldInfo = _networkInfo;
        _networkInfo = getActiveNetworkInfo();
        DpsLog.d(DpsLogCategory.NETWORK, "Network changed: %s", _networkInfo);
        _networkChangedSignal.dispatch(new PropertyChange<NetworkUtils>(this, "networkInfo", oldInfo, _networkInfo, null));
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
