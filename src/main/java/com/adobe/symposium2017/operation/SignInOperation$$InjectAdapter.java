/*
 * Injects the dependencies of a SignInOperation at run time. attach resolves the
 * AuthenticationProvider binding and the members binding of Operation. getDependencies reports
 * both bindings. injectMembers assigns the provider and then runs the superclass injector on the
 * same object, so attach has to come first.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from a {@link com.adobe.symposium2017.operation.SignInOperation}'s dependencies to its members.
 */
public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation>
    implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    // The null provide key means no provider is registered. SignInOperation is built by other code
    // with a username and password, and only its members are filled here.
    super(null, "members/com.adobe.symposium2017.operation.SignInOperation", false, SignInOperation.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
    // The members/ key gives an injector for the fields Operation declares, not a way to create
    // Operation objects.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally gather dependencies for this injector. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  /** Injects {@link com.adobe.symposium2017.operation.SignInOperation}'s {@code @Inject} members. */
  @Override
  public void injectMembers(SignInOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    // The subclass field is set before the superclass injector runs on the same object.
    supertype.injectMembers(object);
  }

}
