/*
 * Launches the collection activity, waits until the home collection's four elements are stored,
 * then checks which server paths the start requested. It then clears the model object cache and
 * reads back from the database the publication, its top-level collection, the layout's card
 * templates and the element order. Because the cache is cleared first, each asserted value comes
 * from stored rows rather than from objects still in memory. storedElementNames queries
 * CollectionElement rows by the home collection id, ordered by index, and serves both the wait and
 * the final check.
 */
package com.adobe.symposium2017.persistence;

import android.content.Context;
import android.content.Intent;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.LayoutCardTemplate;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * From the start: the app loads its configuration from the stand-in, refreshes the publication and
 * its top-level collection with elements, layout and card templates, stores them in SQLite and
 * reads them back through the PersistenceManager's DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest {

    /**
     * The collection id under which the home elements are stored. The filtered collection's own id
     * wraps it in a Filtered prefix and a ::::NO_HASH suffix, as asserted below.
     */
    private static final String HOME = "Collection::::/publication/demo/view/home";

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void startRefreshesStoresAndReadsBackThePublication() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Setting the class makes the intent start CollectionActivity, whichever component the
        // package's launcher entry names.
        launch.setClass(context, CollectionActivity.class);
        AppTestSupport.launch(CollectionActivity.class, launch);
        AppTestSupport.waitUntil("the home elements in the database", 60, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waiting on the stored row count rather than on the activity means the checks
                // below run only after the refresh has been written.
                return storedElementNames().size() == 4;
            }
        });

        List<String> paths = new ArrayList<>();
        for (ContentServer.Recorded request : _server.requests()) {
            // Query strings are cut off before comparing, so a request for /config/1?x=y counts as
            // /config/1.
            paths.add(request.path.split("\\?")[0]);
        }
        assertTrue(paths.toString(), paths.contains("/config/1"));
        assertTrue(paths.toString(), paths.contains("/eds/publication/demo/view/home/elements"));
        assertTrue(paths.toString(), paths.contains("/eds/publication/demo/layout/grid"));

        // Forget every loaded object, so the rows come back from the database.
        Publication before = MainApplication.getPublication().getCurrent();
        MainApplication.getApplication().getApplicationGraph().get(ModelObjectCache.class).clearAll();
        Publication publication = Publication.getDao().queryForId(before.getId());
        // assertNotSame shows the publication was built anew from its row rather than taken from
        // the cleared cache.
        assertNotSame(before, publication);
        assertEquals("/publication/demo/{entityType}/{entityName}", publication.getGetEntityHref());
        Collection home = (Collection) publication.getTopLevelContent().getContentElement();
        assertEquals("Filtered" + HOME + "::::NO_HASH", home.getId());
        assertEquals("Home", home.getTitle());
        List<String> templates = new ArrayList<>();
        for (LayoutCardTemplate template : home.getLayout().getCardTemplates()) {
            templates.add(template.getCardTemplate().getName());
        }
        assertTrue(templates.toString(), templates.contains("basic"));
        // The list follows the index column, so this also checks the order the elements were
        // stored in.
        assertEquals("[html-1, pdf-1, more, promo-banner]", storedElementNames().toString());
    }

    private static List<String> storedElementNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (CollectionElement element : CollectionElement.getDao().queryBuilder().orderBy("index", true)
                .where().eq("collectionId", HOME).query()) {
            names.add(element.getContentElement().getName());
        }
        return names;
    }
}
