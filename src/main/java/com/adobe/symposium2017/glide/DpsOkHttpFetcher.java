/*
 * Gives Glide an image stream for one URL in one of two ways: a thumbnail with a content element
 * goes through the entitlement helper, and any other URL becomes a GET that copies every header of
 * the URL and runs on the shared OkHttp client. The response body is kept so that cleanup can
 * close it after Glide has read the stream. The Call is kept so that cancel can abort a plain GET.
 * The entitlement path sets no Call, so cancel has nothing to abort there.
 */
package com.adobe.symposium2017.glide;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.utils.HttpUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an image over OkHttp. A thumbnail of a content element (DpsGlideUrl) is requested with
 * the element's edge auth token; any other URL is a plain GET with the URL's headers.
 */
public class DpsOkHttpFetcher implements DataFetcher<InputStream> {
    @Inject EntitlementHelper _entitlementHelper;
    @Inject HttpUtils _httpUtils;

    private final GlideUrl _url;
    /**
     * Volatile, so a cancel running on another thread sees the Call that loadData set.
     */
    private volatile Call _call;
    private ResponseBody _body;

    public DpsOkHttpFetcher(GlideUrl url) {
        _url = url;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        final Response response;
        // A DpsGlideUrl whose content element is null falls through to the plain GET below.
        if (_url instanceof DpsGlideUrl && ((DpsGlideUrl) _url).getContentElement() != null) {
            response = _entitlementHelper.performGlideHttpRequest(_url.toStringUrl(),
                    ((DpsGlideUrl) _url).getContentElement(), _url.getHeaders()).response;
        } else {
            final Request.Builder builder = new Request.Builder().url(_url.toStringUrl());
            for (Map.Entry<String, String> header : _url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            _call = _httpUtils.getHttpClient().newCall(builder.build());
            response = _call.execute();
        }
        _body = response.body();
        // On a failed status or a missing body, any body that came back is closed and cleared
        // before the throw, so cleanup finds nothing left to close.
        if (!response.isSuccessful() || _body == null) {
            if (_body != null) {
                _body.close();
                _body = null;
            }
            throw new IOException("Request failed with code: " + response.code() + " for " + _url.toStringUrl());
        }
        DpsLog.v(DpsLogCategory.NETWORK, "Fetched %s", _url.toStringUrl());
        // The stream stays open after it is returned; cleanup closes it through _body.
        return _body.byteStream();
    }

    @Override
    public void cleanup() {
        if (_body != null) {
            _body.close();
            _body = null;
        }
    }

    @Override
    public String getId() {
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
        // Read once into a local, so the null check and the cancel act on the same Call.
        final Call call = _call;
        if (call != null) {
            call.cancel();
        }
    }
}
