/*
 * Sends the pin notification service the NAVTO intent that a notification tap carries. With no
 * collection activity running, the service must start one whose action and URI match the tap and
 * whose flags clear the task.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.content.Intent;
import android.net.Uri;

import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.utils.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pin notification's tap: a NAVTO action sent to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PinNotificationServiceTest {

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    @Test
    public void navtoTapWithoutCollectionActivityStartsOneInANewTask() {
        Uri uri = Uri.parse("navto://collection/home?openTo=browsePage");
        Intent tap = new Intent("dps.action.NAVTO", uri).setClass(RuntimeEnvironment.getApplication(), PinNotificationService.class);
        // create then startCommand runs the service through onCreate and onStartCommand with no
        // flags and start id 1, which is how a tap reaches it.
        Robolectric.buildService(PinNotificationService.class, tap).create().startCommand(0, 1);

        // Robolectric records the activity start instead of launching it, so the intent can be
        // read back here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("dps.action.NAVTO", started.getAction());
        assertEquals(uri, started.getData());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the started activity replaces whatever the task
        // held.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
