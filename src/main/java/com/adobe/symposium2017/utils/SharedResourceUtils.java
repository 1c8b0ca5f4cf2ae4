/*
 * Supports content that depends on shared resources. It rewrites file URIs that point into a
 * content's link-from folder so they point at the latest shared resource's link target, and it
 * builds link-from files under the app's external files directory from delivery URLs. It also
 * decides when a content's manifest or shared resources should be refreshed, gathers the shared
 * resources referenced by a collection and its directly nested collections, picks installed
 * resource versions while holding purge blockers, and compares current against latest content. The
 * injected settings service is the only state, and only createSymbolicLinkFrom uses it.
 */
package com.adobe.symposium2017.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedResourceUtils {
    /**
     * Turns manifest hrefs into delivery URLs; never reassigned after construction.
     */
    private final SettingsService _settingsService;

    @Inject
    public SharedResourceUtils(SettingsService settingsService) {
        _settingsService = settingsService;
    }

    /**
     * Validates Uri against the shared resources of the dynamic content. If a match is found, the uri path will be
     * updated to point to the SharedResource.
     * <p>
     *
     * @param dynamicContent - the content whose shared resources the uri might point to
     * @param latestSharedResourceMap - shared resources keyed by entity id
     * @param uri - The URI we are checking for shared resource location
     *
     * @return - the updated uri, if the resource uri was valid, or the same uri we started with
     */
    public Uri convertSharedResourceUri(DynamicContent dynamicContent, Map<String, SharedResource> latestSharedResourceMap, Uri uri) {
        // Only file URIs can point into a link folder, so any other scheme is returned unchanged.
        if (UriUtils.isFileUri(uri)) {
            List<DynamicContentSharedResource> contentSharedResources = dynamicContent.getSharedResources();
            // A null or empty shared resource list or map skips all matching and returns the
            // original uri.
            if ((contentSharedResources != null) && !contentSharedResources.isEmpty() && latestSharedResourceMap != null && !latestSharedResourceMap.isEmpty()) {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "convertSharedResourceUri uri=%s", uri);

                String strUri = uri.toString();
                for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
                    Uri lookupFileUri = Uri.fromFile(contentSharedResource.getSymbolicLinkFrom());
                    String entityId = contentSharedResource.getSharedResource().getEntityId();
                    SharedResource latestSharedResource = latestSharedResourceMap.get(entityId);
                    // A missing map entry is logged and skipped, so the remaining shared resources
                    // can still match.
                    if(latestSharedResource == null) {
                        DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Failed to find a shared resource matching entity id \"%s\" for dynamicContent \"%s\"", entityId, dynamicContent.getEntityId());
                        continue;
                    }
                    Uri newFileUri = Uri.fromFile(latestSharedResource.getSymbolicLinkTo());
                    if (strUri.startsWith(lookupFileUri.toString() + "/")) {

                        uri = Uri.parse(strUri.replace(lookupFileUri.toString(), newFileUri.toString()));
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Converted shared resource uri to %s", uri);
                        return uri;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Look in the extension and return map
     *
     * @param url of the file we are checking
     *
     * @return String value of the mime type
     */
    public String getMimeType(String url) {
        String type = null;
        // If the URL has no recognizable extension, the lookup below finds no type and the method
        // returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Create the symbolic link from File for the shared resource
     *
     * @param resource - Resource in the manifest.json being linked to
     * @return File - symbolic link file created, or null
     */
    public File createSymbolicLinkFrom(Resource resource) {
        File symbolicLinkFrom = null;
        Uri resourceSymbolicLinkFromUri;
        try {
            // If building the delivery URL throws an IOException, the method returns null instead
            // of a file.
            String resourceDeliveryUrl = _settingsService.createDeliveryUrl(resource.href);
            resourceSymbolicLinkFromUri = Uri.parse(resourceDeliveryUrl);
        } catch (IOException e) {
            return symbolicLinkFrom;
        }
        // The folder is named after the last path segment of the delivery URL. For example, a URL
        // ending in /shared/abc gives a file named abc in the external files directory.
        String symbolicFolderName = resourceSymbolicLinkFromUri.getLastPathSegment();
        File browserCacheParent = MainApplication.getAppContext().getExternalFilesDir(null);
        symbolicLinkFrom = new File(browserCacheParent, symbolicFolderName);
        return symbolicLinkFrom;
    }

    /**
     * Returns true when the shared resource objects were never downloaded or the manifest
     * descriptor is missing. Otherwise the answer depends on whether any shared resource wants an
     * auto-update.
     */
    public boolean shouldUpdateManifestJson(DynamicContent dynamicContent) {
        boolean wasDownloaded = dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
        ManifestJsonDescriptor descriptor = dynamicContent.getManifestJson();
        if(wasDownloaded && descriptor != null) {
            return shouldTrySharedResourceUpdate(dynamicContent);
        }
        else {
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource manifest needs updating. downloaded=%b, descriptorNull=%b, %s", wasDownloaded, descriptor == null, dynamicContent.getName());
            return true;
        }
    }

    /**
     * @return true if the dynamic content should try to get a new version of a shared resource.
     */
    public boolean shouldTrySharedResourceUpdate(DynamicContent dynamicContent) {
        boolean shouldUpdate = false;
        // Requires a non-null manifest JSON, which shouldUpdateManifestJson checks before calling.
        // The loop stops at the first resource that wants an auto-update.
        for(DynamicContentSharedResource contentSharedResource : dynamicContent.getManifestJson().sharedResourcesMap.values()) {
            if(contentSharedResource.getSharedResource().shouldTryAutoUpdate()) {
                shouldUpdate = true;
                break;
            }
        }
        return shouldUpdate;
    }

    /**
     * Get all the SharedResource entities that are used by a Collection.
     *
     * @param collection The Collection to search.
     * @return A list of the shared resources that are linked to in collection. Resources that are not linked will not be included.
     */
    public Set<UnversionedReference<SharedResource>> getSharedResourcesInCollection(Collection collection) {
        return getSharedResourcesInCollection(collection, true);
    }

    /**
     * The HashSet removes duplicates, so a resource used by several elements appears once under
     * the reference's equality. Recursion goes only one level deep because the nested call passes
     * false.
     */
    private Set<UnversionedReference<SharedResource>> getSharedResourcesInCollection(Collection collection, boolean getNestedCollectionResources) {
        Set<UnversionedReference<SharedResource>> result = new HashSet<>();
        List<ISignalingPagedChunk> chunkList = collection.getChunks().getChunks();
        for(ISignalingPagedChunk chunk : chunkList) {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            for(CollectionElement collectionElement : collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();
                // && binds tighter than ||. At the top level every DynamicContent element
                // contributes; inside a nested collection only DynamicBanner elements do.
                if(!getNestedCollectionResources && contentElement instanceof DynamicBanner || getNestedCollectionResources && contentElement instanceof DynamicContent) {
                    DynamicContent dynamicContent = (DynamicContent)contentElement;
                    List<DynamicContentSharedResource> contentSharedResources = dynamicContent.getSharedResources();
                    if(contentSharedResources != null) {
                        for(DynamicContentSharedResource contentSharedResource : contentSharedResources) {
                            result.add(contentSharedResource.getSharedResource());
                        }
                    }
                }
                // Nested collections are searched only from the top level, so collections two
                // levels down are not visited.
                if(getNestedCollectionResources && contentElement instanceof Collection) {
                    Set<UnversionedReference<SharedResource>> sharedResources = getSharedResourcesInCollection((Collection) contentElement, false);
                    for(UnversionedReference<SharedResource> sharedResource : sharedResources) {
                        result.add(sharedResource);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns either the full list of installed resources with a purge blocker held on each, or
     * null with every blocker it registered released. An empty manifest map yields an empty,
     * non-null list.
     */
    public List<SharedResource> getInstalledSharedResources(ManifestJsonDescriptor manifestJson, Object purgeBlocker, boolean shouldTrySharedResourceUpdate, PurgeManager purgeManager) {
        boolean allInstalled = true;
        List<SharedResource> newSharedResources = new ArrayList<>();
        if(manifestJson != null) {
            for(DynamicContentSharedResource contentSharedResource : manifestJson.sharedResourcesMap.values()) {
                UnversionedReference<SharedResource> sharedResourceRef = contentSharedResource.getSharedResource();
                // When updates are being attempted, a single resource that wants an auto-update
                // aborts the whole lookup before any blocker is registered for it.
                if(shouldTrySharedResourceUpdate && sharedResourceRef.shouldTryAutoUpdate()) {
                    allInstalled = false;
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource should try updating. Returning null list of shared resources.");
                    break;
                } else {
                    SharedResource sharedResource = sharedResourceRef.getLatest();

                    // Only when updates are not being attempted does an uninstalled latest version
                    // fall back to an installed current version.
                    if(!shouldTrySharedResourceUpdate && !sharedResource.isInstalled() && sharedResourceRef.getCurrent().isInstalled()) {
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Latest shared resource version is not installed. Using current version instead");
                        sharedResource = sharedResourceRef.getCurrent();
                    }

                    // The blocker is registered and the resource added before the install check,
                    // so the unregister loop below also releases the one that fails.
                    purgeManager.registerPurgeBlocker(sharedResource, purgeBlocker, false);
                    newSharedResources.add(sharedResource);

                    if(!sharedResource.isInstalled()) {
                        allInstalled = false;
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource is not installed. Returning null list of shared resources.");
                        break;
                    }
                }
            }
        }
        else {
            allInstalled = false;
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Manifest json is null. Returning null list of shared resources.");
        }

        // Any failure, including a null manifest, returns null only after all blockers registered
        // in this call are released.
        if(!allInstalled) {
            for(SharedResource sharedResourceToUnregister : newSharedResources) {
                purgeManager.unregisterPurgeBlocker(sharedResourceToUnregister, purgeBlocker, false, false);
            }

            return null;
        }

        return newSharedResources;
    }

    public boolean isUpToDate(DynamicContent latestContent, List<SharedResource> latestSharedResources, DynamicContent currentContent, List<SharedResource> currentSharedResources) {
        // Contents are compared by reference identity, not equals, so two separate but equal
        // objects count as out of date.
        if(currentContent != latestContent) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because current and latest version do not match.");
            return false;
        }

        // A size mismatch is the cheap first check. The loop below only checks that each latest
        // resource, compared with equals, appears in the current list.
        if(currentSharedResources.size() != latestSharedResources.size()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because the current shared resource size is %d and the latest size is %d.", currentSharedResources.size(), latestSharedResources.size());
            return false;
        }

        for(SharedResource sharedResource : latestSharedResources) {
            if(!currentSharedResources.contains(sharedResource)) {
                DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Content is not up to date because the current shared resource list does not contain the latest version of \"%s\"", sharedResource.getEntityId());
                return false;
            }
        }

        return true;
    }
}
