package com.adobe.symposium2017.utils;

/**
 * Something that can tell whether a {@link ModificationKey} is allowed to modify it.
 */
public interface KeyValidator {
    /**
     * @return true if the key may modify this object
     */
    boolean validateKey(ModificationKey key);
}
