/*
 * Holds the metadata columns shared by every content element and keeps them in step with server
 * descriptors. The descriptor constructor fills the fields once. updateWith merges later
 * descriptors: it records each real difference as a PropertyChange, clears the persisted flag, and
 * dispatches the combined list once. Each subclass level calls its parent with the signal
 * suppressed, so only the outermost call dispatches. Entitlement checks ask the injected service
 * using getProductIds(). Refresh operations are looked up or created under _refreshLock, so
 * concurrent callers share one running operation.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.Entitlement;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.ContentDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.RefreshEntitlementsOperation;
import com.adobe.symposium2017.operation.RefreshOffersOperation;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.utils.ModificationKey;
import com.google.common.base.Objects;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * An entity that can sit in a collection: article, collection, banner or dynamic banner. Holds the
 * shared metadata (titles, abstracts, author, product ids, thumbnail) and the entitlement checks.
 */
public class ContentElement<T extends ContentElement<T>> extends Entity<T> {

    /**
     * Dereferenced directly by isEntitled and hasEntitlement, so injection must have happened
     * before either is called.
     */
    @Inject EntitlementService _contentEntitlementService;

    @DatabaseField(columnName = "title") protected String _title;
    @DatabaseField(columnName = "shortTitle") protected String _shortTitle;
    @DatabaseField(columnName = "abstract") protected String _abstract;
    @DatabaseField(columnName = "shortAbstract") protected String _shortAbstract;
    /**
     * ArrayList rather than List because the SERIALIZABLE data type stores the whole object in one
     * column and needs a serializable concrete type.
     */
    @DatabaseField(columnName = "keywords", dataType = DataType.SERIALIZABLE) protected ArrayList<String> _keywords;
    @DatabaseField(columnName = "productIds", dataType = DataType.SERIALIZABLE) protected ArrayList<String> _productIds;
    @DatabaseField(columnName = "department") protected String _department;
    @DatabaseField(columnName = "category") protected String _category;
    @DatabaseField(columnName = "author") protected String _author;
    @DatabaseField(columnName = "authorUrl") protected String _authorUrl;
    @DatabaseField(columnName = "isAd") protected boolean _isAd;
    @DatabaseField(columnName = "adType") protected String _adType;
    @DatabaseField(columnName = "adCategory") protected String _adCategory;
    @DatabaseField(columnName = "advertiser") protected String _advertiser;
    @DatabaseField(columnName = "importance") protected String _importance;
    @DatabaseField(columnName = "socialShareUrl") protected String _socialShareUrl;
    @DatabaseField(columnName = "availabilityDate") protected Date _availabilityDate;
    @DatabaseField(columnName = "thumbnailHref", dataType = DataType.SERIALIZABLE) protected DynamicSizedImageHref _thumbnailHref;

    /**
     * Used when the ORM loads a row; the fields are then filled from the columns above.
     */
    protected ContentElement() {
    }

    protected ContentElement(ContentDescriptor desc) {
        super(desc);
        _title = desc.title;
        _shortTitle = desc.shortTitle;
        _abstract = desc.longAbstract;
        _shortAbstract = desc.shortAbstract;
        _keywords = desc.keywords;
        // Copied so that later edits to the descriptor's list do not reach this element.
        _productIds = desc.productIds == null ? null : new ArrayList<>(desc.productIds);
        _department = desc.department;
        _category = desc.category;
        _author = desc.author;
        _authorUrl = desc.authorUrl;
        // A null isAd in the descriptor means not given and is stored as false.
        _isAd = desc.isAd != null && desc.isAd;
        _adType = desc.adType;
        _adCategory = desc.adCategory;
        _advertiser = desc.advertiser;
        _importance = desc.importance;
        _socialShareUrl = desc.socialShareUrl;
        _availabilityDate = desc.availabilityDate;
        // With no "thumbnail" link the href stays null and getDynamicThumbnailHref returns null.
        if (desc.links != null && desc.links.containsKey("thumbnail")) {
            _thumbnailHref = new DynamicSizedImageHref(desc.links.get("thumbnail"));
        }
    }

