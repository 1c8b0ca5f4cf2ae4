package com.adobe.symposium2017.model.preflight;

import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * DO NOT EDIT.   - THIS FILE HAS BEEN AUTOMATICALLY GENERATED
 */
public final class MasterAccount$$InjectAdapter extends Binding<MasterAccount> implements MembersInjector<MasterAccount>, Provider<MasterAccount> {
  /* Generated Binding Fields */
  private Binding<BackgroundExecutor> _executor;

  /* Generated Constructor */
  public MasterAccount$$InjectAdapter() {
    super("com.adobe.symposium2017.model.preflight.MasterAccount", "members/com.adobe.symposium2017.model.preflight.MasterAccount", false, MasterAccount.class);
  }

  /* Generated attach Method */
  @Override public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", MasterAccount.class, getClass().getClassLoader());
  }

  /* Generated getDependencies Method */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
  }

  /* Generated get Method */
  @Override public MasterAccount get() {
    MasterAccount result = new MasterAccount();
    injectMembers(result);
    return result;
  }

  /* Generated injectMembers Method */
  @Override public void injectMembers(MasterAccount object) {
    object._executor = _executor.get();
  }
}
