package com.adobe.symposium2017.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PersistenceManager>} implementation which satisfies
 * Dagger's required API contracts.
 */
public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  /**
   * Both bindings stay null until attach() runs, so get() and injectMembers() are only valid after
   * the linker has attached this adapter.
   */
  private Binding<ModelObjectCache> _modelObjectCache;
  private Binding<ApplicationOpenHelper> _helper;

  public PersistenceManager$$InjectAdapter() {
    super("com.adobe.symposium2017.persistence.PersistenceManager", "members/com.adobe.symposium2017.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>)linker.requestBinding("com.adobe.symposium2017.persistence.ModelObjectCache", PersistenceManager.class, getClass().getClassLoader());
    _helper = (Binding<ApplicationOpenHelper>)linker.requestBinding("com.adobe.symposium2017.persistence.ApplicationOpenHelper", PersistenceManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather the complete list of dagger dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies. PersistenceManager's constructor takes no
    // arguments, so getBindings receives nothing.
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }

  /**
   * Returns the fully injected object instance.
   */
  @Override
  public PersistenceManager get() {
    // The instance is built with the empty constructor and then has its fields set. Its fields are
    // null between these two steps.
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, 
   * satisfying the contract for {@code Provider<>}.
   */
  @Override
  public void injectMembers(PersistenceManager object) {
    // The fields are written directly, so they must not be private in PersistenceManager.
    object._modelObjectCache = _modelObjectCache.get();
    object._helper = _helper.get();
  }

}
