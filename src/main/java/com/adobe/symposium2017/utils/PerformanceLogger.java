package com.adobe.symposium2017.utils;

import android.os.SystemClock;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects timing metrics while {@link #isPerformanceLogEnabled} is on: a start and an end with
 * the same tag and message give a duration; a timeStamp records a single point. The lines can be
 * written as CSV into the app's external files directory.
 */
public final class PerformanceLogger {
    /** Separator put before an entity id in metric messages. */
    public static final String ENTITY_ID = " EntityId: ";
    /** Separator put before a URL in metric messages; such metrics form the network log. */
    public static final String URL = " URL: ";

    static final String METRIC_FILE = "performance_metrics.csv";
    static final String NETWORK_LOG_FILE = "network_log.csv";

    public static volatile boolean isPerformanceLogEnabled = false;

    private static final Map<String, Long> _starts = new HashMap<>();
    private static final List<String> _lines = new ArrayList<>();

    private PerformanceLogger() {}

    public static synchronized void startTimeStamp(String tag, String message) {
        if (isPerformanceLogEnabled) {
            _starts.put(tag + message, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Records the time since the matching start; does nothing without one.
     */
    public static synchronized void endTimeStamp(String tag, String message) {
        Long start = _starts.remove(tag + message);
        if (isPerformanceLogEnabled && start != null) {
            addLine(tag, message, SystemClock.elapsedRealtime() - start);
        }
    }

    /**
     * Records the time since boot.
     */
    public static synchronized void timeStamp(String tag, String message) {
        if (isPerformanceLogEnabled) {
            addLine(tag, message, SystemClock.elapsedRealtime());
        }
    }

    public static synchronized void writePerformanceMetricToFile() {
        writeLines(METRIC_FILE, false);
    }

    public static synchronized void writeNetworkLog() {
        writeLines(NETWORK_LOG_FILE, true);
    }

    public static synchronized void deletePerformanceMetricFile() {
        _lines.clear();
        File file = getFile(METRIC_FILE);
        if (file != null && file.exists() && !file.delete()) {
            DpsLog.w(DpsLogCategory.PERFORMANCE, "Could not delete %s", file);
        }
    }

    private static void addLine(String tag, String message, long millis) {
        _lines.add(tag + ",\"" + message.replace("\"", "'") + "\"," + millis);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "%s %s: %d ms", tag, message, millis);
    }

    private static void writeLines(String name, boolean networkOnly) {
        File file = getFile(name);
        if (file == null) {
            return;
        }
        try (Writer writer = new FileWriter(file, false)) {
            for (String line : _lines) {
                if (!networkOnly || line.contains(URL)) {
                    writer.write(line + "\n");
                }
            }
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Wrote %s", file);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Could not write %s", file);
        }
    }

    private static File getFile(String name) {
        File dir = MainApplication.getAppContext().getExternalFilesDir(null);
        return dir == null ? null : new File(dir, name);
    }
}
