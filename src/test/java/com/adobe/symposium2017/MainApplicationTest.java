/*
 * Checks that Robolectric starts the manifest's application as MainApplication and that the static
 * accessor returns that same object. It then asks the graph for the lifecycle service twice and
 * expects one shared instance. It expects that service's started signal to fire exactly once for
 * an activity taken through setup, and it expects Analytics.HITS to hold an AppStartup hit.
 */
package com.adobe.symposium2017;

import android.app.Activity;

import com.adobe.mobile.Analytics;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.ActivityLifecycleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The application starts as Android starts it: from the manifest to {@link MainApplication#onCreate},
 * which builds the graph, registers the activity lifecycle service and starts the app's analytics
 * events.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsFromTheManifestAndItsGraphServesTheLifecycleService() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getApplication());

        ActivityLifecycleService service = MainApplication.getApplication().getApplicationGraph().get(ActivityLifecycleService.class);
        // Two lookups return the same object, so the graph holds one lifecycle service for the
        // whole app.
        assertSame(service, MainApplication.getApplication().getApplicationGraph().get(ActivityLifecycleService.class));

        final List<Activity> started = new ArrayList<>();
        // Signals hold their handlers weakly: keep this one referenced until the end.
        Signal.Handler<Activity> handler = new Signal.Handler<Activity>() {
            @Override
            public void onDispatch(Activity activity) {
                started.add(activity);
            }
        };
        service.getActivityStartedSignal().add(handler);
        // setup() runs create, start and resume, which should produce exactly one start dispatch.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1, started.size());
        assertSame(activity, started.get(0));
        // The test sends no analytics itself and does not clear HITS, so the AppStartup hit may
        // sit anywhere in the list. Only its name is checked.
        boolean startup = false;
        for (Analytics.Hit hit : Analytics.HITS) {
            startup |= "AppStartup".equals(hit.name);
        }
        assertTrue(startup);
        // Removing the handler is its last use, so the local variable stays referenced through the
        // checks above.
        service.getActivityStartedSignal().remove(handler);
    }
}
