/*
 * Holds an edge authentication token with its timestamp, duration and scope, a validity flag that
 * can only be switched off, and the request header list derived from the token.
 */
package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.utils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class EdgeAuthToken {

    public final String token;
    public final long timestamp;
    public final long duration;
    public final String scope;

    /**
     * volatile so that invalidate() on one thread is seen by isValid() on others; no method sets
     * it back to true.
     */
    private volatile boolean _isValid = true;
    private List<NameValuePair> _headers = null;

    public EdgeAuthToken(String token, long timestamp, long duration, String scope)
    {
        this.token = token;
        this.timestamp = timestamp;
        this.duration = duration;
        this.scope = scope;
    }

    public boolean isValid()
    {
        return _isValid;
    }

    public void invalidate()
    {
        _isValid = false;
    }

    public synchronized List<NameValuePair> getHeaders()
    {
        // The list is built once under the object lock and the same list is returned on every
        // later call; a null token yields an empty list.
        if(_headers == null) {
            _headers = new ArrayList<>();
            if (token != null) {
                _headers.add(new NameValuePair("x-dps-edgeauth-token", token));
            }
        }
        return _headers;
    }

}
