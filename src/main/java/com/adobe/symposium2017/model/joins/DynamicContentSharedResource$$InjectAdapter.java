/*
 * Binds DynamicContentSharedResource for Dagger field injection. attach asks the Linker for the
 * three bindings, and getDependencies reports them so the graph can link and check them.
 * injectMembers copies each binding's current value into the instance's fields. attach must run
 * before the other two methods, because they read the fields it sets.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentSharedResource$$InjectAdapter extends Binding<DynamicContentSharedResource> implements MembersInjector<DynamicContentSharedResource> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public DynamicContentSharedResource$$InjectAdapter() {
    // The null provide key means this binding only injects into an existing instance and never
    // constructs one, which fits the abstract class.
    super(null, "members/com.adobe.symposium2017.model.joins.DynamicContentSharedResource", false, DynamicContentSharedResource.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified class name, and DynamicContentSharedResource is passed as the
    // requiring class.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", DynamicContentSharedResource.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", DynamicContentSharedResource.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", DynamicContentSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(DynamicContentSharedResource object) {
    // These assignments work because the target fields are package-private and this adapter is in
    // the same package.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }

}
