/*
 * Models a banner entity whose only extra state is a tap action and a web-link URL. The
 * constructor reads both from a BannerDescriptor, and updateWith merges later descriptors under
 * the inherited write lock, sending base and banner changes as one list. All instances share one
 * lazily created DAO with DATABASE_LOCK as its monitor, and each instance puts itself in that
 * DAO's object cache after construction.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.vo.BannerDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * A static banner card: an image and an optional web link opened on tap (link {@code webLink}).
 */
@DatabaseTable
public class Banner extends ContentElement<Banner> {

    /**
     * What a tap on the banner does; parseValue is the delivery service's string.
     */
    public enum TapAction {
        NONE("none"),
        WEB_LINK("webLink");

        /**
         * Exact string the descriptor must carry; matching is case-sensitive.
         */
        public final String parseValue;

        TapAction(String parseValue) {
            this.parseValue = parseValue;
        }

        /**
         * Unknown or missing values mean no action.
         */
        public static TapAction parse(String value) {
            // Linear scan over the constants: "webLink" gives WEB_LINK, while null, "WebLink" or
            // any unknown string falls through to NONE.
            for (TapAction action : values()) {
                if (action.parseValue.equals(value)) {
                    return action;
                }
            }
            return NONE;
        }

        /**
         * Returns the service string, so the result parses back to the same constant.
         */
        @Override
        public String toString() {
            return parseValue;
        }
    }

    /**
     * Static injection; getDao dereferences it on the first call.
     */
    @Inject static PersistenceManager _persistenceManager;
    static Dao<Banner, String> _dao = null;
    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * Stored column; NONE until a descriptor says otherwise.
     */
    @DatabaseField(columnName = "tapAction") private TapAction _tapAction = TapAction.NONE;
    /**
     * Null when no webLink link has been seen.
     */
    @DatabaseField(columnName = "webLinkUrl") private String _webLinkUrl;

    /**
     * Creates the Banner table DAO on the first call and reuses it afterwards.
     */
    public static Dao<Banner, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Banner.class, "Banner");
        }
        return _dao;
    }

    /**
     * No-argument constructor for ORMLite to build instances from rows.
     */
    Banner() {
    }

    public Banner(BannerDescriptor desc) {
        super(desc);
        // An absent tapAction parses to NONE.
        _tapAction = TapAction.parse(desc.tapAction);
        if (desc.links != null && desc.links.containsKey("webLink")) {
            _webLinkUrl = desc.links.get("webLink").href;
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The cast requires a ModelObjectCache; a SQLException from getDao is logged and the
        // banner stays out of the cache.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(Banner.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Banner to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "Banner";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseBanner(json);
    }

    @Override
    public List<PropertyChange<Banner>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Other descriptor types, or null, are rejected before anything changes.
        if (!(desc instanceof BannerDescriptor)) {
            throw new IllegalArgumentException("You must provide a BannerDescriptor to update a Banner");
        }
        BannerDescriptor bd = (BannerDescriptor) desc;
        // Base update runs with its signal suppressed so one combined dispatch happens at the end.
        List<PropertyChange<Banner>> changes = super.updateWith(key, caller, desc, true);
        _writeLock.lock();
        try {
            // A null tapAction means no change; an unknown string parses to NONE, so a WEB_LINK
            // banner receiving "foo" records a change to NONE.
            if (bd.tapAction != null && TapAction.parse(bd.tapAction) != _tapAction) {
                changes.add(new PropertyChange<>(this, "tapAction", _tapAction, TapAction.parse(bd.tapAction), caller));
                _tapAction = TapAction.parse(bd.tapAction);
            }
            if (bd.links != null && bd.links.containsKey("webLink")) {
                String url = bd.links.get("webLink").href;
                // A null or unchanged URL is ignored, so an update never clears the URL.
                if (url != null && !url.equals(_webLinkUrl)) {
                    changes.add(new PropertyChange<>(this, "webLinkUrl", _webLinkUrl, url, caller));
                    _webLinkUrl = url;
                }
            }
            // Any recorded change clears the persisted flag.
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        // Dispatched after the lock is released, and only when something changed.
        if (!suppressChangeSignal && !changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    public TapAction getTapAction() {
        return _tapAction;
    }

    public String getWebLinkUrl() {
        return _webLinkUrl;
    }

    @Override
    protected Dao<Banner, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}
