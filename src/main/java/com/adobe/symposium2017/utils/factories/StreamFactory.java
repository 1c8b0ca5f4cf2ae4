package com.adobe.symposium2017.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to create streams.
 */
@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {
    }

    /**
     * Factory method instantiate a buffered input stream.
     *
     * @param file the file to read from
     * @return the created BufferedInputStream object
     * @throws FileNotFoundException if the file cannot be opened
     */
    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        // The caller owns the returned stream and must close it; closing the buffered wrapper also
        // closes the file stream beneath it. If the file cannot be opened, the exception is thrown
        // before anything is buffered.
        return new BufferedInputStream(new FileInputStream(file));
    }
}
