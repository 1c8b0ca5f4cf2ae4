// Stand-in for Apache Cordova's org.apache.cordova.PluginResult (the served AARs need AndroidX).
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plug-in's answer to one call: a status, a message encoded as JSON, and whether the page's
 * callback stays open for more answers.
 */
public class PluginResult {

    /** Order matters: the ordinal is the status number the page receives. */
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final Status _status;
    private final String _encodedMessage;
    private boolean _keepCallback = false;

    public PluginResult(Status status) {
        this(status, "null");
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, message.toString());
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, message.toString());
    }

    public PluginResult(Status status, int i) {
        this(status, Integer.toString(i));
    }

    private PluginResult(Status status, String encodedMessage) {
        _status = status;
        _encodedMessage = encodedMessage;
    }

    public Status getStatus() {
        return _status;
    }

    /** The message as a JSON literal. */
    public String getMessage() {
        return _encodedMessage;
    }

    public boolean getKeepCallback() {
        return _keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        _keepCallback = keepCallback;
    }
}
