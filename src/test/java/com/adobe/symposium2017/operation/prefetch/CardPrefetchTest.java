package com.adobe.symposium2017.operation.prefetch;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.operation.OperationTaskType;
import com.adobe.symposium2017.operation.OpsTestAccess;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A card's prefetch is queued on the throttled CARD_PREFETCH queue, as the image card view asks
 * for it: the shell collection behind the card is refreshed with its elements, and a second
 * request inside the throttle window is dropped. While a blocker (a visible download) is
 * registered the low-priority queue starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPrefetchTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void prefetchRefreshesTheShellCollectionAndIsThrottled() throws Exception {
        final Card card = new Card(OpsTestAccess.element(OpsTestAccess.loadTopLevelCollection(), "more"));
        final Collection more = (Collection) card.getContentElement();
        final OperationManager manager = OpsTestAccess.get(OperationManager.class);
        final OperationFactory factory = OpsTestAccess.get(OperationFactory.class);
        assertTrue(more.isShell());

        assertNull(manager.requestOperation(OperationTaskType.CARD_PREFETCH, card, new PrefetchOperationCreator(factory, card), false));
        AppTestSupport.waitUntil("prefetch", 30, () -> !more.isShell() && more.getCurrentOperations().isEmpty());

        assertFalse(more.getLeadingChunk().getElements().isEmpty());
        // Once the finished request has left the queue, a new one inside the window is dropped; an
        // accepted one would stay pending and come back on every later request.
        AppTestSupport.waitUntil("throttled", 5, () -> manager.requestOperation(OperationTaskType.CARD_PREFETCH, card,
                new PrefetchOperationCreator(factory, card), true) == null);
    }

    @Test
    public void blockedLowPriorityQueueStartsTheQueuedPrefetchOnceUnblocked() throws Exception {
        Card card = new Card(OpsTestAccess.element(OpsTestAccess.loadTopLevelCollection(), "more"));
        final Collection more = (Collection) card.getContentElement();
        OperationManager manager = OpsTestAccess.get(OperationManager.class);
        Object blocker = new Object();

        manager.registerBlockerOnLowPriorityOperations(blocker);
        manager.requestOperation(OperationTaskType.CARD_PREFETCH, card, new PrefetchOperationCreator(OpsTestAccess.get(OperationFactory.class), card), false);
        assertTrue(more.isShell());

        manager.unregisterBlockerOnLowPriorityOperations(blocker);
        AppTestSupport.waitUntil("prefetch", 30, () -> !more.isShell());
    }
}
