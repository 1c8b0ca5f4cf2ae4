/*
 * Checks that a manifest download ends in the right ViewerException code in two cases: a manifest
 * the server answers as not found, and a server that has been stopped. Each case builds an article
 * from inline delivery JSON through the parser and the entity factory. It then runs the operation
 * to its end and checks the operation's state, its throwable's code and the article's manifest
 * flag. The server rule's stop sits between the two cases, so the first runs against a live server
 * and the second against none.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.ViewerException;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.operation.OperationFactory;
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

/**
 * A download that fails ends in the operation's FAILED state with the ViewerException code of the
 * cause, and the content is not marked downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFailureTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void missingFileFailsWithNotFoundAndLostServerWithNetworkUnavailable() throws Exception {
        Collection collection = OpsTestAccess.loadTopLevelCollection();

        assertManifestDownloadFails(collection, article("missing-1"), ViewerExceptionCode.NOT_FOUND);

        // Stopping the server here makes the next download unable to reach it, and the operation
        // reports that as NETWORK_UNAVAILABLE rather than NOT_FOUND.
        _server.stop();
        assertManifestDownloadFails(collection, article("offline-1"), ViewerExceptionCode.NETWORK_UNAVAILABLE);
    }

    private static Article article(String name) throws Exception {
        // Both links are built from the name, so for name missing-1 the articleFolio href is
        // /publication/demo/article/missing-1/folio/manifest.xml.
        String json = "{\"entityType\":\"article\",\"entityName\":\"" + name + "\",\"entityId\":\"urn:demo:article:" + name
                + "\",\"version\":\"2\",\"_links\":{\"self\":{\"href\":\"/publication/demo/article/" + name + "\"},"
                + "\"articleFolio\":{\"href\":\"/publication/demo/article/" + name + "/folio/manifest.xml\"}}}";
        ArticleDescriptor desc = OpsTestAccess.get(EntityDeliveryServiceParser.class)
                .parseArticle(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        return OpsTestAccess.get(EntityFactory.class).getOrCreateArticle(desc);
    }

    private static void assertManifestDownloadFails(Collection collection, Article article, ViewerExceptionCode code) throws Exception {
        ManifestXmlDownloadOperation operation = OpsTestAccess.runToEnd(
                OpsTestAccess.get(OperationFactory.class).createManifestXmlDownload(article, collection));
        assertEquals(OperationState.FAILED, operation.getState());
        // The cast expects a ViewerException, so a failure of any other type ends the test in a
        // ClassCastException rather than a code mismatch.
        assertEquals(code, ((ViewerException) operation.getThrowable()).getErrorCode());
        // Checks that the failure did not record the MANIFEST_XML part as downloaded.
        assertFalse(article.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML));
    }
}
