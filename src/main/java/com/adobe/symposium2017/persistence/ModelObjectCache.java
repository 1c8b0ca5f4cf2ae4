package com.adobe.symposium2017.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The Class ModelObjectCache.
 */
@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject
    ObjectGraph applicationGraph;

    /**
     * Instantiates a new model object cache.
     */
    @Inject
    public ModelObjectCache() {
        // true makes the cache hold weak references, so entries can disappear once nothing else
        // refers to them.
        super(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.j256.ormlite.dao.ReferenceObjectCache#put(java.lang.Class, java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        T obj = get(clazz, id);
        // Identity check: storing the instance already cached does nothing, so injection and
        // postConstruct run once per cached instance.
        if (obj != data) {
            super.put(clazz, id, data);
            if (data instanceof Persistent && ((Persistent) data).shouldPostConstruct()) {
                // Inject before postConstruct so postConstruct can use injected fields.
                applicationGraph.inject(data);
                ((Persistent) data).postConstruct();
            }
        }
    }

    /**
     * Puts the object into the cache without injecting or post-constructing it.
     * 
     * @param <T> the generic type
     * @param <ID> the generic type
     * @param clazz the clazz
     * @param id the id
     * @param data the data
     */
    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        T obj = get(clazz, id);
        if (obj != data) {
            super.put(clazz, id, data);
        }
    }
}
