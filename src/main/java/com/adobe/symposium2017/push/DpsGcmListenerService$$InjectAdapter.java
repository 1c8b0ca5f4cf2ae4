/*
 * Wires a GCM listener service instance into the object graph. attach resolves a PushService
 * binding and a members-only binding for the GCM listener superclass, and getDependencies reports
 * both as member-injection dependencies. get or injectMembers then fills _pushService before
 * handing the object to the superclass binding. attach must run before get or injectMembers,
 * because both binding fields are null until then.
 */
package com.adobe.symposium2017.push;

import com.google.android.gms.gcm.GcmListenerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsGcmListenerService$$InjectAdapter extends Binding<DpsGcmListenerService> implements MembersInjector<DpsGcmListenerService>, Provider<DpsGcmListenerService> {
  private Binding<PushService> _pushService;
  private Binding<GcmListenerService> supertype;

  public DpsGcmListenerService$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so each get call builds a new listener instance
    // rather than caching one.
    super("com.adobe.symposium2017.push.DpsGcmListenerService", "members/com.adobe.symposium2017.push.DpsGcmListenerService", false, com.adobe.symposium2017.push.DpsGcmListenerService.class);
  }

  @Override
  public void attach(Linker linker) {
    _pushService = (Binding<PushService>) linker.requestBinding("com.adobe.symposium2017.push.PushService", com.adobe.symposium2017.push.DpsGcmListenerService.class, getClass().getClassLoader());
    // The binding is requested with mustHaveInjections false and library true, so the superclass
    // need not declare any injected members of its own.
    supertype = (Binding<GcmListenerService>) linker.requestBinding("members/com.google.android.gms.gcm.GcmListenerService", com.adobe.symposium2017.push.DpsGcmListenerService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.adobe.symposium2017.push.DpsGcmListenerService get() {
    com.adobe.symposium2017.push.DpsGcmListenerService result = new com.adobe.symposium2017.push.DpsGcmListenerService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.adobe.symposium2017.push.DpsGcmListenerService object) {
    object._pushService = _pushService.get();
    supertype.injectMembers(object);
  }

}
