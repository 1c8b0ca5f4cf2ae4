/*
 * Base activity that logs every lifecycle callback and records the current stage in an enum, which
 * isActivityStopped and isActivityResumed read. It also registers itself with MainApplication as
 * the current activity on start and clears that entry on destroy. While resumed, it dispatches a
 * device-flipped signal when the display rotation jumps by 180 degrees. Cordova activity and
 * permission requests get fresh request codes, so their results can be sent back to the right
 * interface. The static SignalFactory must be injected before any instance is built, because the
 * constructor calls it.
 */
package com.adobe.symposium2017.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.webview.DpsCordovaInterfaceImpl;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * All activities across DPS should derive from this class. The class does useful
 * activity bookkeeping, such as lifecycle logging, activity state tracking and
 * forwarding of Cordova activity and permission results.
 */
public abstract class DpsActivity extends AppCompatActivity {
    /**
     * Set after each super lifecycle call; onRestart leaves it alone, so it moves from STOPPED
     * straight to STARTED.
     */
    private ActivityState _activityState;
    /**
     * Created in onCreate because it needs this activity as its Context; it is enabled in onResume
     * and disabled in onPause.
     */
    private OrientationEventListener _orientationListener;

    /**
     * Filled by the members injector; onDestroy and onActivityResult check it for null, so both
     * work when nothing was injected.
     */
    @Inject
    PurchasingService _purchasingService;
    /**
     * Static, so one factory serves all instances; it is set by the static injection, not per
     * activity.
     */
    @Inject
    static SignalFactory _signalFactory;

    /**
     * Keys are marshalled codes in 0..1023. Each value holds the Cordova interface and the code
     * that interface originally asked for.
     */
    private HashMap<Integer, CordovaRequest> _cordovaRequestMap;
    /**
     * Limit for marshalled codes: indexes wrap at this value, so the 1025th request reuses slot 0.
     */
    private final int MAX_CORDOVA_REQUESTS = 1024;
    /**
     * Next marshalled code to hand out; createCordovaRequest folds it back into range before use.
     */
    private int _requestCodeIndex;

    /**
     * Starts at -1, which matches no Surface constant, so the first orientation event only records
     * the rotation and never counts as a flip.
     */
    private int _lastRotation;
    /**
     * Dispatched with a null payload; listeners get it through getDeviceFlippedSignal.
     */
    private SignalFactory.SignalImpl<Void> _deviceFlippedSignal;

    enum ActivityState {
        UNINITIALIZED,
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    public DpsActivity() {
        _activityState = ActivityState.UNINITIALIZED;

        _requestCodeIndex = 0;
        _cordovaRequestMap = new HashMap<Integer, CordovaRequest>();

        _lastRotation = -1;

        // Requires _signalFactory to be injected already; otherwise this line throws
        // NullPointerException while the activity is being constructed.
        _deviceFlippedSignal = _signalFactory.createSignal();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onCreate(%x)", this.getClass().getSimpleName(), hashCode(),
                savedInstanceState != null ? savedInstanceState.hashCode() : 0); // 0
        // for
        // null

        super.onCreate(savedInstanceState);
        // State moves to CREATED only after super.onCreate has returned.
        _activityState = ActivityState.CREATED;

        // The sensor callback is used only as a trigger; the flip test reads the display rotation,
        // not the raw sensor angle.
        _orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The orientation argument in degrees is ignored; the rotation the display reports
                // is what gets compared.
                int rotation = getWindowManager().getDefaultDisplay().getRotation();

                // Only opposite rotations count: 0 to 180 or 90 to 270 dispatches, while a quarter
                // turn such as 0 to 90 does not.
                if ((_lastRotation == Surface.ROTATION_0 && rotation == Surface.ROTATION_180)
                        || (_lastRotation == Surface.ROTATION_180 && rotation == Surface.ROTATION_0)
                        || (_lastRotation == Surface.ROTATION_90 && rotation == Surface.ROTATION_270)
                        || (_lastRotation == Surface.ROTATION_270 && rotation == Surface.ROTATION_90)) {
                    _deviceFlippedSignal.dispatch(null);
                }

