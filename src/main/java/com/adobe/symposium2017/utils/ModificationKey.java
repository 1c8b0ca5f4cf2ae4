package com.adobe.symposium2017.utils;

/**
 * An opaque token: the owner of a model object hands a fresh one to its current state-changing
 * operation, and setters accept only that instance (compared by identity).
 */
public final class ModificationKey {
}
