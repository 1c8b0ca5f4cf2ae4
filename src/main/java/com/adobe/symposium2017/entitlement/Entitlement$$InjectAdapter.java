package com.adobe.symposium2017.entitlement;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which is used by Dagger to inject
 * values into constructors and fields annotated with {@code @com.adobe.symposium2017.entitlement.Entitlement()}.
 */
public final class Entitlement$$InjectAdapter extends Binding<Entitlement> implements Provider<Entitlement> {
  public Entitlement$$InjectAdapter() {
    // false means this is not a singleton, so get() returns a new Entitlement on each call. Static
    // fields are injected separately.
    super("com.adobe.symposium2017.entitlement.Entitlement", "members/com.adobe.symposium2017.entitlement.Entitlement", false, Entitlement.class);
  }

  
  /**
   * Create a new instance of {@code com.adobe.symposium2017.entitlement.Entitlement()} while
   * injecting all of its dependencies.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public Entitlement get() {
    Entitlement result = new Entitlement();
    return result;
  }

  
}
