/*
 * Persisted publication entity built from a PublicationDescriptor, or loaded through the ORMLite
 * DAO with the no-arg constructor. The descriptor constructor copies title, flags and link hrefs
 * and keeps the top-level content descriptor. postConstruct, which uses the injected
 * _entityFactory, then turns that descriptor into a persisted collection element and registers the
 * object in the model cache. updateWith compares a newer descriptor field by field under the write
 * lock, applies differences and returns them as PropertyChange entries. Getters read under the
 * read lock, and getTopLevelContent also reloads the element the first time after a database load.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.ContentDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.model.vo.PublicationDescriptor;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.PrimitiveUtils;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Model object for a publication.
 * <p/>
 * Gets are protected by the read lock and updates are protected by the write lock.
 */

@DatabaseTable
public class Publication extends Entity<Publication> { //NOSONAR

    /**
     * Filled by Publication$$StaticInjection; getDao dereferences it, so static injection has to
     * happen before the first DAO request.
     */
    @Inject static PersistenceManager _persistenceManager;
    static Dao<Publication, String> _dao = null;

    /**
     * Creates the DAO on the first call and reuses it after; if createDao throws, _dao stays null
     * and the next call tries again.
     */
    public static Dao<Publication, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Publication.class, "Publication");
        }
        return _dao;
    }

    /**
     * A single monitor shared by every Publication instance, handed out through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Override
    protected Dao<Publication, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    @Inject EntityFactory _entityFactory;
    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * Used by Publication$$InjectAdapter.get(); leaves _hasLoadedTopLevelContent false, so the
     * first getTopLevelContent call replaces the stored element with a fresh database read.
     */
    Publication() {
        super();
    }

    public Publication( PublicationDescriptor desc ) {
        super(desc);
        _title = desc.title;
        _isSocialSharingEnabled = PrimitiveUtils.safeAssign(desc.socialSharingEnabled);

        // The element built in postConstruct is complete in memory, so marking it loaded stops
        // getTopLevelContent from querying the database for it.
        _hasLoadedTopLevelContent.set(true);

        // Each href is copied only when its key is present; missing keys leave the field null.
        if ( desc.links != null ) {
            Map<String, LinkDescriptor> links = desc.links;
            if ( links.containsKey("getEntity") ) {
                _getEntityHref = links.get("getEntity").href;
            }
            if ( links.containsKey("logo") ) {
                _logoHref = desc.links.get("logo").href;
            }
            if ( links.containsKey("search") ) {
                _searchHref = desc.links.get("search").href;
            }
            if ( links.containsKey("registerDeviceForPushNotifications") ) {
                _pushEndpointHref = desc.links.get("registerDeviceForPushNotifications").href;
            }
            if ( links.containsKey("getArticleProductIds") ) {
                _getArticleProductIdsHref = links.get("getArticleProductIds").href;
            }
        }
        // Runs after the links are read, though it reads the search link straight from the
        // descriptor rather than from _searchHref.
        _isSearchEnabled = getIsSearchEnabledFromDesc(desc);

        // Kept until postConstruct converts it into a collection element; shell descriptors may
        // lack top-level content, so only non-shell ones log an error.
        _topLevelContentDescriptor = getTopLevelContentDescriptor(desc);
        if ( _topLevelContentDescriptor == null ) {
            if ( !desc.isShell ) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }
        } else {
            // Records this publication's id on the descriptor before postConstruct passes it to
            // the entity factory.
            _topLevelContentDescriptor.publicationId = getId();
        }

    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // Registers this instance in the DAO's object cache under its id; a failure is logged and
        // construction continues.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(Publication.class, getId(), this);
        } catch ( SQLException e ) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Publication to the ModelObjectCache");
        }

        if ( _topLevelContentDescriptor != null ) {
            Collection collection = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) _topLevelContentDescriptor);
            _topLevelContent = _entityFactory.createCollectionElement(null, collection, -1, 0, null, null);

            // The collection is persisted before the element that wraps it; a SQLException is only
            // logged, so _topLevelContent stays set in memory even if it was not stored.
            try {
                collection.persist();
                _topLevelContent.persist();
            } catch ( SQLException e ) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
            }

        }
    }

    @Override
    public String getType() {
        return "Publication";
    }

    @Override
    public List<PropertyChange<Publication>> updateWith( ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal ) {
        // Any other descriptor type is rejected before the lock is taken.
        if ( !(desc instanceof PublicationDescriptor) ) {
            throw new IllegalArgumentException("You must provide an PublicationDescriptor to update a Publication");
        }

        PublicationDescriptor publicationDescriptor = (PublicationDescriptor) desc;
        _writeLock.lock();
        // The superclass update runs with its signal suppressed and returns the list that the
        // checks below append to, so base and publication changes come back together.
        List<PropertyChange<Publication>> changes = super.updateWith(key, caller, desc, true);
        try {

            // A null value in the descriptor means keep the current one; only a non-null,
            // different value is recorded and applied.
            if ( publicationDescriptor.title != null ) {
                if ( !publicationDescriptor.title.equals(_title) ) {
                    changes.add(new PropertyChange<Publication>(this, "title", _title, publicationDescriptor.title, caller));
                    _title = publicationDescriptor.title;
                }
            }

            if ( publicationDescriptor.socialSharingEnabled != null ) {
                if ( !publicationDescriptor.socialSharingEnabled.equals(_isSocialSharingEnabled) ) {
                    changes.add(new PropertyChange<Publication>(this, "isSocialSharingEnabled", _isSocialSharingEnabled, PrimitiveUtils.safeAssign(publicationDescriptor.socialSharingEnabled), caller));
                    _isSocialSharingEnabled = PrimitiveUtils.safeAssign(publicationDescriptor.socialSharingEnabled);
                }
            }

            if ( publicationDescriptor.links != null ) {
                Map<String, LinkDescriptor> links = publicationDescriptor.links;
                if ( links.containsKey("getEntity") ) {
                    String getEntityHref = publicationDescriptor.links.get("getEntity").href;
                    if ( !getEntityHref.equals(_getEntityHref) ) {
                        changes.add(new PropertyChange<Publication>(this, "getEntityHref", _getEntityHref, getEntityHref, caller));
                        _getEntityHref = getEntityHref;
                    }
                    // The search, push and product-id links are examined only inside the getEntity
                    // branch, so they change only when the descriptor also carries a getEntity
                    // link.
                    if ( links.containsKey("search") ) {
                        String searchHref = publicationDescriptor.links.get("search").href;
                        if ( !searchHref.equals(_searchHref) ) {
                            changes.add(new PropertyChange<Publication>(this, "searchHref", _searchHref, searchHref, caller));
                            _searchHref = searchHref;
                        }
                    }
                    if ( links.containsKey("registerDeviceForPushNotifications") ) {
                        String pushHref = publicationDescriptor.links.get("registerDeviceForPushNotifications").href;
                        if ( !pushHref.equals(_pushEndpointHref) ) {
                            changes.add(new PropertyChange<Publication>(this, "pushEndpointHref", _pushEndpointHref, pushHref, caller));
                            _pushEndpointHref = pushHref;
                        }
                    }

                    if ( links.containsKey("getArticleProductIds") ) {
                        String getArticleProductIdsHref = publicationDescriptor.links.get("getArticleProductIds").href;
                        if ( !getArticleProductIdsHref.equals(_getArticleProductIdsHref) ) {
                            changes.add(new PropertyChange<Publication>(this, "getArticleProductIdsHref", _getArticleProductIdsHref, getArticleProductIdsHref, caller));
                            _getArticleProductIdsHref = getArticleProductIdsHref;
                        }
                    }
                }
            }


            // Recomputed on every update, so a descriptor without a search link or with its flags
            // off turns search off, unlike the href fields above.
            boolean isSearchEnabled = getIsSearchEnabledFromDesc(publicationDescriptor);
            if ( isSearchEnabled != _isSearchEnabled ) {
                changes.add(new PropertyChange<Publication>(this, "isSearchEnabled", _isSearchEnabled, isSearchEnabled, caller));
                _isSearchEnabled = isSearchEnabled;
            }


            ContentDescriptor cd = getTopLevelContentDescriptor(publicationDescriptor);
            if ( cd == null ) {
                DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
            }

            // The content is replaced only when the descriptor yields one and there is no current
            // element or its entity id differs; for example, current id A with descriptor id B
            // creates a new collection and element, while A with A changes nothing.
            // getTopLevelContent may first reload the element from the database.
            if ( cd != null && (getTopLevelContent() == null || !cd.entityId.equals(getTopLevelContent().getContentElement().getEntityId())) ) {
                CollectionElement oldTopLevel = getTopLevelContent();

                Collection collection = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) cd);
                _topLevelContent = _entityFactory.createCollectionElement(null, collection, 0, 0, null, null);

                try {
                    collection.persist();
                    _topLevelContent.persist();
                } catch ( SQLException e ) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
                }
                changes.add(new PropertyChange<Publication>(this, "topLevelContent", oldTopLevel, _topLevelContent, caller));
            }

            // A missing logo link keeps the current logo href instead of clearing it.
            String newLogoHref = getLogoHrefFromDesc((PublicationDescriptor) desc);

            if ( newLogoHref != null && !newLogoHref.equals(_logoHref) ) {
                changes.add(new PropertyChange<Publication>(this, "logo", _logoHref, newLogoHref, caller));
                _logoHref = newLogoHref;
            }

            // Any recorded change, including ones from the superclass update, clears _persisted;
            // an update with no differences leaves it as it was.
            if ( !changes.isEmpty() ) {
                _persisted.set(false);
            }

        } finally {
            _writeLock.unlock();
        }

        return changes;
    }

    /**
     * Needs all three of the general flag, the flag for the current build mode and a search link;
     * for example, searchEnabled and searchPreflightEnabled true but searchProductionEnabled false
     * gives true in preflight and false otherwise.
     */
    private boolean getIsSearchEnabledFromDesc( PublicationDescriptor desc ) {
        boolean isSearchEnabled;
        String searchHref = getSeachHrefFromDesc(desc);
        if ( MainApplication.isPreflight() ) {
            isSearchEnabled = PrimitiveUtils.safeAssign(desc.searchEnabled) && PrimitiveUtils.safeAssign(desc.searchPreflightEnabled) && searchHref != null;
        } else {
            isSearchEnabled = PrimitiveUtils.safeAssign(desc.searchEnabled) && PrimitiveUtils.safeAssign(desc.searchProductionEnabled) && searchHref != null;
        }
        return isSearchEnabled;
    }

    private String getSeachHrefFromDesc( PublicationDescriptor desc ) {
        // Null when there is no links map or no search entry.
        return (desc.links != null && desc.links.containsKey("search")) ? desc.links.get("search").href : null;
    }

    private String getPushEndpointHrefFromDesc( PublicationDescriptor desc ) {
        return (desc.links != null && desc.links.containsKey("registerDeviceForPushNotifications")) ? desc.links.get("registerDeviceForPushNotifications").href : null;
    }

    @Override
    public EntityDescriptor jsonToDescriptor( InputStream json ) throws EntityDeliveryServiceParserException {
        // Delegates to the injected parser, so injection must have run before this is called.
        return _entityParser.parsePublication(json);
    }

    // Model Fields
    @DatabaseField(columnName = "title") private String _title;
    @DatabaseField(columnName = "isSearchEnabled") private boolean _isSearchEnabled;
    @DatabaseField(columnName = "isSocialSharingEnabled") private boolean _isSocialSharingEnabled;
    /**
     * As an ORMLite foreign field, only the element's id is read back with the row, which is why
     * getTopLevelContent re-queries it by id.
     */
    @DatabaseField(columnName = "topLevelContent", foreign = true) private CollectionElement _topLevelContent;
    @DatabaseField(columnName = "logo") private String _logoHref;
    @DatabaseField(columnName = "getEntityHref") private String _getEntityHref = null;
    @DatabaseField(columnName = "searchHref") private String _searchHref = null;
    @DatabaseField(columnName = "pushEndpointHref") private String _pushEndpointHref;
    @DatabaseField(columnName = "getArticleProductIdsHref") private String _getArticleProductIdsHref;

    /**
     * Not a database column: false after the no-arg constructor and true after the descriptor
     * constructor.
     */
    private AtomicBoolean _hasLoadedTopLevelContent = new AtomicBoolean(false);


    // Getters
    public String getGetEntityHref() {
        // Each getter below returns one field under the read lock, so it never sees a value while
        // updateWith holds the write lock.
        _readLock.lock();
        try {
            return _getEntityHref;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSearchEnabled() {
        _readLock.lock();
        try {
            return _isSearchEnabled;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isSocialSharingEnabled() {
        _readLock.lock();
        try {
            return _isSocialSharingEnabled;
        } finally {
            _readLock.unlock();
        }
    }

    public CollectionElement getTopLevelContent() {
        // Locking on the flag makes a second caller wait for the first reload; a failed attempt
        // clears the flag so a later call tries again. The reload runs outside the read lock.
        synchronized ( _hasLoadedTopLevelContent ) {
            // getAndSet marks the element loaded before the query runs, so only one caller
            // performs the reload.
            if ( !_hasLoadedTopLevelContent.getAndSet(true) ) {
                // With no element there is nothing to reload, and the flag stays true.
                if ( _topLevelContent != null ) {
                    try {
                        // queryForId returns null when no row matches, which leaves
                        // _topLevelContent null.
                        _topLevelContent = CollectionElement.getDao().queryForId(_topLevelContent.getId());
                    } catch ( SQLException e ) {
                        _hasLoadedTopLevelContent.set(false);
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ContentElement from Database");
                    }
                }
            }
        }
        _readLock.lock();
        try {
            return _topLevelContent;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Not a database column, so it is null for instances loaded through the DAO; isSimilar then
     * compares a null selfHref.
     */
    private ContentDescriptor _topLevelContentDescriptor = null;

    public String getLogoHref() {
        _readLock.lock();
        try {
            return _logoHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSearchHref() {
        _readLock.lock();
        try {
            return _searchHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getPushEndpointHref() {
        _readLock.lock();
        try {
            return _pushEndpointHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getGetArticleProductIdsHref() {
        _readLock.lock();
        try {
            return _getArticleProductIdsHref;
        } finally {
            _readLock.unlock();
        }
    }


    @Override
    public boolean isSimilar( EntityDescriptor desc ) {
        // When the superclass check fails, the descriptor is cast without a type check and
        // compared on logo, top-level content selfHref, search flag, search href and push href;
        // title, social sharing and the other hrefs are not compared.
        if ( super.isSimilar(desc) ) {
            return true;
        }
        PublicationDescriptor pubDesc = (PublicationDescriptor) desc;
        CollectionDescriptor topLevelContentDescriptor = getTopLevelContentDescriptor(pubDesc);
        return Objects.equal(getLogoHref(), getLogoHrefFromDesc(pubDesc)) &&
                Objects.equal(_topLevelContentDescriptor == null ? null : _topLevelContentDescriptor.selfHref,
                        topLevelContentDescriptor == null ? null : topLevelContentDescriptor.selfHref) &&
                Objects.equal(isSearchEnabled(), getIsSearchEnabledFromDesc(pubDesc)) &&
                Objects.equal(getSearchHref(), getSeachHrefFromDesc(pubDesc)) &&
                Objects.equal(getPushEndpointHref(), getPushEndpointHrefFromDesc(pubDesc));

    }

    //
    // Static Helpers
    //

    public static CollectionDescriptor getTopLevelContentDescriptor( PublicationDescriptor desc ) {
        // prefer the embedded top level content, then fall back to the browse page links
        CollectionDescriptor tlcDesc = null;
        // Embedded content is checked before link keys, and within each group general, then tablet
        // only on tablets, then phone; for example, a phone seeing both tablet and phone entries
        // takes the phone one. Null is returned when no key matches.
        if ( desc.topLevelContent.containsKey("topLevelContent") ) {
            tlcDesc = desc.topLevelContent.get("topLevelContent");
        } else if ( MainApplication.isTablet() && desc.topLevelContent.containsKey("topLevelTabletContent") ) {
            tlcDesc = desc.topLevelContent.get("topLevelTabletContent");
        } else if ( desc.topLevelContent.containsKey("topLevelPhoneContent") ) {
            tlcDesc = desc.topLevelContent.get("topLevelPhoneContent");
        } else if ( desc.links.containsKey("topLevelContentBrowsePage") ) {
            tlcDesc = linkToCollectionDesc(desc.links.get("topLevelContentBrowsePage"));
        } else if ( MainApplication.isTablet() && desc.links.containsKey("topLevelTabletContentBrowsePage") ) {
            tlcDesc = linkToCollectionDesc(desc.links.get("topLevelTabletContentBrowsePage"));
        } else if ( desc.links.containsKey("topLevelPhoneContentBrowsePage") ) {
            tlcDesc = linkToCollectionDesc(desc.links.get("topLevelPhoneContentBrowsePage"));
        }
        return tlcDesc;
    }

    private static CollectionDescriptor linkToCollectionDesc( LinkDescriptor tlcLink ) {
        // Builds a shell descriptor with self and latestVersion pointing to one shared link with
        // the browse page href, and takes the entity id and name from the link's extra data.
        CollectionDescriptor cDesc = new CollectionDescriptor();
        cDesc.selfHref = tlcLink.href;
        cDesc.entityId = (String) tlcLink.otherData.get("entityId");
        cDesc.name = (String) tlcLink.otherData.get("entityName");
        Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
        LinkDescriptor linkDesc = new LinkDescriptor();
        linkDesc.name = "self";
        linkDesc.href = tlcLink.href;
        links.put("self", linkDesc);
        links.put("latestVersion", linkDesc);
        cDesc.links = links;
        cDesc.isShell = true;
        return cDesc;
    }

    /**
     * Null when there is no links map or no logo entry, which updateWith and isSimilar both treat
     * as no logo.
     */
    private String getLogoHrefFromDesc( PublicationDescriptor desc ) {
        String href;
        if ( desc.links != null && desc.links.containsKey("logo") ) {
            LinkDescriptor logoLink = desc.links.get("logo");
            href = logoLink.href;
        } else {
            href = null;
        }
        return href;
    }

}