    /**
     * Loads a content element by store id and type name.
     */
    public static Entity<?> queryById(String id, String type) throws SQLException {
        // Any SQLException from the store reaches the caller unchanged.
        return Entity.queryForId(id, type);
    }

    @Override
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Passing true keeps the parent from dispatching its own list, so its changes and the ones
        // below go out together in a single dispatch.
        List<PropertyChange<T>> changes = super.updateWith(key, caller, desc, true);
        if (desc instanceof ContentDescriptor) {
            ContentDescriptor cd = (ContentDescriptor) desc;
            // Held while the fields are reassigned, so the changes list and the fields stay
            // consistent with each other.
            _writeLock.lock();
            try {
                // changed() keeps the old value when the descriptor's value is null, so a partial
                // descriptor never clears a field. For example, title "A" with cd.title null stays
                // "A" and records nothing; cd.title "B" records A→B.
                _title = changed(changes, "title", _title, cd.title, caller);
                _shortTitle = changed(changes, "shortTitle", _shortTitle, cd.shortTitle, caller);
                _abstract = changed(changes, "abstract", _abstract, cd.longAbstract, caller);
                _shortAbstract = changed(changes, "shortAbstract", _shortAbstract, cd.shortAbstract, caller);
                _department = changed(changes, "department", _department, cd.department, caller);
                _category = changed(changes, "category", _category, cd.category, caller);
                _author = changed(changes, "author", _author, cd.author, caller);
                _authorUrl = changed(changes, "authorUrl", _authorUrl, cd.authorUrl, caller);
                _adType = changed(changes, "adType", _adType, cd.adType, caller);
                _adCategory = changed(changes, "adCategory", _adCategory, cd.adCategory, caller);
                _advertiser = changed(changes, "advertiser", _advertiser, cd.advertiser, caller);
                _importance = changed(changes, "importance", _importance, cd.importance, caller);
                _socialShareUrl = changed(changes, "socialShareUrl", _socialShareUrl, cd.socialShareUrl, caller);
                _availabilityDate = changed(changes, "availabilityDate", _availabilityDate, cd.availabilityDate, caller);
                _keywords = changed(changes, "keywords", _keywords, cd.keywords, caller);
                // A null list means not given. A non-null list is copied, then compared by
                // content, so the same ids in the same order record nothing.
                if (cd.productIds != null) {
                    _productIds = changed(changes, "productIds", _productIds, new ArrayList<>(cd.productIds), caller);
                }
                // Handled apart from changed() because the field is a primitive. A null Boolean
                // means not given, and a non-null one is unboxed for the comparison.
                if (cd.isAd != null && cd.isAd != _isAd) {
                    changes.add(new PropertyChange<>((T) this, "isAd", _isAd, cd.isAd, caller));
                    _isAd = cd.isAd;
                }
                if (cd.links != null && cd.links.containsKey("thumbnail")) {
                    _thumbnailHref = changed(changes, "thumbnail", _thumbnailHref, new DynamicSizedImageHref(cd.links.get("thumbnail")), caller);
                }
                // A collection filled in place learns its restricted collections here, so that a
                // copy of it not yet filtered by content visibility is refreshed before it shows.
                if (this instanceof Collection && cd instanceof CollectionDescriptor
                        && ((CollectionDescriptor) cd).restrictedCollectionMap != null) {
                    ((Collection) this)._restrictedContentMetadataMap = ((CollectionDescriptor) cd).restrictedCollectionMap;
                }
                // Any recorded change, from this level or the parent, marks the element as
                // differing from its stored row.
                if (!changes.isEmpty()) {
                    _persisted.set(false);
                }
            } finally {
                _writeLock.unlock();
            }
        }
        // Runs after the lock is released, so listeners may read this element. A caller passing
        // true gets the list back and dispatches it itself.
        if (!suppressChangeSignal && !changes.isEmpty() && _changedSignal != null) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    /**
     * Records a change when the new value is given and differs; returns the value to keep.
     */
    private <V> V changed(List<PropertyChange<T>> changes, String name, V oldValue, V newValue, Object caller) {
        // A null new value counts as not given. Objects.equal also treats two nulls as equal.
        if (newValue == null || Objects.equal(oldValue, newValue)) {
            return oldValue;
        }
        // The cast is unchecked but holds through the recursive bound, since T is the element's
        // own type.
        changes.add(new PropertyChange<>((T) this, name, oldValue, newValue, caller));
        return newValue;
    }

