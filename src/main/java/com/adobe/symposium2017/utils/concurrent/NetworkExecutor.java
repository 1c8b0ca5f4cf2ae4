package com.adobe.symposium2017.utils.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A small fixed pool for plain network requests, so they queue instead of crowding the
 * {@link BackgroundExecutor}.
 */
@Singleton
public class NetworkExecutor extends ThreadPoolExecutor {
    private static final int THREADS = 4;

    @Inject
    public NetworkExecutor() {
        super(THREADS, THREADS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new BackgroundExecutor.NamedThreadFactory("Network"));
        allowCoreThreadTimeOut(true);
    }
}
