/*
 * Injects the dependencies of a RefreshOffersOperation at run time. attach asks the linker for the
 * EntitlementService binding and for the members binding of Operation. getDependencies reports
 * both bindings as members-injection dependencies. injectMembers fills the subclass field and then
 * hands the same object to the superclass injector. attach must run before getDependencies or
 * injectMembers, because both binding fields stay null until it does.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from a {@link com.adobe.symposium2017.operation.RefreshOffersOperation}'s dependencies to its members.
 */
public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation>
    implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    // The null provide key and false singleton flag register this only as a members injector. It
    // cannot build instances, since RefreshOffersOperation's constructor needs a ContentElement.
    super(null, "members/com.adobe.symposium2017.operation.RefreshOffersOperation", false, RefreshOffersOperation.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    // The members/ prefix on the key asks for an injector of Operation's own fields, not for a
    // provider of new Operation objects.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally gather dependencies for this injector. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /** Injects {@link com.adobe.symposium2017.operation.RefreshOffersOperation}'s {@code @Inject} members. */
  @Override
  public void injectMembers(RefreshOffersOperation object) {
    object._entitlementService = _entitlementService.get();
    // The subclass field is assigned first, then the superclass injector fills the fields
    // Operation declares on the same object.
    supertype.injectMembers(object);
  }

}
