/*
 * Creates one PdfLibrary with the singleton, so every user of the manager shares the same open
 * documents.
 */
package com.adobe.symposium2017.pdf;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the app's single PdfLibrary.
 */
@Singleton
public class PdfManager {
    private final PdfLibrary _pdfLibrary = new PdfLibrary();

    @Inject
    public PdfManager() {
    }

    public PdfLibrary getPdfLibrary() {
        return _pdfLibrary;
    }
}
