/*
 * Loads a dynamic content's manifest.xml into a manifest descriptor and attaches it to the
 * content, but only when no manifest is set yet. If the content is not installed, each other
 * stored version of it is used as a source of files. For each version, purging is blocked, that
 * version's descriptor is taken or parsed, its resources are indexed by md5, and FileUtils copies
 * the matching files into this content. If anything was copied, the purgeable size is recomputed.
 * HTML-index manifests also get every resource listed as shared before the manifest is stored with
 * the operation's _key, so _purgeManager must be injected before doWork runs.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.articlemodel.parser.DynamicContentManifestXmlReader;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.vo.DynamicContentManifestDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestXmlParseOperation extends Operation<OperationProgress> {

    /**
     * Set by the inject adapter after construction, not by the constructor; it is dereferenced
     * only in the copy-from-other-versions path.
     */
    @Inject PurgeManager _purgeManager;
    private final DynamicContent _dynamicContent;
    private final FileUtils _fileUtils;
    private final DatabaseUtils _databaseUtils;
    private final StreamFactory _streamFactory;
    private final DynamicContentManifestXmlReader _dynamicContentManifestXmlReader;

    public ManifestXmlParseOperation(DynamicContent dynamicContent, FileUtils fileUtils,
                                     DatabaseUtils databaseUtils, StreamFactory streamFactory, DynamicContentManifestXmlReader dynamicContentManifestXmlReader) {
        super(true);
        _isCancelable = true;
        _dynamicContent = dynamicContent;
        _fileUtils = fileUtils;
        _databaseUtils = databaseUtils;
        _streamFactory = streamFactory;
        _dynamicContentManifestXmlReader = dynamicContentManifestXmlReader;
    }
    
    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_dynamicContent));
        // With a manifest already present the whole method does nothing, so running it again
        // neither reparses nor copies files a second time.
        if (_dynamicContent.getManifest() == null) {
            final String basePath = _dynamicContent.getRoot().getAbsolutePath();
            DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest parse for %s %s at path %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);
            // The path is the content root plus the separator plus the fixed name, e.g. root
            // /data/c1 gives /data/c1/manifest.xml.
            final File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");

            final InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);
            DynamicContentManifestDescriptor manifest = _dynamicContentManifestXmlReader.readManifestXml(isManifestXml);
            if (!_dynamicContent.isInstalled()){
                // try copying from other versions on download case only.
                final Collection<Resource> resources = manifest.resources.values();
                final List<DynamicContent> otherDynamicContents = _databaseUtils.getOtherVersionDynamicContent(_dynamicContent);
                if (!otherDynamicContents.isEmpty()) {
                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Found %d other versions of the dynamicContent to copy files from: %s", otherDynamicContents.size(), _dynamicContent.getId());
                    // Time to round up files from similar purgeables.
                    boolean wasFileCopied = false;
                    // This depends only on this content, so it is computed once outside the loop
                    // and passed as the destination trim count; e.g. an href of 12 characters
                    // gives 11.
                    final int hrefDestinationFrontTrim = _dynamicContent.getManifestHref().length() - 1;
                    for (final DynamicContent otherDynamicContent : otherDynamicContents) {
                        // Purging of the source version stays blocked while its files are read and
                        // copied; the finally block releases it whether copying succeeds or
                        // throws.
                        _purgeManager.registerPurgeBlocker(otherDynamicContent, this, false);
                        try {
                            // Only versions whose MANIFEST_XML part is downloaded serve as
                            // sources; others are skipped, though they are still registered and
                            // unregistered.
                            if (otherDynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML)) {
                                DpsLog.v(DpsLogCategory.CONTENT_PROCESSING, "Other dynamicContent version %s has something downloaded. Checking for files to copy to new version. %s", otherDynamicContent.getLocalStorageId(), _dynamicContent.getLocalStorageId());
                                DynamicContentManifestDescriptor priorDescriptor = otherDynamicContent.getManifest();
                                // If the other version has no descriptor in memory, it is read
                                // from the manifest.xml file under that version's root.
                                if (priorDescriptor == null) {
                                    final String otherBasePath = otherDynamicContent.getRoot().getAbsolutePath();
                                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest xml parse of old other version dynamicContent \"%s\" at path \"%s\"", otherDynamicContent.getId(), otherBasePath);
                                    final File manifestJsonFile = _fileUtils.createFile(otherBasePath + File.separatorChar + "manifest.xml");
                                    InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);

                                    priorDescriptor = _dynamicContentManifestXmlReader.readManifestXml(isManifestJson);
                                }
                                // Index the prior resources by md5 so matching files can be found.
                                final HashMap<String, Resource> priorResourceMap = new HashMap<>();
                                for (final Resource priorResource : priorDescriptor.resources.values()) {
                                    // If two resources share an md5, the later one overwrites the
                                    // earlier one, so each hash maps to one source resource.
                                    priorResourceMap.put(priorResource.md5, priorResource);
                                }

                                final int hrefSourceFrontTrim = otherDynamicContent.getManifestHref().length() - 1;
                                // The |= accumulates across versions: the flag ends true if any
                                // single version copied at least one file.
                                wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(otherDynamicContent, priorResourceMap, hrefSourceFrontTrim, _dynamicContent, resources, hrefDestinationFrontTrim);
                            }
                        }
                        catch (final Exception e) {
                            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to copy files from dynamicContent \"%s\"", otherDynamicContent.getId());
                        }
                        finally {
                            _purgeManager.unregisterPurgeBlocker(otherDynamicContent, this, false, false);
                        }
                    }

                    // The size is recomputed only when files were copied, since otherwise the
                    // content's files on disk are unchanged by this loop.
                    if (wasFileCopied) {
                        _purgeManager.updatePurgeableSize(_dynamicContent);
                    }
                }
                else {
                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Couldn't find any other versions of the dynamicContent to copy files from: %s", _dynamicContent.getId());
                }
            }

            // For HTML-index manifests every resource is treated as shared; e.g. three entries in
            // resources give a sharedResources array of length 3.
            if (manifest.isHtmlIndexType()) {
                final Collection<Resource> resources = manifest.resources.values();
                manifest.sharedResources = resources.toArray(new Resource[resources.size()]);
            }

            // The manifest is stored only after all copying is done, passing the operation's _key
            // and the operation itself with it.
            _dynamicContent.setManifest(_key, this, manifest);
            DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed manifest parse for %s %s at path %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_dynamicContent));
        }
    }

    @Override
    public String getThreadDescription() {
        // The thread is labelled with the content id.
        return _dynamicContent.getId();
    }
}
