/*
 * Exercises update checks on unversioned references in three cases: a publication whose server
 * copy matches, a parsed publication version lacking top-level content, and a collection held at
 * an older version than the server's. Checks run as operations returned by checkForUpdate and are
 * awaited with waitUntil on isDone. After that the tests read the state, canUpdate and the latest
 * version. The server rule records requests, so a test can count them before a check and look only
 * at the ones the check added.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.OpsTestAccess;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Update checks run through UnversionedReference.checkForUpdate, as the refresh button and the
 * automatic checks start them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void publicationUpToDateFindsNoUpdate() throws Exception {
        UnversionedReference<Publication> publication = OpsTestAccess.loadPublication();
        OpsTestAccess.loadTopLevelCollection(publication);
        // Requests made while loading are counted first, so the check is judged only on the
        // requests it adds.
        int before = _server.requests().size();

        EntityUpdateCheckOperation operation = publication.checkForUpdate();
        AppTestSupport.waitUntil("update check", 30, operation::isDone);

        assertEquals(OperationState.COMPLETED, operation.getState());
        assertFalse(publication.canUpdate());
        // Only the requests after the mark are searched, e.g. from index 5 on if five came first,
        // which shows the check itself asked the server for the publication.
        assertTrue(_server.requests().subList(before, _server.requests().size()).toString().contains("/eds/publication/demo"));
    }

    @Test
    public void aPublicationVersionWithoutTopLevelContentIsNotSimilar() throws Exception {
        Publication publication = OpsTestAccess.loadPublication().getCurrent();
        // The JSON has self and logo links but no top-level content link, and isSimilar must
        // reject a version like that.
        String json = "{\"entityType\":\"publication\",\"entityName\":\"demo\",\"entityId\":\"urn:demo\",\"version\":\"2\","
                + "\"_links\":{\"self\":{\"href\":\"/publication/demo;version=2\"},\"logo\":{\"href\":\"/images/logo.png\"}}}";

        assertFalse(publication.isSimilar(OpsTestAccess.get(EntityDeliveryServiceParser.class)
                .parsePublication(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))));
    }

    @Test
    public void olderCollectionVersionGetsTheServersVersionAsLatest() throws Exception {
        OpsTestAccess.loadPublication();
        // Version 0 is below the server's version 1 asserted at the end, so the check has a newer
        // version to find.
        String json = "{\"entityType\":\"view\",\"entityName\":\"more\",\"entityId\":\"urn:demo:view:more\",\"version\":\"0\","
                + "\"_links\":{\"self\":{\"href\":\"/publication/demo/view/more;version=0\"}}}";
        FilteredCollection old = OpsTestAccess.get(EntityFactory.class).getOrCreateFilteredCollection(OpsTestAccess.get(EntityDeliveryServiceParser.class)
                .parseCollection(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
        // The reference is keyed by the old collection's entity id and starts with that old
        // collection as its current version.
        UnversionedReference<FilteredCollection> reference = OpsTestAccess.get(EntityFactory.class)
                .getOrCreateUnversionedReference(old.getEntityId(), old);

        EntityUpdateCheckOperation operation = reference.checkForUpdate();
        AppTestSupport.waitUntil("update check", 30, operation::isDone);

        // Passing the throwable as the message shows why the check failed when the state is not
        // COMPLETED.
        assertEquals(String.valueOf(operation.getThrowable()), OperationState.COMPLETED, operation.getState());
        assertTrue(reference.canUpdate());
        assertEquals("1", reference.getLatest().getVersion());
        // The latest version must come back filled in rather than as a shell.
        assertFalse(reference.getLatest().isShell());
    }
}
