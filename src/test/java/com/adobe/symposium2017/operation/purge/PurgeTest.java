/*
 * Downloads an article, then drives the purge manager's blockers in order. The collection's pin
 * blocker and a viewer's blocker are registered, and the pin is released first, while the file
 * must survive. The viewer then leaves, and the purge must follow. The wait checks both that
 * index.html is gone and that the article got a last-accessed time, and afterwards that it is no
 * longer installed.
 */
package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.OpsTestAccess;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A viewer that lets go of an article records its access time; an article released by its pin is
 * purged, but only once no viewer holds it any more.
 */
@RunWith(RobolectricTestRunner.class)
public class PurgeTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void releasedArticleIsPurgedAfterItsViewerLeavesWithItsAccessTime() throws Exception {
        Collection collection = OpsTestAccess.loadTopLevelCollection();
        OpsTestAccess.downloadArticle(collection, "html-1");
        final Article article = (Article) OpsTestAccess.element(collection, "html-1").getContentElement();
        final File index = new File(article.getRoot(), "index.html");
        PurgeManager purgeManager = OpsTestAccess.get(PurgeManager.class);
        Object viewer = new Object();

        purgeManager.registerPurgeBlocker(article, collection, true);
        purgeManager.registerPurgeBlocker(article, viewer, false);
        // The pin is released while the viewer still holds the article, so the index file must
        // still be there right after.
        purgeManager.unregisterPurgeBlocker(article, collection, true, false);
        assertTrue(index.isFile());

        // Only this release leaves no blocker, so only now may the purge run; the wait below
        // allows it to finish asynchronously.
        purgeManager.unregisterPurgeBlocker(article, viewer, false, true);
        AppTestSupport.waitUntil("purge", 30, () -> !index.exists() && article.getLastAccessedTime() > 0);
        assertFalse(article.isInstalled());
    }
}
