/*
 * Fills the injected fields of an existing PurchaseOperation but cannot construct one, since its
 * provide key is null and it implements only MembersInjector. The linker calls attach first to
 * resolve the two service bindings and the Operation members binding. getDependencies reports all
 * three as member-injection dependencies. injectMembers then sets the services and passes the
 * object on so inherited fields are injected too.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.purchasing.PurchasingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** This is generated code. **/
public final class PurchaseOperation$$InjectAdapter extends Binding<PurchaseOperation>
    implements MembersInjector<PurchaseOperation> {
  private Binding<PurchasingService> _purchasingService;
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> operationBinding;

  public PurchaseOperation$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.operation.PurchaseOperation", false, PurchaseOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.adobe.symposium2017.purchasing.PurchasingService", PurchaseOperation.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", PurchaseOperation.class, getClass().getClassLoader());
    // The members key injects Operation's own fields instead of providing an Operation, and the
    // false flag lets Operation have no injectable members.
    operationBinding = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", PurchaseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(operationBinding);
  }

  @Override
  public void injectMembers(PurchaseOperation object) {
    // attach must have run first; until then these binding fields are null and injection throws.
    object._purchasingService = _purchasingService.get();
    object._entitlementService = _entitlementService.get();
    operationBinding.injectMembers(object);
  }
}
