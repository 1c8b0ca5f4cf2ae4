/*
 * Builds the app's Cordova web view on the collection screen and takes the CordovaInterface held
 * by its CQMDevice plug-in. Through that interface, a test plug-in asks for an activity result and
 * a camera permission. The Robolectric shadow of the hosting activity plays back both answers, and
 * the test checks that the plug-in receives them under the request codes it used.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.utils.ServerProcess;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An activity result and a permission result that a plug-in asked for through its Cordova
 * interface come back to it from the hosting activity, under the plug-in's own request codes.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsCordovaInterfaceImplTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void activityAndPermissionResultsReachThePluginThatAsked() throws Exception {
        DpsCordovaWebView view = WebViewTestSupport.createOnCollectionScreen();
        // CQMDevice only serves to reach the view's CordovaInterface through its cordova field;
        // the plug-in that asks is the anonymous one below.
        CordovaInterface cordova = view.getPluginManager().getPlugin("CQMDevice").cordova;
        final List<String> received = new ArrayList<>();
        CordovaPlugin asking = new CordovaPlugin() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                received.add("activity " + requestCode + " " + resultCode + " " + intent.getStringExtra("answer"));
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                received.add("permission " + requestCode + " " + permissions[0] + " " + grantResults[0]);
            }
        };

        cordova.startActivityForResult(asking, new Intent(Intent.ACTION_PICK), 4000);
        Activity activity = cordova.getActivity();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The code the activity actually receives lies in 0..1023, so the plug-in's 4000 cannot
        // pass through unchanged; the interface has to map the result back to 4000.
        assertTrue(started.requestCode >= 0 && started.requestCode <= 1023);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("answer", "picked"));

        cordova.requestPermission(asking, 4001, Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // -1 is Activity.RESULT_OK and 0 is PERMISSION_GRANTED; the entries appear in the order
        // the two answers were played back.
        assertEquals("[activity 4000 -1 picked, permission 4001 android.permission.CAMERA 0]", received.toString());
    }
}
