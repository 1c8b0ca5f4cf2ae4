/*
 * Models one article entity: it is built from an ArticleDescriptor, and later descriptors are
 * merged into its fields under the inherited write lock. Every changed property becomes a
 * PropertyChange, and the whole list is sent through the changed signal in one dispatch unless the
 * caller suppresses it. The constructor and updateWith both use applyParse, which copies the
 * in-memory layout results only from a descriptor flagged as parsed. All instances share one
 * lazily created DAO with DATABASE_LOCK as the monitor for database work, and each instance puts
 * itself in that DAO's object cache in postConstruct.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.LayoutType;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.enums.AccessState;
import com.adobe.symposium2017.model.joins.ArticleSharedResource;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.download.RefreshProductIdsOperation;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

/**
 * An article: HTML (index type text/html) or tiles of PDF/raster pages with overlays. The links
 * {@code articleFolio} (manifest.xml), {@code contentUrl} (content root, manifest.json) and
 * {@code productIds} come from the delivery service; the tiles and layout come from parsing the
 * downloaded article XML and are kept in memory.
 */
@DatabaseTable
public class Article extends DynamicContent<Article> {

    /**
     * Injected statically; getDao dereferences it, so it must be set before the first getDao call
     * or a NullPointerException follows.
     */
    @Inject static PersistenceManager _persistenceManager;
    /**
     * Null until the first getDao call, then reused by every instance.
     */
    static Dao<Article, String> _dao = null;
    /**
     * Monitor for database work on articles; handed to the base class through getDatabaseLock and
     * held around queries elsewhere.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject HttpUtils _httpUtils;
    @Inject EntitlementService _entitlementService;

    /**
     * Creates the DAO for the Article table on the first call and returns the same one afterwards.
     */
    public static Dao<Article, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Article.class, "Article");
        }
        return _dao;
    }

    /**
     * Stored column; a null flag in the descriptor becomes false here at construction.
     */
    @DatabaseField(columnName = "hideFromBrowsePage") private boolean _hideFromBrowsePage;
    /**
     * May stay null when the descriptor has no productIds link; getProductIdsHref then builds a
     * URL from the name.
     */
    @DatabaseField(columnName = "productIdsHref") private String _productIdsHref;
    @DatabaseField(columnName = "isLegacyFolioFormat") private boolean _isLegacyFolioFormat;
    @DatabaseField(columnName = "isMigrated") private boolean _isMigrated;
    /**
     * Set only by the constructor; updateWith never changes it.
     */
    @DatabaseField(columnName = "isServedFromPhoneGap") private boolean _isServedFromPhoneGap;

    // Results of the article XML parse
    private volatile List<Tile> _tiles;
    /**
     * These fields carry no DatabaseField, so they are not stored and start empty for instances
     * read from rows; volatile lets the lock-free getters see values written by applyParse on
     * another thread.
     */
    private volatile Dimension _dimensions;
    private volatile LayoutType _layoutPolicy;
    private volatile boolean _isFitToScreen;
    private volatile boolean _isSmoothscrolling;
    private volatile String _articleText;

    /**
     * No-argument constructor for ORMLite, which creates instances this way when reading rows.
     */
    Article() {
    }

    public Article(ArticleDescriptor desc) {
        super(desc);
        _accessState = AccessState.parse(desc.accessState);
        // Each nullable Boolean collapses to a primitive: null or FALSE gives false, TRUE gives
        // true.
        _hideFromBrowsePage = desc.hideFromBrowsePage != null && desc.hideFromBrowsePage;
        _isLegacyFolioFormat = desc.isLegacyFolioFormat != null && desc.isLegacyFolioFormat;
        _isMigrated = desc.isMigrated != null && desc.isMigrated;
        _isServedFromPhoneGap = desc.isServedFromPhoneGap != null && desc.isServedFromPhoneGap;
        // An href is taken only for a link key that is present; without links both hrefs keep what
        // they had.
        if (desc.links != null) {
            if (desc.links.containsKey("articleFolio")) {
                _manifestHref = desc.links.get("articleFolio").href;
            }
            if (desc.links.containsKey("productIds")) {
                _productIdsHref = desc.links.get("productIds").href;
            }
        }
        // Runs last, so a parsed descriptor with a non-null isMigrated overrides the value set
        // just above.
        applyParse(desc);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The cast requires the DAO's object cache to be a ModelObjectCache, else
        // ClassCastException; a SQLException from getDao is only logged and the instance stays out
        // of the cache.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(Article.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Article to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "Article";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseArticle(json);
    }

    /**
     * Takes the metadata of a refreshed descriptor, or the tiles of a parsed article XML.
     */
    @Override
    public List<PropertyChange<Article>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Any other descriptor type, or null, is rejected before any field is touched.
        if (!(desc instanceof ArticleDescriptor)) {
            throw new IllegalArgumentException("You must provide an ArticleDescriptor to update an Article");
        }
        ArticleDescriptor ad = (ArticleDescriptor) desc;
        // Snapshot of the calculated properties taken before any field changes, so
        // getCalculatedChanges can compare old against new at the end.
        Queue<Object> calculated = getCalculatedPropertyValues();
        // The base update is told to suppress its own signal so base and article changes go out
        // together in the single dispatch below; its returned list is extended here.
        List<PropertyChange<Article>> changes = super.updateWith(key, caller, desc, true);
        _writeLock.lock();
        try {
            // A null accessState in the descriptor means no change rather than a reset.
            if (ad.accessState != null) {
                AccessState state = AccessState.parse(ad.accessState);
                if (state != _accessState) {
                    changes.add(new PropertyChange<>(this, "accessState", _accessState, state, caller));
                    _accessState = state;
                }
            }
            // Compares the unboxed flag; only a real difference is recorded, e.g. stored false and
            // descriptor TRUE gives a change from false to true.
            if (ad.hideFromBrowsePage != null && ad.hideFromBrowsePage != _hideFromBrowsePage) {
                changes.add(new PropertyChange<>(this, "hideFromBrowsePage", _hideFromBrowsePage, ad.hideFromBrowsePage, caller));
                _hideFromBrowsePage = ad.hideFromBrowsePage;
            }
            if (ad.links != null && ad.links.containsKey("articleFolio")) {
                String href = ad.links.get("articleFolio").href;
                // A null href or the same href leaves manifestHref and the change list untouched.
                if (href != null && !href.equals(_manifestHref)) {
                    changes.add(new PropertyChange<>(this, "manifestHref", _manifestHref, href, caller));
                    _manifestHref = href;
                }
            }
            if (ad.links != null && ad.links.containsKey("productIds")) {
                // Replaced without a change entry, so listeners are not told about it.
                _productIdsHref = ad.links.get("productIds").href;
            }
            // Set only from a non-null descriptor value and, like productIdsHref, not reported as
            // a change.
            if (ad.isLegacyFolioFormat != null) {
                _isLegacyFolioFormat = ad.isLegacyFolioFormat;
            }
            // The tiles change always carries null as the old value; dimensions, layout and text
            // change with it but get no entries of their own.
            if (applyParse(ad)) {
                changes.add(new PropertyChange<>(this, "tiles", null, _tiles, caller));
            }
            changes.addAll(getCalculatedChanges(calculated, caller));
            // Any recorded change clears the persisted flag.
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        // Dispatch happens after the write lock is released, so listeners run without holding it.
        if (!suppressChangeSignal && !changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    /**
     * Copies the results of an article XML parse; returns whether the descriptor held one.
     */
    private boolean applyParse(ArticleDescriptor ad) {
        // Null or FALSE isParsed: nothing is copied and false is returned, so earlier parse
        // results stay in place.
        if (ad.isParsed == null || !ad.isParsed) {
            return false;
        }
        // References are copied as they are; missing booleans become false, and isMigrated changes
        // only for a non-null value.
        _tiles = ad.tiles;
        _dimensions = ad.dimensions;
        _layoutPolicy = ad.layoutPolicy;
        _isFitToScreen = ad.isFitToScreen != null && ad.isFitToScreen;
        _isSmoothscrolling = ad.isSmoothscrolling != null && ad.isSmoothscrolling;
        _articleText = ad.articleText;
        if (ad.isMigrated != null) {
            _isMigrated = ad.isMigrated;
        }
        _isParsed = true;
        return true;
    }

    /**
     * Marks an article whose index needs no parse (HTML) as parsed.
     */
    public void setArticleAndOverlaysXmlParsed(ModificationKey key, Object source, boolean parsed) {
        // A key that fails validateKey raises IllegalArgumentException before any state changes.
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        boolean old = _isParsed;
        _isParsed = parsed;
        // Signals only when the value flips and a changed signal exists; setting the same value
        // twice sends nothing.
        if (old != parsed && _changedSignal != null) {
            _changedSignal.dispatch(PropertyChange.createList(this, "isParsed", old, parsed, source));
        }
    }

    /**
     * Starts (or returns the running) refresh of this article's product ids.
     */
    public RefreshProductIdsOperation refreshProductIds() {
        // The check and the start happen under _refreshLock, so no other caller of this method can
        // interleave between them.
        synchronized (_refreshLock) {
            Operation op = getCurrentStateChangingOperation();
            // A running product-id refresh is returned as is; any other kind of current operation
            // is not returned and a new refresh is created.
            if (op instanceof RefreshProductIdsOperation) {
                return (RefreshProductIdsOperation) op;
            }
            RefreshProductIdsOperation operation = _operationFactory.createRefreshProductIdsOperation(this);
            startOperation(operation);
            return operation;
        }
    }

    @Override
    public List<DynamicContentSharedResource> getSharedResources() {
        // getAndSet under the flag's own monitor makes the query run once; on SQLException the
        // flag is reset so a later call queries again.
        synchronized (_haveLoadedSharedResources) {
            if (!_haveLoadedSharedResources.getAndSet(true)) {
                try {
                    synchronized (ArticleSharedResource.DATABASE_LOCK) {
                        // Loads the join rows whose dynamicContent column refers to this article
                        // and appends them to the inherited list.
                        List<ArticleSharedResource> joins = ArticleSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query();
                        _sharedResources.addAll(joins);
                    }
                } catch (SQLException e) {
                    _haveLoadedSharedResources.set(false);
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ArticleSharedResource from Database");
                }
            }
        }
        return super.getSharedResources();
    }

    /**
     * A metered article may be shown while the reader has previews left.
     */
    public boolean canPreview() {
        return _entitlementService.canPreview(this);
    }

    public String getProductIdsHref() {
        // The delivery-service link wins; with none, a URL is built from the article's name by
        // HttpUtils.
        return _productIdsHref != null ? _productIdsHref : _httpUtils.createGetArticleProductIdsHref(getName());
    }

    public boolean hideFromBrowsePage() {
        return _hideFromBrowsePage;
    }

    public boolean isLegacyFolioFormat() {
        return _isLegacyFolioFormat;
    }

    public boolean isMigrated() {
        return _isMigrated;
    }

    public boolean isServedFromPhoneGap() {
        return _isServedFromPhoneGap;
    }

    public List<Tile> getTiles() {
        return _tiles;
    }

    public Dimension getDimensions() {
        return _dimensions;
    }

    public LayoutType getLayoutPolicy() {
        return _layoutPolicy;
    }

    public boolean isFitToScreen() {
        return _isFitToScreen;
    }

    public boolean isSmoothscrolling() {
        return _isSmoothscrolling;
    }

    public String getArticleText() {
        return _articleText;
    }

    /**
     * Hooks that point the base class's database code at this class's DAO and lock.
     */
    @Override
    protected Dao<Article, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    @Override
    public String toString() {
        return "[Article " + getId() + " -- " + hashCode() + "]";
    }
}
