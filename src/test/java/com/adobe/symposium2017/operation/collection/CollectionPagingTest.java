/*
 * Refreshes the filtered collection named "paged" from the stub server, which yields its first
 * page only. The test then asks the collection for the next page and checks the leading chunk
 * afterwards. The collection is read back through getLatest on its unversioned reference rather
 * than through the shell that was refreshed. Both tests start from the same refreshed state and
 * differ only in whether the elements are read before the next page is loaded.
 */
package com.adobe.symposium2017.operation.collection;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.OpsTestAccess;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A paged collection loads its first page with its refresh and the next page when the browse view
 * or the drawer asks for more.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionPagingTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void nextPageIsAppendedAfterTheFirst() throws Exception {
        // Starts from one element, the stub's first page.
        FilteredCollection collection = refreshedPagedCollection();
        ISignalingPagedChunk chunk = collection.getChunks().getLeadingChunk();
        assertEquals(1, chunk.getElements().size());

        // NEXT asks for the page after this chunk's current one. The operation runs
        // asynchronously, so the test polls isDone.
        final CollectionLoadMoreElementsOperation operation = collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        AppTestSupport.waitUntil("next page", 30, operation::isDone);

        // The throwable serves as the assertion message, so a failed load shows its cause.
        assertEquals(String.valueOf(operation.getThrowable()), OperationState.COMPLETED, operation.getState());
        // Reads the leading chunk again rather than reusing the earlier reference, since the load
        // may replace it.
        chunk = collection.getChunks().getLeadingChunk();
        assertEquals(2, chunk.getElements().size());
        assertEquals("pdf-1", chunk.getElements().get(1).getContentElement().getName());
        // No further page is offered after the second.
        assertNull(chunk.getNextPage());
    }

    @Test
    public void aPageLoadedBeforeTheFirstReadIsNotListedTwice() throws Exception {
        FilteredCollection collection = refreshedPagedCollection();
        ISignalingPagedChunk chunk = collection.getChunks().getLeadingChunk();

        final CollectionLoadMoreElementsOperation operation = collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        AppTestSupport.waitUntil("next page", 30, operation::isDone);

        // Exactly two elements, the same count as when the first page was read first, so loading
        // before any read lists no page twice.
        assertEquals(2, collection.getChunks().getLeadingChunk().getElements().size());
    }

    /** The "paged" collection after its refresh, holding its first page only. */
    private static FilteredCollection refreshedPagedCollection() throws Exception {
        OpsTestAccess.loadPublication();
        EntityFactory factory = OpsTestAccess.get(EntityFactory.class);
        // Gets or creates the shell for "paged" and its reference, then refreshes the shell. The
        // reference is what the refreshed collection is read from.
        FilteredCollection shell = factory.getOrCreateFilteredCollection("paged");
        UnversionedReference<FilteredCollection> reference = factory.getOrCreateUnversionedReference(shell.getEntityId(), shell);
        OpsTestAccess.runToEnd(OpsTestAccess.get(OperationFactory.class).createCollectionRefreshOperation(shell));
        return reference.getLatest();
    }
}
