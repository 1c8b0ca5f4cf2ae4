/*
 * Supplies UnversionedReference instances to a Dagger object graph and fills their injected
 * fields. The linker first calls attach to resolve the three dependency bindings. getDependencies
 * then reports them as members-injection dependencies, and get or injectMembers copies each
 * binding's value into the target's package-visible fields. attach must run before get or
 * injectMembers, since the binding fields stay null until then.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class UnversionedReference$$InjectAdapter extends Binding<UnversionedReference> implements MembersInjector<UnversionedReference>, Provider<UnversionedReference> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<OperationFactory> _operationFactory;

  public UnversionedReference$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key; false marks
    // the binding as not a singleton, so each get builds a new instance.
    super("com.adobe.symposium2017.model.joins.UnversionedReference<T>", "members/com.adobe.symposium2017.model.joins.UnversionedReference", false, UnversionedReference.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", UnversionedReference.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", UnversionedReference.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", UnversionedReference.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set rather than getBindings because they are filled as fields,
    // not passed to a constructor.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_operationFactory);
  }

  @Override
  public UnversionedReference get() {
    // The no-argument constructor marks the reference as already persisted.
    UnversionedReference result = new UnversionedReference();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UnversionedReference object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._operationFactory = _operationFactory.get();
  }
}