    // Entitlements

    public boolean isEntitled() {
        // Counts only unexpired entitlements.
        return isEntitled(false);
    }

    /**
     * @param acceptExpiredEntitlements also count an expired entitlement (used while offline)
     */
    public boolean isEntitled(boolean acceptExpiredEntitlements) {
        // True only for a cached positive answer; a cached refusal or no answer at all gives
        // false.
        Entitlement entitlement = _contentEntitlementService.getExistingEntitlement(getProductIds(), acceptExpiredEntitlements);
        return entitlement != null && entitlement.isEntitlement();
    }

    /**
     * True when an answer (entitlement or refusal) is cached for one of the product ids.
     */
    public boolean hasEntitlement() {
        // Passes true, so expired answers count as cached too.
        return _contentEntitlementService.getExistingEntitlement(getProductIds(), true) != null;
    }

    public RefreshEntitlementsOperation refreshEntitlements() {
        // Serializes the check-then-start so that two callers cannot both create a refresh.
        synchronized (_refreshLock) {
            // Only the current state-changing operation is inspected. If some other kind holds
            // that slot, a new refresh is still created and started.
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof RefreshEntitlementsOperation) {
                return (RefreshEntitlementsOperation) op;
            }
            RefreshEntitlementsOperation operation = _operationFactory.createRefreshEntitlementsOperation(this);
            startOperation(operation);
            return operation;
        }
    }

    public RefreshOffersOperation refreshOffers() {
        synchronized (_refreshLock) {
            // Searches every current operation, not only the state-changing one, for a refresh
            // already running.
            for (Operation<?> op : getCurrentOperations().values()) {
                if (op instanceof RefreshOffersOperation) {
                    return (RefreshOffersOperation) op;
                }
            }
            RefreshOffersOperation operation = _operationFactory.createRefreshOffersOperation(this);
            startOperation(operation);
            return operation;
        }
    }

    /**
     * The operation runs on the element's executor.
     */
    protected void startOperation(Operation<?> operation) {
        try {
            operation.start(_executor);
        } catch (Operation.DoubleStartException e) {
            // A second start is only logged; the caller still receives the operation object.
            DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
        }
    }

    // Getters

    public String getTitle() {
        return _title;
    }

    public String getShortTitle() {
        return _shortTitle;
    }

    public String getAbstract() {
        return _abstract;
    }

    public String getShortAbstract() {
        return _shortAbstract;
    }

    public List<String> getKeywords() {
        return _keywords;
    }

    /**
     * Never null: callers join and add these lists; an element without product ids has none.
     */
    public List<String> getProductIds() {
        return _productIds == null ? Collections.<String>emptyList() : _productIds;
    }

    public String getDepartment() {
        return _department;
    }

    public String getCategory() {
        return _category;
    }

    public String getAuthor() {
        return _author;
    }

    public String getAuthorUrl() {
        return _authorUrl;
    }

    public boolean isAd() {
        return _isAd;
    }

    public String getAdvertiser() {
        return _advertiser;
    }

    public String getImportance() {
        return _importance;
    }

    public String getSocialSharingUrl() {
        return _socialShareUrl;
    }

    public DynamicSizedImageHref getDynamicThumbnailHref() {
        return _thumbnailHref;
    }
}
