package com.adobe.symposium2017.articlemodel.parser;

import com.adobe.symposium2017.model.vo.DynamicContentManifestDescriptor;
import com.adobe.symposium2017.model.vo.Resource;

import org.w3c.dom.Element;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an article's or banner's manifest.xml:
 * <pre>
 * &lt;manifest formatVersion="2.0.0" targetViewerVersion="1.0.0" dateModified="2017-03-01T00:00:00Z"&gt;
 *   &lt;index type="text/html|application/xml" href="index.html|article.xml"/&gt;
 *   [&lt;overlays href="overlays.xml"/&gt;]
 *   &lt;resources&gt;
 *     &lt;resource href="index.html" type="text/html" length="512" md5="(lowercase hex)"/&gt;
 *   &lt;/resources&gt;
 * &lt;/manifest&gt;
 * </pre>
 * Hrefs are relative to the manifest; index and overlays name listed resources. A text/html index
 * makes an HTML article, otherwise the index is an article xml ({@link ArticleXmlReader}).
 */
@Singleton
public class DynamicContentManifestXmlReader {

    @Inject
    public DynamicContentManifestXmlReader() {
    }

    /**
     * @param manifestXml the manifest; closed here
     * @throws ArticleReaderException if it is malformed or lacks the index or a resource's href
     */
    public DynamicContentManifestDescriptor readManifestXml(InputStream manifestXml) throws ArticleReaderException {
        final Element root = ArticleXmlSupport.parse(manifestXml, "manifest");
        final DynamicContentManifestDescriptor descriptor = new DynamicContentManifestDescriptor();
        descriptor.formatVersion = ArticleXmlSupport.version(root, "formatVersion");
        descriptor.targetViewerVersion = ArticleXmlSupport.version(root, "targetViewerVersion");
        final String date = ArticleXmlSupport.text(root, "dateModified");
        if (date != null) {
            try {
                descriptor.dateModified = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date);
            } catch (ParseException e) {
                throw new ArticleReaderException("Bad dateModified " + date, e);
            }
        }
        final Element index = ArticleXmlSupport.child(root, "index");
        if (index == null) {
            throw new ArticleReaderException("manifest.xml has no <index>");
        }
        descriptor.indexType = ArticleXmlSupport.required(index, "type");
        descriptor.indexHRef = ArticleXmlSupport.required(index, "href");
        final Element overlays = ArticleXmlSupport.child(root, "overlays");
        descriptor.overlaysHRef = overlays == null ? null : ArticleXmlSupport.required(overlays, "href");
        final Element resources = ArticleXmlSupport.child(root, "resources");
        if (resources != null) {
            for (Element e : ArticleXmlSupport.children(resources, "resource")) {
                final Resource resource = new Resource(ArticleXmlSupport.required(e, "href"), ArticleXmlSupport.text(e, "type"),
                        ArticleXmlSupport.integer(e, "length", 0), ArticleXmlSupport.text(e, "md5"));
                descriptor.resources.put(resource.href, resource);
            }
        }
        return descriptor;
    }
}
