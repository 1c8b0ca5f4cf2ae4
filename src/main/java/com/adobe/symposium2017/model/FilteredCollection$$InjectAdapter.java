/*
 * Injects a FilteredCollection's fields for a Dagger object graph. attach fetches the
 * DatabaseUtils binding and the Collection members binding, and getDependencies reports both to
 * the graph. injectMembers sets the field, then lets the supertype binding fill the inherited
 * members. attach must run before injectMembers, since both bindings start out null.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FilteredCollection$$InjectAdapter extends Binding<FilteredCollection> implements MembersInjector<FilteredCollection> {
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<Collection> supertype;

  public FilteredCollection$$InjectAdapter() {
    // The null provide key means this binding only fills members of an existing instance.
    super(null, "members/com.adobe.symposium2017.model.FilteredCollection", false, FilteredCollection.class);
  }

  @Override
  public void attach(Linker linker) {
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DatabaseUtils", FilteredCollection.class, getClass().getClassLoader());
    supertype = (Binding<Collection>) linker.requestBinding("members/com.adobe.symposium2017.model.Collection", FilteredCollection.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(FilteredCollection object) {
    object._databaseUtils = _databaseUtils.get();
    // This runs after the subclass field is set, so inherited Collection fields get injected too.
    supertype.injectMembers(object);
  }
}
