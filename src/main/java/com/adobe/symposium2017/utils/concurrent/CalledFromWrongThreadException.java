package com.adobe.symposium2017.utils.concurrent;

/**
 * Thrown when a method that must run on a given thread (usually the main one) is called from
 * another.
 */
public class CalledFromWrongThreadException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CalledFromWrongThreadException(String message) {
        super(message);
    }
}
