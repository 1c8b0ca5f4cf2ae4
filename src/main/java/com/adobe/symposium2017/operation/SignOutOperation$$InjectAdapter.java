/*
 * Injects the dependencies of a SignOutOperation and also provides new instances of it. attach
 * resolves the AuthenticationProvider binding and the members binding of Operation, and
 * getDependencies reports both. get builds the operation with its no-argument constructor and runs
 * injectMembers before returning it. injectMembers assigns the provider and then runs the
 * superclass injector. attach must precede get and injectMembers.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from a {@link com.adobe.symposium2017.operation.SignOutOperation}'s dependencies to its members.
 */
public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation>
    implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    // A non-null provide key makes this usable as a Provider as well as a members injector. The
    // false singleton flag means it is not bound as a singleton.
    super("com.adobe.symposium2017.operation.SignOutOperation", "members/com.adobe.symposium2017.operation.SignOutOperation", false, SignOutOperation.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally gather dependencies for this injector. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOutOperation get() {
    // The constructor is protected, but this adapter is in the same package, so it can call it.
    SignOutOperation result = new SignOutOperation();
    // Injection happens before return, so the object's _authenticationProvider is assigned before
    // a caller can start it.
    injectMembers(result);
    return result;
  }

  /** Injects {@link com.adobe.symposium2017.operation.SignOutOperation}'s {@code @Inject} members. */
  @Override
  public void injectMembers(SignOutOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }

}
