/*
 * Routes web page console output and JavaScript alerts into DpsLog, mapping console levels to log
 * levels and, while alerts are disabled, answering alerts without showing a dialog.
 */
package com.adobe.symposium2017.webview;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import org.apache.cordova.engine.SystemWebChromeClient;

public class DpsSystemWebChromeClient extends SystemWebChromeClient
{
    private boolean _jsAlertsEnabled = false;

    public DpsSystemWebChromeClient(DpsSystemWebViewEngine engine)
    {
        super(engine);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        String format = "%s\n    at %s:%s";
        // ERROR, LOG and WARNING map to e, i and w; any other level, such as TIP or DEBUG, is
        // logged with d.
        if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel()))
        {
            DpsLog.e(DpsLogCategory.WEBVIEW, format, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel()))
        {
            DpsLog.i(DpsLogCategory.WEBVIEW, format, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel()))
        {
            DpsLog.w(DpsLogCategory.WEBVIEW, format, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        else
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, format, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        // Returning true marks the message as handled by this client.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        boolean bridged = true;
        // With alerts disabled the alert is confirmed at once and true is returned, so no dialog
        // appears and the page's alert call returns; otherwise false leaves the alert to the
        // WebView's default handling.
        if (!_jsAlertsEnabled)
        {
            result.confirm();
        }
        else
        {
            bridged = false;
        }
        return bridged;
    }
}
