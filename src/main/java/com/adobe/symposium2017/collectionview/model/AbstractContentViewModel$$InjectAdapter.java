/*
 * Dagger binding that fills the SignalFactory field of AbstractContentViewModel instances. attach
 * resolves the factory binding through the linker, getDependencies reports it as a
 * member-injection dependency, and injectMembers copies its value into the object, so attach must
 * run before injectMembers.
 */
package com.adobe.symposium2017.collectionview.model;

import com.adobe.symposium2017.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection for com.adobe.symposium2017.collectionview.model.AbstractContentViewModel.
 */
public final class AbstractContentViewModel$$InjectAdapter extends Binding<AbstractContentViewModel> implements MembersInjector<AbstractContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  public AbstractContentViewModel$$InjectAdapter() {
    // The null provide key means this binding only injects members and never creates instances;
    // false marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.collectionview.model.AbstractContentViewModel", false, com.adobe.symposium2017.collectionview.model.AbstractContentViewModel.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", com.adobe.symposium2017.collectionview.model.AbstractContentViewModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public void injectMembers(AbstractContentViewModel object) {
    // Overwrites the field with the value currently supplied by the factory binding.
    object._signalFactory = _signalFactory.get();
  }
}
