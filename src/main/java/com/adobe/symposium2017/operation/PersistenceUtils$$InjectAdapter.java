/*
 * Lets Dagger construct PersistenceUtils: the binding is keyed by the class name and by its
 * members key, marked as a singleton, and builds instances through the empty constructor.
 */
package com.adobe.symposium2017.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/** This is generated code. **/
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils>
    implements Provider<PersistenceUtils> {
  public PersistenceUtils$$InjectAdapter() {
    super("com.adobe.symposium2017.operation.PersistenceUtils", "members/com.adobe.symposium2017.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  @Override
  public PersistenceUtils get() {
    PersistenceUtils result = new PersistenceUtils();
    return result;
  }
}
