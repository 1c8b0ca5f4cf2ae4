/*
 * Adds what content downloaded as a folder of files needs: hrefs, a local and a temporary folder,
 * a bit set of download stages and the parsed manifests held in memory. setDownloaded is the path
 * for progress. It checks the modification key and changes _downloadFlags under the write lock. It
 * then dispatches one list holding the flag change and any change to the derived isInstalled and
 * isParsed values, found by snapshotting them before and comparing after. updateWith chains
 * through ContentElement the same way. Every persisted mutator here requires a valid
 * ModificationKey. Manifest-json parses are shared through _refreshLock.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.enums.AccessState;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.vo.DynamicContentDescriptor;
import com.adobe.symposium2017.model.vo.DynamicContentManifestDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.download.ManifestJsonParseOperation;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.utils.ModificationKey;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Content that is downloaded as a folder of files (articles and dynamic banners): the manifest
 * href, the local folders, the download state bits, the parsed manifests and the shared
 * resources it uses. The parsed manifests live in memory only and are parsed again from the local
 * files after a restart.
 */
public class DynamicContent<T extends DynamicContent<T>> extends ContentElement<T> implements Purgeable {

    /**
     * Download stages, one bit each. NOTHING, DOWNLOAD_INITIATED and PURGE_IN_PROGRESS replace all
     * bits; the others are added.
     */
    public enum DownloadPart {
        /**
         * Masks are NOTHING 0, DOWNLOAD_INITIATED 1, MANIFEST_XML 2, PRE_DOWNLOADED_ASSETS 4,
         * ARTICLE_AND_OVERLAYS_XML 8, SHARED_RESOURCE_OBJECTS 16 and PURGE_IN_PROGRESS 32.
         */
        NOTHING(0), DOWNLOAD_INITIATED(1), MANIFEST_XML(1 << 1), PRE_DOWNLOADED_ASSETS(1 << 2),
        ARTICLE_AND_OVERLAYS_XML(1 << 3), SHARED_RESOURCE_OBJECTS(1 << 4), PURGE_IN_PROGRESS(1 << 5);

        public final int mask;

        DownloadPart(int mask) {
            this.mask = mask;
        }
    }

    /**
     * 2|4|8 = 14. Shared resource objects are not part of it, so isInstalled ignores that bit.
     */
    private static final int INSTALLED_MASK = DownloadPart.MANIFEST_XML.mask | DownloadPart.PRE_DOWNLOADED_ASSETS.mask
            | DownloadPart.ARTICLE_AND_OVERLAYS_XML.mask;

