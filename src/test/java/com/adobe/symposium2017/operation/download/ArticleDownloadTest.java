/*
 * Loads the sample top-level collection from the stub server and downloads articles the way the
 * article view does, through OpsTestAccess.downloadArticle. It then checks the files on disk and
 * the articles' installed and parsed flags. A second test downloads a dynamic banner with its
 * shared resource and checks the resource's download parts. A third builds a download-and-parse
 * bucket without starting it and checks that a request's state handler sees the operation's
 * cancel.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.OpsTestAccess;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An article is downloaded and parsed into its folder as the article view asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDownloadTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void htmlAndPdfArticlesDownloadAndParseIntoTheirFolders() throws Exception {
        Collection collection = OpsTestAccess.loadTopLevelCollection();

        // An HTML article installs its page, and the image the page uses, under its root.
        Article html = downloaded(collection, "html-1");
        assertTrue(new File(html.getRoot(), "index.html").isFile());
        assertTrue(new File(html.getRoot(), "img/banner.png").isFile());
        assertTrue(html.isInstalled() && html.isParsed());

        Article pdf = downloaded(collection, "pdf-1");
        // A PDF article keeps the PDF file and, once parsed, has tiles.
        assertTrue(new File(pdf.getRoot(), "page1.pdf").isFile());
        assertTrue(pdf.isInstalled() && pdf.isParsed());
        assertTrue(pdf.getTiles() != null && !pdf.getTiles().isEmpty());
    }

    @Test
    public void aDownloadedSharedResourceIsNotReportedAsHoldingNothing() throws Exception {
        Collection collection = OpsTestAccess.loadTopLevelCollection();
        EntityFactory factory = OpsTestAccess.get(EntityFactory.class);
        DynamicBanner banner = factory.getOrCreateDynamicBanner(OpsTestAccess.get(EntityDeliveryServiceParser.class)
                .parseDynamicBanner(new FileInputStream("stubs/server/data/eds/publication/demo/dynamicbanner/promo.json")));
        CollectionElement element = factory.createCollectionElement(collection, banner, 0, 99, "9999", null);
        // Runs the update and the download for the banner as one operation list; its shared
        // resource is fetched along the way.
        OpsTestAccess.runToEnd(OpsTestAccess.get(OperationFactory.class).createDynamicContentUpdateAndDownloadOperationList(collection, element, banner, false));
        SharedResource common = banner.getSharedResources().get(0).getSharedResource().getLatest();

        // After the download the JSON part is present, and the NOTHING part must be reported
        // false.
        assertTrue(common.isDownloaded(SharedResource.DownloadPart.JSON));
        assertFalse(common.isDownloaded(SharedResource.DownloadPart.NOTHING));
    }

    @Test
    public void aRequestsStateChangedHandlerFollowsItsOperation() throws Exception {
        CollectionElement element = OpsTestAccess.element(OpsTestAccess.loadTopLevelCollection(), "pdf-1");
        Article article = (Article) element.getContentElement();
        // The bucket is created but never started, so cancel is the only state change the handler
        // can see.
        Operation<OperationProgress> operation = OpsTestAccess.get(OperationFactory.class).createDynamicContentDownloadAndParseOperationBucket(article, element, false);
        ArticleDownloadRequest request = new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE, element, article, 0, operation);
        final List<OperationState> states = new ArrayList<>();
        // Records each state reported to the request's handler.
        request.setStateChangedHandler(changed -> states.add(changed.getState()));

        operation.cancel();
        // Exactly one notification: the cancel is passed on once, with state CANCELLED.
        assertEquals(Collections.singletonList(OperationState.CANCELLED), states);
    }

    private static Article downloaded(Collection collection, String name) throws Exception {
        Operation<OperationProgress> operation = OpsTestAccess.downloadArticle(collection, name);
        // The throwable serves as the assertion message, so a failed download shows its cause.
        assertEquals(String.valueOf(operation.getThrowable()), OperationState.COMPLETED, operation.getState());
        // Reads the article back through the collection element after the download instead of
        // reusing one fetched before it.
        return (Article) OpsTestAccess.element(collection, name).getContentElement();
    }
}
