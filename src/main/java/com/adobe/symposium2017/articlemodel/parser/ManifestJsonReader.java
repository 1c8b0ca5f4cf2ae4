package com.adobe.symposium2017.articlemodel.parser;

import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.utils.Version;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a manifest.json, of a content root or of a shared resource:
 * <pre>
 * {"formatVersion": "2.0.0", "targetViewerVersion": "1.0.0",
 *  "resources": {"css/site.css": {"type": "text/css", "length": 120, "md5": "(hex)"}, ...},
 *  "sharedResources": [{"href": "/publication/demo/sharedResource/fonts"}, ...]}
 * </pre>
 * Every key is optional. Resource hrefs are the map's keys; a shared resource's href names its
 * symlink json on the delivery service.
 */
@Singleton
public class ManifestJsonReader {

    private final ObjectMapper _mapper = new ObjectMapper();

    @Inject
    public ManifestJsonReader() {
    }

    /**
     * @param manifestJson the json; closed here
     * @throws ArticleReaderException if it isn't a json object of the form above
     */
    public ManifestJsonDescriptor readManifestJson(InputStream manifestJson) throws ArticleReaderException {
        final JsonNode root;
        try {
            root = _mapper.readTree(manifestJson);
        } catch (IOException e) {
            throw new ArticleReaderException("Malformed manifest.json: " + e.getMessage(), e);
        } finally {
            ArticleXmlSupport.close(manifestJson);
        }
        if (root == null || !root.isObject()) {
            throw new ArticleReaderException("manifest.json is not an object");
        }
        final ManifestJsonDescriptor descriptor = new ManifestJsonDescriptor();
        descriptor.formatVersion = root.hasNonNull("formatVersion") ? new Version(root.get("formatVersion").asText()) : null;
        descriptor.targetViewerVersion = root.hasNonNull("targetViewerVersion") ? new Version(root.get("targetViewerVersion").asText()) : null;
        final JsonNode resources = root.path("resources");
        for (Iterator<Map.Entry<String, JsonNode>> it = resources.fields(); it.hasNext(); ) {
            final Map.Entry<String, JsonNode> entry = it.next();
            descriptor.resources.put(entry.getKey(), resource(entry.getKey(), entry.getValue()));
        }
        for (JsonNode shared : root.path("sharedResources")) {
            if (!shared.hasNonNull("href")) {
                throw new ArticleReaderException("A shared resource has no href");
            }
            descriptor.sharedResources.add(resource(shared.get("href").asText(), shared));
        }
        return descriptor;
    }

    private static Resource resource(String href, JsonNode node) throws ArticleReaderException {
        if (!node.isObject()) {
            throw new ArticleReaderException("Resource " + href + " is not an object");
        }
        return new Resource(href, node.hasNonNull("type") ? node.get("type").asText() : null, node.path("length").asInt(0),
                node.hasNonNull("md5") ? node.get("md5").asText() : null);
    }
}
