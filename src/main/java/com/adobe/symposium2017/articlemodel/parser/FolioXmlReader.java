package com.adobe.symposium2017.articlemodel.parser;

import android.net.Uri;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.RasterAsset;
import com.adobe.symposium2017.model.enums.Orientation;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;

import org.w3c.dom.Element;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Folio.xml of a legacy (side-loaded) article into an {@link ArticleDescriptor}:
 * <pre>
 * &lt;folio version="1.0" width="768" height="1024" [fitToScreen] [layout] [smoothScrolling] [orientation]&gt;
 *   &lt;contentStack&gt;
 *     &lt;asset source="page1.pdf|page1.jpg|index.html" [page] [type] [width height]
 *            [thumbnail="thumb1.jpg"] [orientation="portrait|landscape"]/&gt;
 *   &lt;/contentStack&gt;
 *   [&lt;overlays&gt; overlay elements, as in {@link ArticleXmlReader} &lt;/overlays&gt;]
 * &lt;/folio&gt;
 * </pre>
 * Each asset becomes a content-stack asset and a tile, stacked in the layout's direction; a
 * single html asset makes a legacy HTML article.
 */
@Singleton
public class FolioXmlReader {

    @Inject
    public FolioXmlReader() {
    }

    /**
     * @param folioXml the Folio.xml; closed here
     * @param root the folder the asset sources are relative to
     * @param ignoreOverlays true to read the content stack only
     * @throws ArticleReaderException if the file is malformed
     */
    public ArticleDescriptor readArticleFolioXml(InputStream folioXml, File root, boolean ignoreOverlays) throws ArticleReaderException {
        final Element element = ArticleXmlSupport.parse(folioXml, "folio");
        final ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.formatVersion = ArticleXmlSupport.version(element, "version");
        ArticleXmlSupport.readHeader(element, descriptor);
        descriptor.assets = new ArrayList<>();
        final Element stack = ArticleXmlSupport.child(element, "contentStack");
        if (stack == null) {
            throw new ArticleReaderException("Folio.xml has no <contentStack>");
        }
        for (Element e : ArticleXmlSupport.children(stack, "asset")) {
            final Asset asset = ArticleXmlSupport.asset(e, root, descriptor.dimensions);
            final String orientation = ArticleXmlSupport.text(e, "orientation");
            descriptor.assets.add(new ContentStackAsset(orientation == null ? null
                    : "landscape".equalsIgnoreCase(orientation) ? Orientation.LANDSCAPE : Orientation.PORTRAIT, asset));
            final String thumbnail = ArticleXmlSupport.text(e, "thumbnail");
            final Asset thumbnailAsset = thumbnail == null ? null
                    : new RasterAsset(Uri.fromFile(new File(root, thumbnail)), thumbnail, new Dimension(0, 0));
            ArticleXmlSupport.tile(descriptor, e, asset, thumbnailAsset, null);
        }
        descriptor.pages = descriptor.tiles.size();
        descriptor.overlays = new ArrayList<>();
        final Element overlays = ArticleXmlSupport.child(element, "overlays");
        if (!ignoreOverlays && overlays != null) {
            ArticleXmlSupport.readTopLevelOverlays(overlays, root, descriptor);
        }
        descriptor.isLegacyFolioFormat = true;
        return descriptor;
    }
}
