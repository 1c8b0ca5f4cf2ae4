// Stand-in for Apache Cordova's org.apache.cordova.PluginEntry (the served AARs need AndroidX).
package org.apache.cordova;

/**
 * A &lt;feature&gt; of config.xml: the JS service name and the plug-in class that serves it.
 */
public class PluginEntry {

    public final String service;
    public final String pluginClass;
    /** Create the plug-in when the web view starts instead of on its first call. */
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
