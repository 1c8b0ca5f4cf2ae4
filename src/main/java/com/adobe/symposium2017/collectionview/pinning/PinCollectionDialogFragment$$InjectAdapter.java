/*
 * Supplies PinCollectionDialogFragment instances to the dependency graph. attach resolves bindings
 * for the pin manager, the background executor and the database helper, and injectMembers copies
 * their values into the fragment's fields. get builds the fragment with its public constructor
 * before calling injectMembers. attach must have run first, or the binding fields are still null.
 */
package com.adobe.symposium2017.collectionview.pinning;

import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates PinCollectionDialogFragment instances and
 * injects their members.
 */
public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {
  private Binding<PinManager> _pinManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DatabaseUtils> _databaseUtils;

  public PinCollectionDialogFragment$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get returns a new fragment.
    super("com.adobe.symposium2017.collectionview.pinning.PinCollectionDialogFragment", "members/com.adobe.symposium2017.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified type name, with the fragment class named
    // as the type that requires it.
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.adobe.symposium2017.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical 
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member-injection dependencies are listed; getBindings stays empty because construction
    // takes no arguments.
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PinCollectionDialogFragment get() {
    // The fragment's constructor already injects itself from the application graph, so
    // injectMembers below assigns the three fields a second time, using the values the bindings
    // yield now.
    PinCollectionDialogFragment result = new PinCollectionDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PinCollectionDialogFragment object) {
    object._pinManager = _pinManager.get();
    object._executor = _executor.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
