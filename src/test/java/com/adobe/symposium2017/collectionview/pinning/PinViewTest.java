/*
 * Tests the toolbar's pin button on the home collection: pinning, unpinning, resuming after a
 * failure and cancelling, each driven through taps and dialogs. setUp launches the collection
 * activity, waits for its focus collection and the visible pin action view, and keeps both. The
 * app passes pin work to PinNotificationService by starting it, and Robolectric only queues those
 * starts. runStartedServices replays them, and waitForState calls it on every poll. Each test
 * waits on the collection's pin state through that loop. PinManager comes from the application
 * graph on every use.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.pinning.PinCollectionOperationList;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pin button that the toolbar shows for the collection: pin, unpin, resume, cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PinViewTest {

    /**
     * Tests stop and start this server to take the app offline and back online; its request log
     * shows which article files were fetched.
     */
    @Rule
    public final ServerProcess _server = new ServerProcess();
    private CollectionActivity _activity;
    private FilteredCollection _collection;
    private PinView _pin;
    /**
     * The first notification with id 111 seen while the service runs; it stays null until then and
     * is not replaced afterwards.
     */
    private Notification _progressNotification;
    /**
     * The current service instance; it is rebuilt after it stops itself.
     */
    private PinNotificationService _service;

    @Before
    public void setUp() throws Exception {
        _activity = AppTestSupport.launch(CollectionActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        // The focus fragment and its collection context appear asynchronously, so both are polled
        // before they are used.
        waitUntil("the collection", 60, () -> _activity.getFocusCollectionFragment() != null
                && _activity.getFocusCollectionFragment().getCollectionContext() != null);
        CollectionElement element = _activity.getFocusCollectionFragment().getCollectionContext().getCollectionElement();
        _collection = (FilteredCollection) element.getContentElement();
        final Menu menu = ((Toolbar) _activity.findViewById(R.id.toolbar)).getMenu();
        // The pin item can exist before it is visible, so the test waits for both before taking
        // its action view.
        waitUntil("the pin button", 10, () -> menu.findItem(R.id.pin_button) != null && menu.findItem(R.id.pin_button).isVisible());
        _pin = (PinView) menu.findItem(R.id.pin_button).getActionView();
    }

    private static PinManager pinManager() {
        return MainApplication.getApplication().getApplicationGraph().get(PinManager.class);
    }

    /** Runs the service intents the app sent, as Android would, and keeps the first ongoing notification. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // Drains the queue in order, so starts that are queued while a command is handled are also
        // run within the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that stopped itself is built again, as a new start would create a new
            // instance; otherwise the same instance gets each command.
            if (_service == null || shadowOf(_service).isStoppedBySelf())
                _service = Robolectric.buildService(PinNotificationService.class, intent).create().get();
            _service.onStartCommand(intent, 0, 1);
            // Keeps only the first id-111 notification seen while the service is still running, so
            // later updates do not overwrite it.
            if (_progressNotification == null && !shadowOf(_service).isStoppedBySelf())
                _progressNotification = shadowOf(manager).getNotification(111);
        }
    }

    private void waitForState(final FilteredCollection.PinState state) throws Exception {
        // Each poll first runs any pending service starts and then checks the state, so the pin
        // can advance between polls.
        waitUntil(state.toString(), 60, () -> {
            runStartedServices();
            return _collection.isPinStateSet(state);
        });
    }

    private void tap() {
        // The click goes to the circle button inside the action view, not to the action view
        // itself.
        _pin.findViewById(R.id.pin_circle_button).performClick();
    }

    /** Taps the pin button, checks the dialog's text and answers it. */
    private void answerDialog(int messageId, int button) {
        tap();
        // The tap is expected to open its alert at once, so the latest dialog is taken to be that
        // alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(_activity.getString(messageId), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
    }

    private List<File> articleRoots() {
        List<File> roots = new ArrayList<>();
        // Only Article elements of the leading chunk are collected; other element kinds are
        // skipped.
        for (CollectionElement element : _collection.getLeadingChunk().getElementsClone())
            if (element.getContentElement() instanceof Article)
                roots.add(((Article) element.getContentElement()).getRoot());
        return roots;
    }

    @Test
    public void pinDownloadsTheArticlesNotifiesAndOpensOffline() throws Exception {
        // A pin of the nested collection waits below this one.
        final DatabaseUtils databaseUtils = MainApplication.getApplication().getApplicationGraph().get(DatabaseUtils.class);
        // The nested collection shows up in the database only after it has synced, so the test
        // waits before pinning it.
        waitUntil("the nested collection", 60, () -> !databaseUtils.getOtherVersionFilteredCollections("urn:demo:view:more", null).isEmpty());
        // Downloads are paused so the nested pin, queued first, is still waiting when the home pin
        // is added through the button.
        pinManager().pauseDownloads();
        pinManager().pinCollection(null, databaseUtils.getOtherVersionFilteredCollections("urn:demo:view:more", null).get(0), false);
        tap();
        // Running the services while both pins are held captures the progress notification that
        // shows the queued pin.
        runStartedServices();
        // Resuming lets both queued pins download.
        pinManager().resumeDownloads();
        waitForState(FilteredCollection.PinState.PINNED);
        // Shows that an article's folio was actually fetched from the server.
        assertTrue(_server.requests().toString().contains("GET /eds/publication/demo/article/html-1/folio/index.html"));
        // The progress notification names the active home pin as its title and the waiting nested
        // pin as its first line.
        assertEquals("Home", String.valueOf(_progressNotification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("More stories", String.valueOf(_progressNotification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0]));
        NotificationManager manager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted once the finished pin leaves the manager, just after the state is set.
        waitUntil("the completion notification", 10, () -> shadowOf(manager).getNotification(_collection.getEntityId().hashCode()) != null);
        // The completion notification uses the hash of the collection's entity id as its id.
        Notification done = shadowOf(manager).getNotification(_collection.getEntityId().hashCode());
        assertEquals(_activity.getString(R.string.pin_notification_download_complete), String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Every article of the leading chunk must have its root stored as a directory.
        for (File root : articleRoots())
            assertTrue(root + " stored", root.isDirectory());

        // With the server stopped, a new activity must still reach its collection context using
        // only what the pin stored.
        _server.stop();
        final CollectionActivity offline = AppTestSupport.launch(CollectionActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        waitUntil("the collection offline", 60, () -> offline.getFocusCollectionFragment() != null
                && offline.getFocusCollectionFragment().getCollectionContext() != null);
    }

    /** The collection's article of that name. */
    private static Article article(FilteredCollection collection, String name) {
        // Matches the element's name, not its title; a missing article throws AssertionError
        // carrying the name, which fails the test.
        for (CollectionElement element : collection.getLeadingChunk().getElementsClone())
            if (element.getContentElement() instanceof Article && name.equals(element.getContentElement().getName()))
                return (Article) element.getContentElement();
        throw new AssertionError(name);
    }

    @Test
    public void pinStoresAProtectedArticleOnlyForAnEntitledReader() throws Exception {
        final DatabaseUtils databaseUtils = MainApplication.getApplication().getApplicationGraph().get(DatabaseUtils.class);
        // Also waits for the leading chunk, because article reads from it.
        waitUntil("the nested collection", 60, () -> !databaseUtils.getOtherVersionFilteredCollections("urn:demo:view:more", null).isEmpty()
                && databaseUtils.getOtherVersionFilteredCollections("urn:demo:view:more", null).get(0).getLeadingChunk() != null);
        final FilteredCollection more = databaseUtils.getOtherVersionFilteredCollections("urn:demo:view:more", null).get(0);
        // Whether this index file exists shows whether the protected article's contents were
        // stored.
        final File premium = new File(article(more, "premium-1").getRoot(), "index.html");
        // Not entitled: the server refuses the protected article's contents (403), which ends the pin.
        pinManager().pinCollection(null, more, false);
        // isDone is checked instead of a pin state, since the refused pin ends without reaching
        // PINNED.
        waitUntil("the pin's end", 60, () -> {
            runStartedServices();
            return pinManager().getPinOperation(more).isDone();
        });
        // The refused article must leave no index file behind.
        assertFalse(premium.exists());

        // The entitled reader pins right after signing in.
        MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class).authenticate("reader@example.com", "secret", null);
        // The same collection is pinned again after sign-in, and this time it must reach PINNED
        // with the index file stored.
        pinManager().pinCollection(null, more, false);
        waitUntil("pinned", 60, () -> {
            runStartedServices();
            return more.isPinStateSet(FilteredCollection.PinState.PINNED);
        });
        assertTrue(premium.isFile());
    }

    @Test
    public void unpinPurgesTheDownloadedArticles() throws Exception {
        // Pins first, so the unpin has downloaded files to purge.
        tap();
        waitForState(FilteredCollection.PinState.PINNED);
        // The roots are captured before unpinning, because the purge check needs them after the
        // state returns to NONE.
        List<File> roots = articleRoots();
        assertTrue(roots.get(0).isDirectory());
        // Tapping a pinned collection asks whether to unpin it; the positive button confirms.
        answerDialog(R.string.unpin_pinned_collection, AlertDialog.BUTTON_POSITIVE);
        waitForState(FilteredCollection.PinState.NONE);
        // Files can outlive the state change, so the purge is polled on its own until no root
        // exists.
        waitUntil("purged", 10, () -> {
            for (File root : roots)
                if (root.exists())
                    return false;
            return true;
        });
    }

    @Test
    public void failedPinOfflineOffersToResume() throws Exception {
        // With the server down, the pin fails.
        _server.stop();
        tap();
        waitUntil("failed", 60, () -> pinManager().getPinOperation(_collection).getState() == OperationState.FAILED);
        // The server is back before the dialog is answered, so the resumed pin can complete.
        _server.start();
        // Tapping a failed pin offers to repin with the no-internet message; accepting resumes the
        // pin.
        answerDialog(R.string.repin_failed_collection_no_internet, AlertDialog.BUTTON_POSITIVE);
        waitForState(FilteredCollection.PinState.PINNED);
    }

    @Test
    public void cancelAPinInProgress() throws Exception {
        tap();
        // Holds the downloads (as the reader does) once the pin has started.
        waitUntil("in progress", 60, () -> {
            // Downloads are paused in the same poll that first sees PIN_IN_PROGRESS, so the pin
            // cannot finish before it is cancelled.
            if (!_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS))
                return false;
            pinManager().pauseDownloads();
            return true;
        });
        // Kept now so its state can still be checked after the collection has returned to NONE.
        PinCollectionOperationList operation = pinManager().getPinOperation(_collection);
        // Tapping during a pin asks whether to cancel it; the positive button confirms.
        answerDialog(R.string.unpin_inprogress_collection, AlertDialog.BUTTON_POSITIVE);
        waitForState(FilteredCollection.PinState.NONE);
        assertEquals(OperationState.CANCELLED, operation.getState());
    }
}
