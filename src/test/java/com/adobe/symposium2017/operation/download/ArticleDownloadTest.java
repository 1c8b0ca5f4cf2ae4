package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.OpsTestAccess;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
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

        Article html = downloaded(collection, "html-1");
        assertTrue(new File(html.getRoot(), "index.html").isFile());
        assertTrue(new File(html.getRoot(), "img/banner.png").isFile());
        assertTrue(html.isInstalled() && html.isParsed());

        Article pdf = downloaded(collection, "pdf-1");
        assertTrue(new File(pdf.getRoot(), "page1.pdf").isFile());
        assertTrue(pdf.isInstalled() && pdf.isParsed());
        assertTrue(pdf.getTiles() != null && !pdf.getTiles().isEmpty());
    }

    private static Article downloaded(Collection collection, String name) throws Exception {
        Operation<OperationProgress> operation = OpsTestAccess.downloadArticle(collection, name);
        assertEquals(String.valueOf(operation.getThrowable()), OperationState.COMPLETED, operation.getState());
        return (Article) OpsTestAccess.element(collection, name).getContentElement();
    }
}
