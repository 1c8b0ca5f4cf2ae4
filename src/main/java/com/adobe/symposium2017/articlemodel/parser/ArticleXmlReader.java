package com.adobe.symposium2017.articlemodel.parser;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;

import org.w3c.dom.Element;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the article xml of a fixed-layout (PDF or raster) article, the file that the manifest's
 * index names, and the optional overlays file, into an {@link ArticleDescriptor}.
 * <pre>
 * &lt;article formatVersion="2.0.0" width="768" height="1024" fitToScreen="false"
 *          layout="vertical|horizontal" smoothScrolling="false" orientation="portrait|landscape"&gt;
 *   &lt;tile [index x y width height]&gt;             (defaults: position in the list, stacked after the
 *     &lt;content source="page1.pdf" [page="0"] [type="pdf|image|html"] [width height]/&gt;   previous tile,
 *     [&lt;thumbnail source="thumb1.jpg"/&gt;] [&lt;scrubber source="s1.jpg"/&gt;]      the article's size)
 *   &lt;/tile&gt;
 *   [&lt;overlays&gt; overlay elements &lt;/overlays&gt;]
 * &lt;/article&gt;
 * </pre>
 * An asset element has a source path relative to the content root (the manifest's resource href);
 * its kind is given by type or else by the extension (.pdf, .html/.htm, else image); its size
 * defaults to its tile's or overlay's. The overlays file has the root &lt;overlays&gt;. Overlay
 * elements all take id (required), x, y, width, height (article coordinates at top level, parent
 * coordinates inside a state or scrollable frame) and label (accessibility text):
 * <pre>
 * &lt;image&gt;&lt;asset source/&gt;[&lt;thumbnail source/&gt;]&lt;/image&gt;
 * &lt;hyperlink url="http://..." [confirm="false"] [openInApp="true"] [up="up.png"] [down="down.png"]/&gt;
 * &lt;button&gt;[&lt;normal source/&gt;] [&lt;down source/&gt;] [&lt;selected source/&gt;] &lt;onEvent type="click"&gt;action(s)&lt;/onEvent&gt;&lt;/button&gt;
 * &lt;multiState [initialState] [autoStart] [delay ms] [interval ms] [loop] [swipe] [crossfade]&gt;
 *   &lt;state id&gt; child overlays &lt;/state&gt;&lt;/multiState&gt;
 * &lt;webView url="web/page.html|http://..." [scaleToFit] [transparent] [interactive="true"] [autoStart="true"] [delay]/&gt;
 * &lt;video url="movie.mp4|http://..." [autoStart] [delay] [controls="true"] [fullscreen]/&gt;
 * &lt;audio url="clip.mp3|http://..." [autoStart] [delay] [background]&gt;&lt;play source/&gt;...&lt;pause source/&gt;...&lt;/audio&gt;
 * &lt;scrollableFrame [contentWidth] [contentHeight] [offsetX] [offsetY]&gt; child overlays &lt;/scrollableFrame&gt;
 * &lt;imageSequence [autoStart] [delay] [fps="10"] [loop] [swipe="true"]&gt;&lt;frame source/&gt;...&lt;/imageSequence&gt;
 * &lt;imagePan [offsetX] [offsetY]&gt;&lt;asset source width height/&gt;&lt;/imagePan&gt;
 * </pre>
 * Actions: &lt;openLink url [confirm] [openInApp="true"]/&gt;, &lt;sleep ms [loop="1"]/&gt;,
 * &lt;parallel&gt;/&lt;sequence&gt; [loop="1", -1 for ever] holding actions, and, on the overlay
 * named by target (else the sender): &lt;goToState state/&gt;, &lt;goToNextState/&gt;, &lt;goToPreviousState/&gt;, &lt;play/&gt;,
 * &lt;pause/&gt;, &lt;togglePlayPause/&gt;. Several actions in one onEvent run in sequence.
 */
@Singleton
public class ArticleXmlReader {

    @Inject
    public ArticleXmlReader() {
    }

    /**
     * @param article the article being read, for logging
     * @param articleXml the article xml; closed here
     * @param overlaysXml the overlays xml or null; closed here
     * @param root the content root that asset sources are relative to
     * @param ignoreOverlays true to read the tiles only
     * @throws ArticleReaderException if either file is malformed
     */
    public ArticleDescriptor readArticleXml(Article article, InputStream articleXml, InputStream overlaysXml, File root, boolean ignoreOverlays) throws ArticleReaderException {
        final Element element;
        try {
            element = ArticleXmlSupport.parse(articleXml, "article");
        } catch (ArticleReaderException e) {
            ArticleXmlSupport.close(overlaysXml);
            throw e;
        }
        if (ignoreOverlays) {
            ArticleXmlSupport.close(overlaysXml);
        }
        final Element overlaysElement = overlaysXml == null || ignoreOverlays ? null : ArticleXmlSupport.parse(overlaysXml, "overlays");
        final ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.formatVersion = ArticleXmlSupport.version(element, "formatVersion");
        ArticleXmlSupport.readHeader(element, descriptor);
        for (Element tile : ArticleXmlSupport.children(element, "tile")) {
            final Element content = ArticleXmlSupport.child(tile, "content");
            if (content == null) {
                throw new ArticleReaderException("A tile has no <content>");
            }
            ArticleXmlSupport.tile(descriptor, tile, ArticleXmlSupport.asset(content, root, descriptor.dimensions),
                    ArticleXmlSupport.asset(ArticleXmlSupport.child(tile, "thumbnail"), root, null),
                    ArticleXmlSupport.asset(ArticleXmlSupport.child(tile, "scrubber"), root, null));
        }
        descriptor.pages = descriptor.tiles.size();
        descriptor.overlays = new ArrayList<>();
        if (!ignoreOverlays) {
            for (Element overlays : ArticleXmlSupport.children(element, "overlays")) {
                ArticleXmlSupport.readTopLevelOverlays(overlays, root, descriptor);
            }
            if (overlaysElement != null) {
                ArticleXmlSupport.readTopLevelOverlays(overlaysElement, root, descriptor);
            }
        }
        descriptor.isLegacyFolioFormat = false;
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Read article xml of %s: %d tiles, %d overlays", article == null ? null : DpsLog.getName(article), descriptor.pages, descriptor.overlays.size());
        return descriptor;
    }
}
