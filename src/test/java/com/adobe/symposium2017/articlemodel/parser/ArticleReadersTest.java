/*
 * Tests the manifest and article XML readers taken from the app's graph. It reads the sample
 * articles of the content server's data, an article resource holding one overlay of each type with
 * nested action groups, and short malformed strings. A reader must throw ArticleReaderException on
 * bad input, skip an unknown element among the overlays, and read no overlays when its last
 * argument is true. Overlay lists are compared as lists of simple class names, in document order.
 */
package com.adobe.symposium2017.articlemodel.parser;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.articlemodel.ButtonOverlay;
import com.adobe.symposium2017.articlemodel.HyperlinkOverlay;
import com.adobe.symposium2017.articlemodel.ImageOverlay;
import com.adobe.symposium2017.articlemodel.ImagePanOverlay;
import com.adobe.symposium2017.articlemodel.ImageSequenceOverlay;
import com.adobe.symposium2017.articlemodel.MultiStateOverlay;
import com.adobe.symposium2017.articlemodel.OpenLinkAction;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.OverlayAction;
import com.adobe.symposium2017.articlemodel.OverlayActionGroup;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.articlemodel.RasterAsset;
import com.adobe.symposium2017.articlemodel.ScrollableFrameOverlay;
import com.adobe.symposium2017.articlemodel.SleepOverlayAction;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.articlemodel.WebviewOverlay;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.DynamicContentManifestDescriptor;
import com.adobe.symposium2017.utils.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The article readers, as the app's graph serves them to the download operations, on the content
 * stand-in's sample articles and on an article with one overlay of each type.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadersTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    private static final File SAMPLE = new File("stubs/server/data/eds/publication/demo/article");

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    /**
     * Takes the reader instances the app itself would use, with whatever the graph injected into
     * them.
     */
    private static <T> T get(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    private static InputStream in(File file) throws Exception {
        return new FileInputStream(file);
    }

    private static InputStream in(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsTheSampleHtmlAndPdfArticles() throws Exception {
        DynamicContentManifestXmlReader manifests = get(DynamicContentManifestXmlReader.class);
        // The HTML sample's manifest names index.html as its HTML index and lists three resources.
        DynamicContentManifestDescriptor html = manifests.readManifestXml(in(new File(SAMPLE, "html-1/folio/manifest.xml")));
        assertTrue(html.isHtmlIndexType());
        assertEquals("index.html", html.indexHRef);
        assertEquals(3, html.resources.size());

        File pdfRoot = new File(SAMPLE, "pdf-1/folio");
        DynamicContentManifestDescriptor pdf = manifests.readManifestXml(in(new File(pdfRoot, "manifest.xml")));
        assertFalse(pdf.isHtmlIndexType());
        // The last argument is false, so overlays are read too. pdfRoot is the directory that the
        // article's relative hrefs resolve against.
        ArticleDescriptor article = get(ArticleXmlReader.class).readArticleXml(null, in(new File(pdfRoot, pdf.indexHRef)),
                in(new File(pdfRoot, pdf.overlaysHRef)), pdfRoot, false);
        assertEquals(2, article.tiles.size());
        PdfAsset page = (PdfAsset) article.tiles.get(0).content;
        // The first tile's PDF asset URI must point to a file that exists under the sample
        // directory.
        assertTrue(new File(page.uri.getPath()).isFile());
        // Every overlay of this article sits on the first tile, so the two lists match in order.
        assertEquals(types(article.overlays), types(article.tiles.get(0).overlays));
        assertEquals(Arrays.asList("ImageOverlay", "MultiStateOverlay", "ButtonOverlay", "HyperlinkOverlay"), types(article.overlays));

        // The same files with the last argument set to true give tiles but an empty overlay list.
        ArticleDescriptor tilesOnly = get(ArticleXmlReader.class).readArticleXml(null, in(new File(pdfRoot, pdf.indexHRef)),
                in(new File(pdfRoot, pdf.overlaysHRef)), pdfRoot, true);
        assertTrue(tilesOnly.overlays.isEmpty());
    }

    @Test
    public void readsOneOverlayOfEachTypeWithItsActions() throws Exception {
        // Uses the resource's directory as root, so relative hrefs resolve beside it, for example
        // web/page.html checked below.
        File root = new File(getClass().getResource("/content/all-overlays/article.xml").toURI()).getParentFile();
        // No separate overlays file is passed, so every overlay here comes from article.xml
        // itself.
        ArticleDescriptor article = get(ArticleXmlReader.class).readArticleXml(null, in(new File(root, "article.xml")), null, root, false);
        assertTrue(article.tiles.get(0).content instanceof RasterAsset);
        List<Overlay> o = article.overlays;
        // Eleven overlays in document order. VideoOverlay appears twice, at positions 5 and 10.
        assertEquals(Arrays.asList("ImageOverlay", "HyperlinkOverlay", "ButtonOverlay", "MultiStateOverlay", "WebviewOverlay",
                "VideoOverlay", "AudioOverlay", "ScrollableFrameOverlay", "ImageSequenceOverlay", "ImagePanOverlay", "VideoOverlay"), types(o));

        assertTrue(((ImageOverlay) o.get(0)).asset instanceof RasterAsset);
        HyperlinkOverlay link = (HyperlinkOverlay) o.get(1);
        assertTrue(link.requestNavigationConfirmation);
        assertFalse(link.openInApplication);

        // Several actions in one event run in sequence: goToState, sequence x2 (sleep, next), parallel(sleep, openLink).
        OverlayActionGroup actions = (OverlayActionGroup) ((ButtonOverlay) o.get(2)).bindings.get(0).action;
        assertEquals(OverlayActionGroup.Type.SEQUENCE, actions.type);
        assertEquals("two", ((OverlayAction) actions.actions.get(0)).stateId);
        OverlayActionGroup sequence = (OverlayActionGroup) actions.actions.get(1);
        // The nested sequence group repeats twice and begins with a 10 ms sleep.
        assertEquals(2, sequence.loopCount);
        assertEquals(10, ((SleepOverlayAction) sequence.actions.get(0)).timeInMs);
        OverlayActionGroup parallel = (OverlayActionGroup) actions.actions.get(2);
        assertEquals(OverlayActionGroup.Type.PARALLEL, parallel.type);
        // An openLink action keeps the URI's scheme as written, here navto.
        assertEquals("navto", ((OpenLinkAction) parallel.actions.get(1)).uri.getScheme());

        MultiStateOverlay slides = (MultiStateOverlay) o.get(3);
        // The state ids come back in document order, which relies on the states map keeping
        // insertion order.
        assertEquals(Arrays.asList("one", "two", "three", "four"), new ArrayList<>(slides.states.keySet()));
        assertEquals("one", slides.initialStateId);
        // The web overlay's relative href is resolved to a file path under the article root.
        assertEquals(new File(root, "web/page.html").getPath(), ((WebviewOverlay) o.get(4)).uri.getPath());
        assertTrue(((VideoOverlay) o.get(5)).playFullscreen);
        assertTrue(((AudioOverlay) o.get(6)).playInBackground);
        assertEquals(300, ((ScrollableFrameOverlay) o.get(7)).contentSize.height);
        assertEquals(2, ((ImageSequenceOverlay) o.get(8)).assets.size());
        assertEquals(10, ((ImagePanOverlay) o.get(9)).initialOffset.x);
    }

    @Test
    public void malformedFilesFailWithArticleReaderException() throws Exception {
        // An unclosed document, a manifest with no index element, and a document whose root is
        // article rather than manifest.
        String[] manifests = {
                "<manifest><index type='text/html' href='index.html'>",
                "<manifest><resources/></manifest>",
                "<article/>",
        };
        for (String xml : manifests) {
            try {
                get(DynamicContentManifestXmlReader.class).readManifestXml(in(xml));
                // Reaching this line means the reader accepted bad input. Any exception other than
                // ArticleReaderException escapes and fails the test as well.
                fail("read " + xml);
            } catch (ArticleReaderException expected) {
            }
        }
        // A non-numeric width, a zero width, a tile with no content, and a click event holding the
        // unknown action fly.
        String[] articles = {
                "<article width='x' height='1'/>",
                "<article width='0' height='1'/>",
                "<article width='1' height='1'><tile/></article>",
                "<article width='1' height='1'><overlays><button id='b'><onEvent type='click'><fly/></onEvent></button></overlays></article>",
        };
        for (String xml : articles) {
            try {
                get(ArticleXmlReader.class).readArticleXml(null, in(xml), null, new File("."), false);
                fail("read " + xml);
            } catch (ArticleReaderException expected) {
            }
        }
    }

    /**
     * The unknown caption element is skipped, and the hyperlink after it is still read.
     */
    @Test
    public void anUnknownElementAmongTheOverlaysIsSkipped() throws Exception {
        ArticleDescriptor article = get(ArticleXmlReader.class).readArticleXml(null,
                in("<article width='1' height='1'><overlays><caption/><hyperlink id='h' url='http://example.com'/></overlays></article>"),
                null, new File("."), false);
        assertEquals(Arrays.asList("HyperlinkOverlay"), types(article.overlays));
    }

    /**
     * Simple class names let the asserts compare overlay types and their order without casting.
     */
    private static List<String> types(List<Overlay> overlays) {
        List<String> names = new ArrayList<>();
        for (Overlay overlay : overlays) {
            names.add(overlay.getClass().getSimpleName());
        }
        return names;
    }
}
