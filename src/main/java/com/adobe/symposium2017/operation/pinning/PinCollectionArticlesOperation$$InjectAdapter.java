/*
 * Dagger-generated members injector for PinCollectionArticlesOperation. attach looks up bindings
 * for the purge manager, the exception helper, the pin helper and the members binding of
 * Operation, and getDependencies reports all four as members-injection dependencies. injectMembers
 * fills the operation's package-visible fields, then hands the same object to the Operation
 * binding. attach must run before injectMembers, because the binding fields start out null.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.collectionview.pinning.PinUtils;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** This code is generated automatically by Dagger. Modifications will be lost. */
public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation> implements MembersInjector<PinCollectionArticlesOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<PinUtils> _pinUtils;
  private Binding<Operation> supertype;

  public PinCollectionArticlesOperation$$InjectAdapter() {
    // No provide key is given and the binding is not a singleton, so it only injects members into
    // an instance built elsewhere by its constructor.
    super(null, "members/com.adobe.symposium2017.operation.pinning.PinCollectionArticlesOperation", false, PinCollectionArticlesOperation.class);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.adobe.symposium2017.utils.ExceptionUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    // The members/ key asks for Operation's own field injection rather than an Operation instance,
    // so fields inherited from Operation are filled as well.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
  }

  /** {@inheritDoc} */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  /** {@inheritDoc} */
  @Override public void injectMembers(PinCollectionArticlesOperation object) {
    object._purgeManager = _purgeManager.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._pinUtils = _pinUtils.get();
    // Delegating last fills the fields declared on Operation after this subclass's own fields.
    supertype.injectMembers(object);
  }

}
