package com.adobe.symposium2017.model;

import com.adobe.symposium2017.operation.OperationOwner;
import com.adobe.symposium2017.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;

/**
 * Implemented by objects that have local storage, tracked by a last-access time and a storage id.
 */
public interface Purgeable extends OperationOwner {


    /**
     * Saves the object's current state. Failures surface as SQLException.
     */
    void persist() throws SQLException;

    /**
     * Get the path to a file representing this object in the local storage.
     *
     * @return a File
     */
    File getRoot();

    /**
     * Get the lastAccessedTime for this entity
     *
     * @return the lastAccessedTime of this entity
     */
    long getLastAccessedTime();

    /**
     * Sets the lastAccessedTime value of this entity
     *
     * @param key The ModificationKey of the Operation
     * @param currentTime The time to set as the lastAccessedtime
     */
    void setLastAccessedTime(ModificationKey key, long currentTime);

    /**
     * Returns the string used to identify this entity in the local storage
     *
     * @return A String identifying this object
     */
    String getLocalStorageId();


    /**
     * @return the id of the model object
     */
    String getId();

}
