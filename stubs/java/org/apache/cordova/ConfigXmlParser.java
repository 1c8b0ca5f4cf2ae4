// Stand-in for Apache Cordova's org.apache.cordova.ConfigXmlParser (the served AARs need AndroidX).
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the app's res/xml/config.xml, found by name: &lt;preference name value/&gt; and
 * &lt;feature name&gt;&lt;param name="android-package" value/&gt;&lt;param name="onload" value/&gt;&lt;/feature&gt;.
 */
public class ConfigXmlParser {

    private static final String TAG = "ConfigXmlParser";

    private final CordovaPreferences _prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> _pluginEntries = new ArrayList<>();

    public CordovaPreferences getPreferences() {
        return _prefs;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return _pluginEntries;
    }

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                // Only preference, feature and param tags are read, so a content tag is skipped
                // and no launch URL comes from config.xml, unlike Cordova's parser, which takes
                // the start page from its src.
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("preference".equals(tag)) {
                        _prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    } else if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(tag) && service != null) {
                        String name = xml.getAttributeValue(null, "name");
                        if ("android-package".equals(name)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(name)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (pluginClass != null) {
                        _pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot parse config.xml", e);
        } finally {
            xml.close();
        }
    }
}
