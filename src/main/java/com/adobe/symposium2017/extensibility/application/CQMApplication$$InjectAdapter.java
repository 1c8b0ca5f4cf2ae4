package com.adobe.symposium2017.extensibility.application;

import com.adobe.symposium2017.extensibility.CQMCordovaPlugin;
import com.adobe.symposium2017.push.PushService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link CQMApplication} that provides instances and injects their members.
 */
public final class CQMApplication$$InjectAdapter extends Binding<CQMApplication> implements MembersInjector<CQMApplication>, Provider<CQMApplication> {
  private Binding<PushService> _pushService;
  private Binding<CQMCordovaPlugin> cordovaPluginBinding;

  public CQMApplication$$InjectAdapter() {
    // The provide key is the class name and the members key has the "members/" prefix. False marks
    // the binding as not a singleton, so each get() builds a new plugin.
    super("com.adobe.symposium2017.extensibility.application.CQMApplication", "members/com.adobe.symposium2017.extensibility.application.CQMApplication", false, CQMApplication.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _pushService = (Binding<PushService>) linker.requestBinding("com.adobe.symposium2017.push.PushService", CQMApplication.class, getClass().getClassLoader());
    // Requests the superclass's members binding so that inherited @Inject fields are filled too.
    cordovaPluginBinding = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.adobe.symposium2017.extensibility.CQMCordovaPlugin", CQMApplication.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependency information, for example, for cycle
   * detection and Provider assignment.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only field injection is used, so every dependency goes into injectMembersBindings and
    // getBindings stays empty.
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(cordovaPluginBinding);
  }

  @Override
  public CQMApplication get() {
    CQMApplication result = new CQMApplication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CQMApplication object) {
    object._pushService = _pushService.get();
    // This class's field is set before the superclass members are injected.
    cordovaPluginBinding.injectMembers(object);
  }

}
