/*
 * Empty singleton that Dagger can build through its injectable constructor.
 */
package com.adobe.symposium2017.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils {
    @Inject
    public PersistenceUtils() {
    }
}
