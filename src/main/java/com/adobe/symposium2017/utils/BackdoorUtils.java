package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets testers set preferences without a debug screen: the properties file
 * {@value #BACKDOOR_FILE} in the app's external files directory is read into the preferences,
 * "true"/"false" values as booleans, others as strings.
 */
@Singleton
public class BackdoorUtils {
    static final String BACKDOOR_FILE = "backdoor.properties";

    private final PreferencesService _preferencesService;

    @Inject
    public BackdoorUtils(PreferencesService preferencesService) {
        _preferencesService = preferencesService;
    }

    /**
     * Applies the backdoor file if there is one.
     */
    public void loadBackdoorFile() {
        File dir = MainApplication.getAppContext().getExternalFilesDir(null);
        File file = dir == null ? null : new File(dir, BACKDOOR_FILE);
        if (file == null || !file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.BACKDOOR, e, "Could not read %s", file);
            return;
        }
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key).trim();
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                _preferencesService.setBoolean(key, Boolean.parseBoolean(value));
            } else {
                _preferencesService.setString(key, value);
            }
            DpsLog.d(DpsLogCategory.BACKDOOR, "Backdoor sets %s=%s", key, value);
        }
    }
}
