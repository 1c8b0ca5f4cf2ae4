/*
 * Caches open PDF documents by path, up to four of them. The map is in access order and evicts as
 * it grows, so both opening and fetching a document count as use. Both methods are synchronized on
 * the library.
 */
package com.adobe.symposium2017.pdf;

import com.adobe.mupdf.MuPdfDocument;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens PDF documents and keeps the most recently used few open, keyed by file path.
 */
public class PdfLibrary {
    private static final int MAX_OPEN_DOCUMENTS = 4;

    /**
     * The map is in access order, so get moves a path to the end. On a fifth distinct path, the
     * least recently used document is destroyed and dropped.
     */
    private final Map<String, MuPdfDocument> _documents = new LinkedHashMap<String, MuPdfDocument>(8, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, MuPdfDocument> eldest) {
            boolean remove = size() > MAX_OPEN_DOCUMENTS;
            if (remove) {
                eldest.getValue().destroy();
            }
            return remove;
        }
    };

    /**
     * The open document of this file, opening it when needed.
     */
    public synchronized MuPdfDocument openDocument(String path) throws IOException {
        MuPdfDocument document = _documents.get(path);
        if (document == null) {
            // If the constructor throws, nothing is cached.
            document = new MuPdfDocument(path);
            _documents.put(path, document);
            DpsLog.d(DpsLogCategory.PDF, "Opened %s: %d pages", path, document.countPages());
        }
        return document;
    }

    public synchronized void logResourceInformation() {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary: %d open documents %s", _documents.size(), _documents.keySet());
    }
}
