/*
 * Maps web view request paths onto Cordova script files bundled under www in the app assets. On
 * first lookup it loads a static list holding cordova.js, cordova_plugins.js and each plugin file
 * named in www/cordova_plugins.js; later lookups only scan that list.
 */
package com.adobe.symposium2017.webview;

import android.content.res.AssetManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsPluginJSInterceptor {
    private static final Pattern _filePattern = Pattern.compile("\"file\": ");
    private static final Matcher _fileMatcher = _filePattern.matcher("");
    /**
     * Flipped once by initialize, so the asset is read a single time for the process.
     */
    private static final AtomicBoolean _initialized = new AtomicBoolean(false);
    private static List<String> _pluginJSList = new ArrayList<>();

    @Inject
    public DpsPluginJSInterceptor() {}

    public String getPluginJSAssetPath(String requestPath) {
        initialize();
        String pluginJSAssetPath = null;

        for (String pluginJS : _pluginJSList)
        {
            if (requestPath.endsWith(pluginJS))
            {
                pluginJSAssetPath = "www/" + pluginJS;
                break;
            }
        }

        return pluginJSAssetPath;
    }

    private synchronized void initialize() {
        // getAndSet inside this synchronized method lets one call build the list; another caller
        // on the same instance waits for the lock, then sees true.
        boolean isInitialized = _initialized.getAndSet(true);
        if (!isInitialized) {
            InputStream inputStream = null;
            try
            {
                _pluginJSList.add("cordova.js");
                _pluginJSList.add("cordova_plugins.js");
                AssetManager assetManager = MainApplication.getAppContext().getAssets();
                inputStream = assetManager.open("www/cordova_plugins.js");
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    String readLine = null;
                    while ((readLine = bufferedReader.readLine()) != null)
                    {
                        _fileMatcher.reset(readLine);
                        if (_fileMatcher.find())
                        {
                            // Skips the opening quote after the match and drops the last two
                            // characters, so a line such as "file": "plugins/x/www/x.js", yields
                            // plugins/x/www/x.js.
                            String jsFile = readLine.substring(_fileMatcher.end() + 1, readLine.length() - 2);
                            _pluginJSList.add(jsFile);
                        }
                    }
                }
            }
            catch (IOException ex)
            {
                // The failure is only logged; the flag stays set, so the list keeps the two core
                // files plus any lines read before the error.
                DpsLog.e(DpsLogCategory.PLUGIN, "cordova_plugins.js could not be read");
            }
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ex2)
                    {
                        DpsLog.e(DpsLogCategory.PLUGIN, ex2, "InputStream for cordova_pluins.js could not be closed");
                    }
                }
            }
        }
    }
}
