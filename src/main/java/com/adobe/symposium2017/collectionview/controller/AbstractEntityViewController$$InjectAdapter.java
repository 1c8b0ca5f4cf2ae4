/*
 * Dagger member-injection adapter that fills the three injected fields of
 * AbstractEntityViewController. The linker calls attach to resolve each dependency by its fully
 * qualified type key, getDependencies then reports those bindings, and injectMembers copies their
 * values into a controller. attach must run before injectMembers, because the binding fields stay
 * null until then.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractEntityViewController$$InjectAdapter extends Binding<AbstractEntityViewController> implements MembersInjector<AbstractEntityViewController> {
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<PreferencesService> _preferencesService;

  public AbstractEntityViewController$$InjectAdapter() {
    // Only a members key is given, with a null provide key and false for the singleton flag, so
    // this binding injects fields of existing controllers rather than creating them.
    super(null, "members/com.adobe.symposium2017.collectionview.controller.AbstractEntityViewController", false, AbstractEntityViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", AbstractEntityViewController.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", AbstractEntityViewController.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", AbstractEntityViewController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into the member-injection set because they feed fields, not a constructor.
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public void injectMembers(AbstractEntityViewController object) {
    // The controller's fields are package-private, so assignment only works from this same
    // package.
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
