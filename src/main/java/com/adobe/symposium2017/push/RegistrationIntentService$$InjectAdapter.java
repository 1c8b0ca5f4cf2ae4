/*
 * Supplies RegistrationIntentService instances to the object graph. attach resolves
 * SettingsService and PushService bindings, getDependencies lists both as member dependencies, and
 * injectMembers assigns each binding's current value to the service's fields. get builds a new
 * instance and injects it. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package com.adobe.symposium2017.push;

import com.adobe.symposium2017.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RegistrationIntentService$$InjectAdapter extends Binding<RegistrationIntentService> implements MembersInjector<RegistrationIntentService>, Provider<RegistrationIntentService> {
  private Binding<PushService> _pushService;
  private Binding<SettingsService> _settingsService;

  public RegistrationIntentService$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so each get call constructs a fresh service.
    super("com.adobe.symposium2017.push.RegistrationIntentService", "members/com.adobe.symposium2017.push.RegistrationIntentService", false, com.adobe.symposium2017.push.RegistrationIntentService.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", com.adobe.symposium2017.push.RegistrationIntentService.class, getClass().getClassLoader());
    _pushService = (Binding<PushService>) linker.requestBinding("com.adobe.symposium2017.push.PushService", com.adobe.symposium2017.push.RegistrationIntentService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pushService);
  }

  @Override
  public com.adobe.symposium2017.push.RegistrationIntentService get() {
    com.adobe.symposium2017.push.RegistrationIntentService result = new com.adobe.symposium2017.push.RegistrationIntentService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.adobe.symposium2017.push.RegistrationIntentService object) {
    object._settingsService = _settingsService.get();
    // PushService's binding is marked singleton, so this assigns the shared instance rather than a
    // new one.
    object._pushService = _pushService.get();
  }

}
