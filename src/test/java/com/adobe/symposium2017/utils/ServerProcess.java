package com.adobe.symposium2017.utils;

import org.junit.rules.ExternalResource;

import java.util.List;

import stubserver.ContentServer;

/**
 * The content server stand-in for one test, and the end of the app's process after it (see {@link CoreTestSupport}).
 */
public class ServerProcess extends ExternalResource {

    private ContentServer _server;

    @Override
    protected void before() {
        start();
    }

    @Override
    protected void after() {
        if (_server != null) {
            stop();
        }
        try {
            CoreTestSupport.endProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server again after {@link #stop()}; the new one records anew. */
    public void start() {
        _server = ContentServer.start();
    }

    /** Stops the server, which the app sees as a lost network. */
    public void stop() {
        _server.stop();
        _server = null;
    }

    public List<ContentServer.Recorded> requests() {
        return _server.requests();
    }
}