                // Updated on every event, so a flip is measured against the most recent rotation
                // and not the starting one.
                _lastRotation = rotation;
            }
        };
    }

    public Signal<Void> getDeviceFlippedSignal() {
        return _deviceFlippedSignal;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onStart()", this.getClass().getSimpleName(), hashCode());
        super.onStart();

        // Set before the activity is registered, so the new current activity already reports
        // STARTED.
        _activityState = ActivityState.STARTED;

        // Indicate this is the current activity for viewer
        MainApplication.setCurrentActivity(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onResume()", this.getClass().getSimpleName(), hashCode());
        super.onResume();
        // Sensor callbacks run only between onResume and onPause, so a paused activity never
        // dispatches flips.
        _orientationListener.enable();

        _activityState = ActivityState.RESUMED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onPause(), isFinishing():%b", this.getClass().getSimpleName(),
                hashCode(), isFinishing());
        super.onPause();
        _orientationListener.disable();

        _activityState = ActivityState.PAUSED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onStop(), isChangingConfigurations():%b", this.getClass()
                .getSimpleName(), hashCode(), isChangingConfigurations());
        super.onStop();

        _activityState = ActivityState.STOPPED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onRestart()", this.getClass().getSimpleName(), hashCode());
        super.onRestart();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onDestroy(), isFinishing():%b, isChangingConfigurations():%b", this
                .getClass().getSimpleName(), hashCode(), isFinishing(), isChangingConfigurations());

        // Runs before super.onDestroy, so MainApplication no longer points to this activity while
        // it tears down.
        clearReferences();

        super.onDestroy();

        // Pending purchases are cancelled on every destroy, including ones caused by a
        // configuration change.
        if (_purchasingService != null) {
            _purchasingService.cancelPurchases();
        }

        _activityState = ActivityState.DESTROYED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation that is not landscape, undefined included, is logged as Portrait.
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onConfigurationChanged() to %s", this.getClass().getSimpleName(),
                hashCode(), newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");

        super.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onActivityResult(), isFinishing():%b, isChangingConfigurations():%b",
                this.getClass().getSimpleName(), hashCode(), isFinishing(), isChangingConfigurations());

        super.onActivityResult(requestCode, resultCode, data);

        // Uses the same monitor as the synchronized createCordovaRequest, so a lookup cannot
        // interleave with a slot being written.
        synchronized (this) {
            CordovaRequest request = _cordovaRequestMap.get(requestCode);
            if (request != null) {
                // The original code is passed on, so the Cordova side sees the request code it
                // chose; the entry is then removed so that a second result with the same code is
                // not forwarded.
                request.dpsCordovaInterface.onActivityResult(request.originalRequestCode, resultCode, data);
                _cordovaRequestMap.remove(requestCode);
            }
        }

        // The purchasing service sees every result, including ones already forwarded to Cordova,
        // and it receives the marshalled code.
        if (_purchasingService != null) {
            _purchasingService.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onSaveInstanceState(%x)", this.getClass().getSimpleName(),
                hashCode(), outState.hashCode());
        super.onSaveInstanceState(outState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestoreInstanceState(Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onRestoreInstanceState(%x)", this.getClass().getSimpleName(),
                hashCode(), savedInstanceState != null ? savedInstanceState.hashCode() : 0); // 0
        // for
        // null
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Use Calligraphy's ContextWrapper to override base context for this
     * activity
     * 
     * @param newBase - context to override
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated in this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * One outstanding Cordova request; the marshalled code is the map key, and the original code
     * is restored when the result is forwarded.
     */
    private class CordovaRequest {
        public DpsCordovaInterfaceImpl dpsCordovaInterface;
        public int marshalledRequestCode;
        public int originalRequestCode;
    }

    /**
     * Wraps the DpsCordovaInterfaceImpl and requestCode, so that we can forward
     * the result of onActivityResult to the correct DpsCordovaInterfaceImpl
     * 
     * @param dpsCordovaInterface - DpsCordovaInterfaceImpl being wrapped
     * @param intent - default from startActivityForResult
     * @param requestCode - default from startActivityForResult
     * @param options - default from startActivityForResult
     */
    public void startActivityForResult(DpsCordovaInterfaceImpl dpsCordovaInterface, Intent intent, int requestCode,
            Bundle options) {
        // The platform gets the marshalled code, so the result comes back through onActivityResult
        // under that key.
        CordovaRequest newCordovaRequest = createCordovaRequest(dpsCordovaInterface, requestCode);
        super.startActivityForResult(intent, newCordovaRequest.marshalledRequestCode, options);
    }

    /**
     * Wraps the DpsCordovaInterfaceImpl and requestCode, so that we can forward
     * the result of onRequestPermissionsResult to the correct DpsCordovaInterfaceImpl
     * 
     * @param dpsCordovaInterface - DpsCordovaInterfaceImpl being wrapped
     * @param permissions - default permissions set for requestPermissions
     * @param requestCode - default requestCode for requestPermissions
     */
    @SuppressLint("NewApi")
    public void requestPermissions(DpsCordovaInterfaceImpl dpsCordovaInterface, String[] permissions, int requestCode) {
        // The permission result returns through onRequestPermissionsResult under the marshalled
        // code.
        CordovaRequest newCordovaRequest = createCordovaRequest(dpsCordovaInterface, requestCode);
        super.requestPermissions(permissions, newCordovaRequest.marshalledRequestCode);
    }

    /**
     * Run when permission request result is returned
     * 
     * @param requestCode - requestCode returned
     * @param permissions - permissions passed into requestPermissions
     * @param grantResults - data returned from permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unknown codes are ignored, so permission requests made outside this wrapper are not
        // forwarded to Cordova.
        CordovaRequest cordovaRequest = _cordovaRequestMap.get(requestCode);
        if (cordovaRequest != null) {
            try {
                cordovaRequest.dpsCordovaInterface.onRequestPermissionResult(cordovaRequest.originalRequestCode,
                        permissions, grantResults);
            } catch (JSONException e) {
                // A JSONException from the Cordova side is logged and swallowed, so the result
                // callback does not fail.
                DpsLog.e(DpsLogCategory.PLUGIN, "JSONException: Parameters fed into the method are not valid");
                e.printStackTrace();
            }
            // Removed whether or not forwarding threw, so the slot is freed either way.
            _cordovaRequestMap.remove(requestCode);
        }
    }

    // Creates a new CordovaRequest
    private synchronized CordovaRequest createCordovaRequest(DpsCordovaInterfaceImpl dpsCordovaInterface,
            int requestCode) {

        // The modulo keeps codes in 0..1023; for example, after 1024 requests the index 1024
        // becomes 0.
        _requestCodeIndex = _requestCodeIndex % MAX_CORDOVA_REQUESTS;

        CordovaRequest newCordovaRequest = new CordovaRequest();
        newCordovaRequest.dpsCordovaInterface = dpsCordovaInterface;
        newCordovaRequest.marshalledRequestCode = _requestCodeIndex;
        newCordovaRequest.originalRequestCode = requestCode;

        // put returns the entry already in that slot; if it was still waiting, its result will now
        // go to the new request.
        CordovaRequest prevCordovaRequest = _cordovaRequestMap.put(_requestCodeIndex, newCordovaRequest);
        if (prevCordovaRequest != null) {
            DpsLog.w(DpsLogCategory.PLUGIN, "createCordovaRequest overwrites outstanding request");
        }

        // Incremented after the slot is stored, so the next call starts at the following code.
        _requestCodeIndex++;
        return newCordovaRequest;
    }

    // Clear the application's current activity reference if it points to this activity
    private void clearReferences() {
        // Clears the entry only if it still points to this activity, so a newer activity that has
        // already started stays registered.
        Activity curActivity = MainApplication.getCurrentActivity();
        if (this.equals(curActivity)) {
            MainApplication.setCurrentActivity(null);
        }
    }

    /**
     * @return true if activity state is STOPPED
     */
    public boolean isActivityStopped() {
        // STOPPED lasts from onStop until onRestart's onStart or until onDestroy.
        return _activityState == ActivityState.STOPPED;
    }

    /**
     * @return true if activity state is RESUMED
     */
    public boolean isActivityResumed() {
        // Only true between onResume and onPause.
        return _activityState == ActivityState.RESUMED;
    }
}
