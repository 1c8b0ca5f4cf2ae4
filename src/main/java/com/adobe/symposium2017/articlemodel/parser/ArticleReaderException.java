package com.adobe.symposium2017.articlemodel.parser;

/**
 * Thrown when an article manifest, article xml or folio xml can't be read or is malformed.
 */
public class ArticleReaderException extends Exception {
    public ArticleReaderException(String message) {
        super(message);
    }

    public ArticleReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
