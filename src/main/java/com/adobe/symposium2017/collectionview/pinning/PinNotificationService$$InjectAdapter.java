package com.adobe.symposium2017.collectionview.pinning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PinNotificationService>} implementation which satisfies
 * Dagger's infrastructure requirements:
 *
 * Injecting Dagger to construct instances of {@code PinNotificationService}
 */
public final class PinNotificationService$$InjectAdapter extends Binding<PinNotificationService> implements MembersInjector<PinNotificationService>, Provider<PinNotificationService> {
  /**
   * Only _pinManager is bound here; the static _pinUtils goes through
   * PinNotificationService$$StaticInjection.
   */
  private Binding<PinManager> _pinManager;

  public PinNotificationService$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so every get() builds a new service
    // instance.
    super("com.adobe.symposium2017.collectionview.pinning.PinNotificationService", "members/com.adobe.symposium2017.collectionview.pinning.PinNotificationService", false, PinNotificationService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   *according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", PinNotificationService.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather a complete list of the Bindings on which this
   * binding depends.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // _pinManager is listed among the members-injection bindings because it is a field, not a
    // constructor argument.
    injectMembersBindings.add(_pinManager);
  }

  /**
   * Creates and injects an instance of {@code PinNotificationService},
   * satisfying the contract for {@code Provider<PinNotificationService>}.
   */
  @Override
  public PinNotificationService get() {
    // The constructor also injects itself through the application graph before injectMembers
    // assigns _pinManager here.
    PinNotificationService result = new PinNotificationService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<PinNotificationService>}.
   */
  @Override
  public void injectMembers(PinNotificationService object) {
    object._pinManager = _pinManager.get();
  }

}
