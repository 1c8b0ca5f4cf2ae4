/*
 * Looks up and writes stored model entities through their ORMLite DAOs, holding each model class's
 * static DATABASE_LOCK around that class's query. Filtered collections are recognised by an id
 * prefix, and their data rows are found with a LIKE on that prefix plus the owning collection's
 * self href. Read failures are logged rather than thrown: single lookups give null, and list
 * lookups give whatever was gathered before the failure. Collection elements are written in one
 * DAO batch, while content elements are written one by one.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.FilteredCollectionData;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Database queries that span model classes: other stored versions of an entity, lookups by id or
 * name, and batched writes.
 */
@Singleton
public class DatabaseUtils {

    /**
     * Marks filtered-collection ids. The ids of their data rows are this prefix, then the
     * collection's self href, then "::::", then the rest of the row's key.
     */
    private static final String FILTERED_PREFIX = "FilteredCollection::::";

    @Inject
    public DatabaseUtils() {
    }

    /**
     * A collection by store id; a filtered collection id gives the filtered collection.
     */
    public Collection getCollection(String collectionId) {
        // A prefixed id is sent to the generic entity lookup instead of the Collection table, so a
        // caller can pass either kind of id.
        if (collectionId != null && collectionId.startsWith(FILTERED_PREFIX)) {
            return getFilteredCollection(collectionId);
        }
        try {
            synchronized (Collection.DATABASE_LOCK) {
                return Collection.getDao().queryForId(collectionId);
            }
        } catch (SQLException e) {
            // A SQLException is logged and returns null, the same result as an id with no row, so
            // callers cannot tell a missing row from a failed read.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection %s", collectionId);
            return null;
        }
    }

    public FilteredCollection getFilteredCollection(String filteredCollectionId) {
        try {
            // The entity is looked up by id and the type name "FilteredCollection". The cast
            // relies on that lookup returning that type, and no DATABASE_LOCK is taken here.
            return (FilteredCollection) Entity.queryForId(filteredCollectionId, "FilteredCollection");
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load FilteredCollection %s", filteredCollectionId);
            return null;
        }
    }

    /**
     * The most recently published stored collection with the entity name, or null.
     */
    public Collection getLatestCollectionByName(String name) {
        try {
            synchronized (Collection.DATABASE_LOCK) {
                // ORMLite's orderBy with false sorts descending, so queryForFirst returns the row
                // with the newest "published" value. For example, of two rows named "home"
                // published in March and in May, the May row is returned.
                return Collection.getDao().queryBuilder().orderBy("published", false).where().eq("name", name).queryForFirst();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection named %s", name);
            return null;
        }
    }

    /**
     * Every stored filtered collection of the entity except the one with excludeId (may be null).
     */
    public List<FilteredCollection> getOtherVersionFilteredCollections(String entityId, String excludeId) {
        List<FilteredCollection> result = new ArrayList<>();
        try {
            List<Collection> collections;
            synchronized (Collection.DATABASE_LOCK) {
                // Every stored Collection row sharing the entity id counts as one version of that
                // entity.
                collections = Collection.getDao().queryForEq("entityId", entityId);
            }
            for (Collection collection : collections) {
                List<FilteredCollectionData> datas;
                // Read before the database lock: a refresh holds the collection's write lock while it
                // takes that lock to make its filtered data.
                final String selfHref = collection.getSelfHref();
                synchronized (FilteredCollectionData.DATABASE_LOCK) {
                    // For a self href "/c/7", the pattern is "FilteredCollection::::/c/7::::%",
                    // which matches every filtered data row of that collection version.
                    datas = FilteredCollectionData.getDao().queryBuilder().where()
                            .like("id", FILTERED_PREFIX + selfHref + "::::%").query();
                }
                for (FilteredCollectionData data : datas) {
                    // A null excludeId never equals a collection id, so with null no row is
                    // skipped.
                    if (!data.getCollectionId().equals(excludeId)) {
                        // A null result is dropped rather than added to the list.
                        FilteredCollection filtered = collection.getOrCreateFilteredCollection(data);
                        if (filtered != null) {
                            result.add(filtered);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // If a later collection fails, the filtered collections already added are still
            // returned.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load other versions of %s", entityId);
        }
        return result;
    }

    public List<DynamicContent> getOtherVersionDynamicContent(DynamicContent dynamicContent) {
        List<DynamicContent> result = new ArrayList<>();
        try {
            // Only articles and dynamic banners are searched. Any other type, including null,
            // falls through and gives an empty list.
            if (dynamicContent instanceof Article) {
                synchronized (Article.DATABASE_LOCK) {
                    result.addAll(otherVersions(Article.getDao(), dynamicContent));
                }
            } else if (dynamicContent instanceof DynamicBanner) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    result.addAll(otherVersions(DynamicBanner.getDao(), dynamicContent));
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load other versions of %s", dynamicContent);
        }
        return result;
    }

    public List<SharedResource> getOtherVersionSharedResources(SharedResource sharedResource) {
        try {
            synchronized (SharedResource.DATABASE_LOCK) {
                return otherVersions(SharedResource.getDao(), sharedResource);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load other versions of %s", sharedResource);
            return new ArrayList<>();
        }
    }

    /**
     * The result is the rows with the same entityId but a different id. For example, for id "a2"
     * with entityId "urn:p:article:x", the stored rows "a1" and "a3" of that entity are returned.
     */
    private static <T extends Entity<?>> List<T> otherVersions(Dao<T, String> dao, Entity<?> entity) throws SQLException {
        // Without an entity id nothing can match, so no query is run.
        if (entity.getEntityId() == null) {
            return new ArrayList<>();
        }
        return dao.queryBuilder().where().eq("entityId", entity.getEntityId()).and().ne("id", entity.getId()).query();
    }

    /**
     * Writes the elements in one transaction.
     */
    public void persistCollectionElementsInBatch(final List<CollectionElement> elements) {
        try {
            synchronized (CollectionElement.DATABASE_LOCK) {
                // The persist calls run inside ORMLite's callBatchTasks while CollectionElement's
                // lock is held, so other code that takes that lock waits until the whole list is
                // written.
                CollectionElement.getDao().callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (CollectionElement element : elements) {
                            element.persist();
                        }
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            // Every exception from the batch is caught here, so callers get no signal beyond the
            // log.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %d collection elements", elements.size());
        }
    }

    /**
     * Writes each content element; failures are logged per element.
     */
    public void persistContentElementsInBatch(List<ContentElement> elements) {
        // Each element is tried on its own, so one failing element is logged and does not stop the
        // rest. No lock or batch is used here.
        for (ContentElement element : elements) {
            try {
                element.persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", element);
            }
        }
    }
}
