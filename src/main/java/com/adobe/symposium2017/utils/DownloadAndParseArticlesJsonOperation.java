package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadAndParseArticlesJsonOperation {

    @Inject HttpUtils _httpUtils;
    @Inject ArticlesJsonParser _articlesJsonParser;
    @Inject BackgroundExecutor _executor;

    private volatile ArrayList<ArticleDescriptor> _articleDescriptors;

    /**
     * Blocks the calling thread until the background task finishes. Returns null when the download
     * fails, the status is unsuccessful or the wait is interrupted. The field is not cleared
     * between calls, so a failed call returns whatever an earlier call left.
     */
    public ArrayList<ArticleDescriptor> execute(final String server) {
        final CountDownLatch _latch = new CountDownLatch(1);

        _executor.execute(new Runnable() {
            @Override
            public void run() {
                String articlesJsonUrl = "http://" + server + "/articles.json";
                try {
                    Request request = _httpUtils.createRequestBuilder().url(articlesJsonUrl).build();
                    Response response = _httpUtils.getHttpClient().newCall(request).execute();
                    ResponseBody body = response.body();
                    // The body is closed even when the status is unsuccessful or parsing throws.
                    try {
                        if (response.isSuccessful()) {
                            _articleDescriptors = _articlesJsonParser.parse(body.byteStream());
                        }
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }
                } catch (IOException e) {
                    // download failed; the descriptors stay unset
                } finally {
                    // Counting down in finally releases the waiting caller even if the task
                    // throws, including unchecked exceptions.
                    _latch.countDown();
                }
            }
        });
        try {
            _latch.await();
        } catch (InterruptedException e) {
            // keep the interrupt status and do not read a result the task has not finished
            Thread.currentThread().interrupt();
            return null;
        }

        return _articleDescriptors;
    }
}
