/*
 * Builds DpsDownloadRunnable objects for DpsDownloadManager. It is a separate injectable singleton
 * so the manager obtains runnables through its injected field rather than constructing them
 * itself.
 */
package com.adobe.symposium2017.downloadmanager;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.utils.NameValuePair;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsDownloadRunnableFactory {

    @Inject
    public DpsDownloadRunnableFactory()
    {
    }

    /**
     * Passes every argument through unchanged; the manager calls this only when no runnable exists
     * yet for the destination path, while holding its lock.
     */
    public DpsDownloadRunnable createRunnable(DpsDownloadManager downloadMgr, URL pkgUrl, File downloadToTempFile, File downloadFile, String md5Checksum,
                                              List<NameValuePair> authHeaders, Entity entity, Collection collection, boolean isThumbnail)
    {
        return new DpsDownloadRunnable(downloadMgr, pkgUrl, downloadToTempFile, downloadFile, md5Checksum,
                authHeaders, entity, collection, isThumbnail);
    }
}