    @DatabaseField(columnName = "manifestHref") protected String _manifestHref;
    @DatabaseField(columnName = "contentHref") protected String _contentHref;
    @DatabaseField(columnName = "accessState") protected AccessState _accessState;
    @DatabaseField(columnName = "isTrusted") protected boolean _isTrusted;
    @DatabaseField(columnName = "localStorageId") protected String _localStorageId;
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE) protected File _root;
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE) protected File _tempRoot;
    /**
     * Starts at 0, where isDownloaded(NOTHING) is true.
     */
    @DatabaseField(columnName = "downloadFlags") protected int _downloadFlags = DownloadPart.NOTHING.mask;
    @DatabaseField(columnName = "lastAccessedTime") protected long _lastAccessedTime;

    /**
     * Not a database field, so it is false again after the element is reloaded; the same holds for
     * both manifests below.
     */
    protected volatile boolean _isParsed = false;
    protected final List<DynamicContentSharedResource> _sharedResources = new ArrayList<>();
    /**
     * Becomes true once setSharedResources runs, even when the list it was given is empty.
     */
    protected final AtomicBoolean _haveLoadedSharedResources = new AtomicBoolean(false);
    private volatile DynamicContentManifestDescriptor _manifest;
    private volatile ManifestJsonDescriptor _manifestJson;
    /**
     * Atomic so that getAndResetNamedAnchor reads and clears in one step.
     */
    private final AtomicReference<String> _namedAnchor = new AtomicReference<>(null);

    protected DynamicContent() {
    }

    protected DynamicContent(DynamicContentDescriptor desc) {
        super(desc);
        // A null flag in the descriptor is stored as not trusted.
        _isTrusted = desc.isTrustedContent != null && desc.isTrustedContent;
        if (desc.links != null && desc.links.containsKey("contentUrl")) {
            _contentHref = desc.links.get("contentUrl").href;
        }
        // A fresh random id on each construction, used below to name the local and temporary
        // folders.
        _localStorageId = UUID.randomUUID().toString();
        // Sets the flags to 14|16 = 30, so isInstalled is true straight away.
        if (desc.isSideloaded) {
            // Side-loaded or dev-server content is read where it is: nothing to download.
            _downloadFlags = INSTALLED_MASK | DownloadPart.SHARED_RESOURCE_OBJECTS.mask;
        }
        if (desc.root != null) {
            // sideloaded content already sits in its folder
            _root = desc.root;
            // Sideloaded content uses the same folder as both root and temporary root.
            _tempRoot = desc.root;
        } else {
            _root = new File(MainApplication.getAppContext().getExternalFilesDir(null), _localStorageId);
            File cache = MainApplication.getAppContext().getExternalCacheDir();
            // Falls back to internal cache storage when no external cache directory is available.
            if (cache == null) {
                DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
                cache = MainApplication.getAppContext().getCacheDir();
            }
            _tempRoot = new File(cache, _localStorageId);
        }
    }

    @Override
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Same chaining as in ContentElement: the parent's list is extended here and dispatched
        // once at the end.
        List<PropertyChange<T>> changes = super.updateWith(key, caller, desc, true);
        if (desc instanceof DynamicContentDescriptor) {
            DynamicContentDescriptor dcd = (DynamicContentDescriptor) desc;
            _writeLock.lock();
            try {
                if (dcd.links != null && dcd.links.containsKey("contentUrl")) {
                    String href = dcd.links.get("contentUrl").href;
                    // A missing or unchanged href records nothing and keeps the current value.
                    if (href != null && !href.equals(_contentHref)) {
                        changes.add(new PropertyChange<>((T) this, "contentHref", _contentHref, href, caller));
                        _contentHref = href;
                    }
                }
                // A null flag means not given; otherwise it is unboxed and compared with the
                // field.
                if (dcd.isTrustedContent != null && dcd.isTrustedContent != _isTrusted) {
                    changes.add(new PropertyChange<>((T) this, "isTrusted", _isTrusted, dcd.isTrustedContent, caller));
                    _isTrusted = dcd.isTrustedContent;
                }
                if (!changes.isEmpty()) {
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }
        if (!suppressChangeSignal && !changes.isEmpty() && _changedSignal != null) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    /**
     * The values that are derived from other fields, in a fixed order; pair with
     * {@link #getCalculatedChanges(Queue, Object)} after an update.
     */
    protected Queue<Object> getCalculatedPropertyValues() {
        // The order must match the names array in getCalculatedChanges: isInstalled first, then
        // isParsed.
        Queue<Object> values = new LinkedList<>();
        values.add(isInstalled());
        values.add(isParsed());
        return values;
    }

    protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> previousValues, Object source) {
        List<PropertyChange<T>> changes = new ArrayList<>();
        Queue<Object> current = getCalculatedPropertyValues();
        // Polls both queues in the same order. For example, before [false,false] and now
        // [true,false] give a single isInstalled false→true change.
        for (String name : new String[]{"isInstalled", "isParsed"}) {
            Object before = previousValues.poll();
            Object now = current.poll();
            // The values come from boolean getters, so they are never null here; a null would
            // simply be skipped.
            if (before != null && !before.equals(now)) {
                changes.add(new PropertyChange<>((T) this, name, before, now, source));
            }
        }
        return changes;
    }

    // Download state

    /**
     * True when every given part is set; NOTHING matches only when no bit is set.
     */
    public boolean isDownloaded(DownloadPart... parts) {
        // An empty call has no meaning and is rejected rather than answered true.
        if (parts.length == 0) {
            throw new IllegalArgumentException("Must specify at least one part");
        }
        _readLock.lock();
        try {
            for (DownloadPart part : parts) {
                // With flags 6, MANIFEST_XML gives true (6&2), adding ARTICLE_AND_OVERLAYS_XML
                // gives false (6&8 = 0), and NOTHING gives false because 6 ≠ 0.
                if (part == DownloadPart.NOTHING ? _downloadFlags != 0 : (_downloadFlags & part.mask) == 0) {
                    return false;
                }
            }
            return true;
        } finally {
            _readLock.unlock();
        }
    }

    public void setDownloaded(ModificationKey key, Object source, DownloadPart... parts) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        // The derived values are captured before the write so getCalculatedChanges can compare
        // against them afterwards.
        Queue<Object> calculated = getCalculatedPropertyValues();
        int before;
        _writeLock.lock();
        try {
            before = _downloadFlags;
            for (DownloadPart part : parts) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case PURGE_IN_PROGRESS:
                        // Replaces every bit. For example, flags 14 followed by DOWNLOAD_INITIATED
                        // become 1, so isInstalled turns false.
                        _downloadFlags = part.mask;
                        // A purge in progress keeps the parsed state and manifest. NOTHING and
                        // DOWNLOAD_INITIATED drop both.
                        if (part != DownloadPart.PURGE_IN_PROGRESS) {
                            _isParsed = false;
                            _manifest = null;
                        }
                        // A manifest xml download starts in parallel with the manifest json's
                        // download and parse, so only a finished purge forgets the parsed json.
                        if (part == DownloadPart.NOTHING) {
                            _manifestJson = null;
                        }
                        break;
                    default:
                        // Adding a stage during a purge first drops the purge bit. For example,
                        // flags 32 followed by MANIFEST_XML become 0, then 2.
                        if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) != 0) {
                            _downloadFlags = DownloadPart.NOTHING.mask;
                        }
                        _downloadFlags |= part.mask;
                        break;
                }
            }
            // Only a real change in the bits marks the element as differing from its stored row.
            if (before != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        if (before != _downloadFlags && _changedSignal != null) {
            List<PropertyChange<T>> changes = getCalculatedChanges(calculated, source);
            // Reports the old and new masks as ints, after any derived changes.
            changes.add(new PropertyChange<>((T) this, "downloadFlags", before, _downloadFlags, source));
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * The manifest, the index and overlays XML and the resources are on disk.
     */
    public boolean isInstalled() {
        _readLock.lock();
        try {
            // All three bits must be set. For example, 14 or 30 give true, while 6 gives false.
            return (_downloadFlags & INSTALLED_MASK) == INSTALLED_MASK;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Parsed in this process, or HTML content whose files are all there (it needs no parse).
     */
    public boolean isParsed() {
        // A local copy of the volatile field, so the null check and the type check use the same
        // manifest.
        DynamicContentManifestDescriptor manifest = _manifest;
        // An HTML-index manifest with the ARTICLE_AND_OVERLAYS_XML bit counts as parsed even
        // though _isParsed was never set.
        return _isParsed || (manifest != null && manifest.isHtmlIndexType()
                && isDownloaded(DownloadPart.ARTICLE_AND_OVERLAYS_XML));
    }

    // Manifests

    public DynamicContentManifestDescriptor getManifest() {
        return _manifest;
    }

    public void setManifest(ModificationKey key, Object source, DynamicContentManifestDescriptor manifest) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        DynamicContentManifestDescriptor old = _manifest;
        _manifest = manifest;
        // Compares references, so setting the same object again sends no signal.
        if (old != manifest && _changedSignal != null) {
            _changedSignal.dispatch(PropertyChange.createList((T) this, "manifest", old, manifest, source));
        }
    }

    public ManifestJsonDescriptor getManifestJson() {
        return _manifestJson;
    }

    /**
     * Needs no key and sends no signal; the value is held in memory only.
     */
    public void setManifestJson(ManifestJsonDescriptor manifestJson) {
        _manifestJson = manifestJson;
    }

    /**
     * Returns the running manifest.json parse of this content or a new, not yet started one.
     */
    public ManifestJsonParseOperation getOrCreateManifestJsonParseOperation(CollectionElement collectionElement) {
        synchronized (_refreshLock) {
            // Returns a parse that is already registered, so callers share it.
            for (Operation<?> op : getCurrentOperations().values()) {
                if (op instanceof ManifestJsonParseOperation) {
                    return (ManifestJsonParseOperation) op;
                }
            }
            // The new operation is not started here; the caller must start it.
            return _operationFactory.createManifestJsonParseOperation(collectionElement, this);
        }
    }

    // Shared resources

    public List<DynamicContentSharedResource> getSharedResources() {
        _readLock.lock();
        try {
            // Returns the held list itself, so the lock covers only this read. setSharedResources
            // later clears and refills this same list object.
            return _sharedResources;
        } finally {
            _readLock.unlock();
        }
    }

    public void setSharedResources(ModificationKey key, List<DynamicContentSharedResource> sharedResources) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        // Set before the list is refilled.
        _haveLoadedSharedResources.set(true);
        _writeLock.lock();
        try {
            // Clearing and refilling keeps the same final list object that getSharedResources
            // hands out.
            _sharedResources.clear();
            _sharedResources.addAll(sharedResources);
        } finally {
            _writeLock.unlock();
        }
    }

    // Purgeable

    @Override
    public File getRoot() {
        return _root;
    }

    public File getTempRoot() {
        return _tempRoot;
    }

    @Override
    public String getLocalStorageId() {
        return _localStorageId;
    }

    @Override
    public long getLastAccessedTime() {
        return _lastAccessedTime;
    }

    @Override
    public void setLastAccessedTime(ModificationKey key, long lastAccessedTime) {
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        // Only a different time marks the element as needing to be saved.
        if (_lastAccessedTime != lastAccessedTime) {
            _lastAccessedTime = lastAccessedTime;
            _persisted.set(false);
        }
    }

    // Getters

    public String getManifestHref() {
        return _manifestHref;
    }

    public String getContentHref() {
        return _contentHref;
    }

    public AccessState getAccessState() {
        return _accessState;
    }

    /**
     * Trusted content may use the extensibility plug-ins.
     */
    public boolean isTrusted() {
        return _isTrusted;
    }

    public void setNamedAnchor(String anchor) {
        _namedAnchor.set(anchor);
    }

    /**
     * Returns the anchor to open the content at (set when navigating to "content#anchor") once.
     */
    public String getAndResetNamedAnchor() {
        // Only the first caller after setNamedAnchor receives the anchor; later calls get null
        // until it is set again.
        return _namedAnchor.getAndSet(null);
    }
}
