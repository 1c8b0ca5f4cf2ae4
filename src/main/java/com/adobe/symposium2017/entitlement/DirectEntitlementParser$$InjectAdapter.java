package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which is used by Dagger to inject
 * values into constructors and fields annotated with {@code @com.adobe.symposium2017.entitlement.DirectEntitlementParser()}.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  /**
   * Binding for the BaseXmlParser superclass members. This class has no injected members of its
   * own, so all member injection is delegated to it.
   */
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // The third argument marks the binding as a singleton, which matches @Singleton on the class.
    super("com.adobe.symposium2017.entitlement.DirectEntitlementParser", "members/com.adobe.symposium2017.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  
  /**
   * Used internally by Dagger to obtain the set of bindings required by this
   * {@code BaseBinding}.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public void attach(Linker linker) {
    // The members/ key asks only for member injection into an existing object, not for a provider
    // of BaseXmlParser instances.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.adobe.symposium2017.utils.BaseXmlParser", DirectEntitlementParser.class, getClass().getClassLoader(), false, true);
  }

  
  /**
   * Used internally by Dagger to obtain the set of bindings required by this
   * {@code BaseBinding}.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  
  /**
   * Create a new instance of {@code com.adobe.symposium2017.entitlement.DirectEntitlementParser()} while
   * injecting all of its dependencies.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    // Members are injected after construction, so superclass fields are set before the instance is
    // returned.
    injectMembers(result);
    return result;
  }

  
  /**
   * Inject Dagger-provided values into the fields and methods of
   * {@code com.adobe.symposium2017.entitlement.DirectEntitlementParser()}.
   *
   * <p>
   * End users should never have reason to use this method.
   */
  @Override
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }
}
