package com.adobe.symposium2017.utils;

import android.util.Pair;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.vo.Resource;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * File system helpers behind an injectable object.
 */
@Singleton
public class FileUtils {
    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    /**
     * What a directory holds: DATA is content that must be kept until purged.
     */
    public enum DirectoryLocation {
        DATA
    }

    @Inject
    public FileUtils() {}

    public File createFile(String path) {
        return new File(path);
    }

    public File createFile(File parent, String name) {
        return new File(parent, name);
    }

    public File appendPathToFile(File file, String path) {
        return new File(file, path);
    }

    /**
     * Creates the directory and its parents if missing.
     *
     * @throws IOException if it does not exist afterwards
     */
    public void ensureDirExists(File dir, DirectoryLocation location) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Can't create " + location + " directory " + dir);
        }
    }

    public boolean canWriteCompat(File file) {
        return file != null && file.exists() && file.canWrite();
    }

    public void touch(File file) throws IOException {
        Files.touch(file);
    }

    public void write(byte[] bytes, File file) throws IOException {
        Files.write(bytes, file);
    }

    /**
     * @return the first line, or null for an empty file
     */
    public String readFirstLine(File file, Charset charset) throws IOException {
        return Files.asCharSource(file, charset).readFirstLine();
    }

    /**
     * Deletes the file, or the directory with everything below it, except the files the filter
     * accepts (and the directories that still hold them).
     *
     * @param keep files to keep, or null to delete all
     * @return the number of bytes deleted
     */
    public long recursiveDelete(File file, FileFilter keep) {
        long bytes = 0;
        if (keep != null && keep.accept(file)) {
            return 0;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    bytes += recursiveDelete(child, keep);
                }
            }
        } else {
            bytes = file.length();
        }
        if (!file.delete() && file.exists() && keep == null) {
            DpsLog.w(DpsLogCategory.FILE_PURGE, "Could not delete %s", file);
        }
        return bytes;
    }

    /**
     * Copies into the destination's root every resource whose md5 matches a file the source
     * already holds, so it need not be downloaded again. A resource's local path is its href
     * without the first trim characters. Existing destination files and source files whose
     * length differs are skipped.
     *
     * @param sourceResourcesByMd5 the source's resources keyed by md5
     * @return true if at least one file was copied
     */
    public boolean copyMatchingResourcesBetweenPurgeables(Purgeable source, Map<String, Resource> sourceResourcesByMd5,
                                                         int sourceHrefTrim, Purgeable destination,
                                                         Collection<Resource> resources, int destinationHrefTrim) throws IOException {
        boolean copied = false;
        for (Resource resource : resources) {
            Resource match = resource.md5 == null ? null : sourceResourcesByMd5.get(resource.md5);
            if (match == null) {
                continue;
            }
            File from = new File(source.getRoot(), match.href.substring(sourceHrefTrim));
            File to = new File(destination.getRoot(), resource.href.substring(destinationHrefTrim));
            if (from.isFile() && !to.exists() && (match.length <= 0 || from.length() == match.length)) {
                Files.createParentDirs(to);
                Files.copy(from, to);
                copied = true;
            }
        }
        return copied;
    }

    /**
     * @return the size as a number text and a unit, e.g. ("1.5", "GB")
     */
    public Pair<String, String> getReadableFileSize(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new Pair<>(new DecimalFormat("#,##0.#").format(size), SIZE_UNITS[unit]);
    }

    /**
     * Paths from content may be in another Unicode normal form than the file system's names.
     *
     * @return the path in the form (as given, NFC or NFD) that exists, or as given
     */
    public String normalizeUnicodeInFilePath(String path) {
        if (path == null || new File(path).exists()) {
            return path;
        }
        for (Normalizer.Form form : new Normalizer.Form[] { Normalizer.Form.NFC, Normalizer.Form.NFD }) {
            String normalized = Normalizer.normalize(path, form);
            if (new File(normalized).exists()) {
                return normalized;
            }
        }
        return path;
    }

    /**
     * @return the usable bytes on the volume that holds the app's external files, or on internal
     *         storage when there is none
     */
    public long getAvailableSpaceOnSdCard() {
        File dir = MainApplication.getAppContext().getExternalFilesDir(null);
        return (dir != null ? dir : MainApplication.getAppContext().getFilesDir()).getUsableSpace();
    }
}
