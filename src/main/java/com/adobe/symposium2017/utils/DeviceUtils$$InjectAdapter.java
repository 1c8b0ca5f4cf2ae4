/*
 * Builds and fills DeviceUtils objects for the Dagger 1 object graph. The linker first calls
 * attach, which looks up the Resources, SettingsService and PreferencesService bindings by their
 * key strings. get then constructs a DeviceUtils and has injectMembers copy one value from each
 * binding into the object's fields, so attach must run before either call.
 */
package com.adobe.symposium2017.utils;

import android.content.res.Resources;

import com.adobe.symposium2017.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils> implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {
  private Binding<Resources> _resources;
  private Binding<SettingsService> _settingsService;
  private Binding<PreferencesService> _preferencesService;

  public DeviceUtils$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's Singleton annotation,
    // and the second key is used for members-only injection.
    super("com.adobe.symposium2017.utils.DeviceUtils", "members/com.adobe.symposium2017.utils.DeviceUtils", true, DeviceUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    _resources = (Binding<Resources>)linker.requestBinding("android.content.res.Resources", DeviceUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", DeviceUtils.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", DeviceUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor takes no arguments, so every dependency is a field dependency and the
    // getBindings set stays empty.
    injectMembersBindings.add(_resources);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public DeviceUtils get() {
    DeviceUtils result = new DeviceUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceUtils object) {
    object._resources = _resources.get();
    object._settingsService = _settingsService.get();
    object._preferencesService = _preferencesService.get();
  }

}
