package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.google.common.io.Files;

import java.io.File;

/**
 * Writes the JaCoCo execution data of an instrumented build to coverage.ec in the app's external
 * files directory. Other builds have no JaCoCo agent, and then nothing is written.
 */
public final class GenerateCoverageReport {
    static final String COVERAGE_FILE = "coverage.ec";

    private GenerateCoverageReport() {}

    public static void write() {
        try {
            Object agent = Class.forName("org.jacoco.agent.rt.RT").getMethod("getAgent").invoke(null);
            byte[] data = (byte[]) agent.getClass().getMethod("getExecutionData", boolean.class).invoke(agent, false);
            File file = new File(MainApplication.getAppContext().getExternalFilesDir(null), COVERAGE_FILE);
            Files.write(data, file);
            DpsLog.i(DpsLogCategory.UTILS, "Coverage written to %s", file);
        } catch (ClassNotFoundException e) {
            DpsLog.w(DpsLogCategory.UTILS, "Not an instrumented build; no coverage to write");
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.UTILS, e, "Could not write coverage");
        }
    }
}
