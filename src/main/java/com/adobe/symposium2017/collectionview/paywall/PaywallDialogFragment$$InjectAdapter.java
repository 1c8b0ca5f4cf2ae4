/*
 * Supplies fragment instances to the dependency graph. attach resolves one binding for each of the
 * four injected services. get builds a fragment with its no-argument constructor and then fills
 * its fields. injectMembers copies each binding's current value into the matching package-visible
 * field of a fragment that already exists. attach must run before get or injectMembers, because
 * until then the four binding fields are null. getDependencies reports all four as
 * member-injection dependencies so the graph can check them.
 */
package com.adobe.symposium2017.collectionview.paywall;

import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates PaywallDialogFragment instances and injects
 * their members.
 */
public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<EntitlementService> _entitlementService;
  private Binding<DatabaseUtils> _databaseUtils;

  public PaywallDialogFragment$$InjectAdapter() {
    // Registers one binding under both a provide key and a members/ key for the same class. The
    // false flag marks it as not a singleton, so every get builds a new fragment.
    super("com.adobe.symposium2017.collectionview.paywall.PaywallDialogFragment", "members/com.adobe.symposium2017.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified type names, and the fragment class is named as the type that
    // requires each one. This adapter's class loader is used to resolve the type.
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.adobe.symposium2017.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.adobe.symposium2017.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical 
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings is left untouched because constructing the fragment needs no arguments; every
    // dependency here is a field injection.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PaywallDialogFragment get() {
    PaywallDialogFragment result = new PaywallDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaywallDialogFragment object) {
    // Each get() is called at injection time, so the fragment receives whatever instance each
    // binding yields at that moment.
    object._viewFactory = _viewFactory.get();
    object._authenticationModel = _authenticationModel.get();
    object._entitlementService = _entitlementService.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
