/*
 * Dagger 1 binding that constructs the settings activity and sets its device, chrome and font
 * helpers. attach must run first to resolve those three bindings plus the parent's members
 * injector. getDependencies then hands all four to the linker, and get or injectMembers read them
 * afterwards.
 */
package com.adobe.symposium2017.library.settings;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects {@link SettingsActivity}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity> implements MembersInjector<SettingsActivity>, Provider<SettingsActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  @SuppressWarnings("deprecation")
  public SettingsActivity$$InjectAdapter() {
    // The false flag keeps this binding unscoped, so each get call creates a fresh activity.
    super("com.adobe.symposium2017.library.settings.SettingsActivity", "members/com.adobe.symposium2017.library.settings.SettingsActivity", false, SettingsActivity.class);
  }

  @Override
  @SuppressWarnings("deprecation")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", SettingsActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", SettingsActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", SettingsActivity.class, getClass().getClassLoader());
    // The "members/" prefix requests injection of inherited fields only, which injectMembers
    // applies last.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.adobe.symposium2017.utils.DpsActivity", SettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because construction uses the no-argument constructor.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsActivity object) {
    // Each field is filled from its linked binding; if attach has not run, these bindings are null
    // and this throws.
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    supertype.injectMembers(object);
  }
}
