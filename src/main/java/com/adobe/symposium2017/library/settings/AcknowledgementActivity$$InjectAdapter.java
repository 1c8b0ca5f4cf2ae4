/*
 * Dagger 1 binding for the acknowledgements screen that can both build the activity and fill its
 * three injected fields. The linker calls attach first, to look up a binding for each field type
 * and for the parent class's members. getDependencies then reports those bindings so the graph can
 * link them. Only after that may get or injectMembers run, since both read the bindings attach
 * stored.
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
 * Dagger binding that provides and injects {@link AcknowledgementActivity}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AcknowledgementActivity$$InjectAdapter extends Binding<AcknowledgementActivity> implements MembersInjector<AcknowledgementActivity>, Provider<AcknowledgementActivity> {
  // Each field holds the resolved binding for one injected member and stays null until attach
  // runs.
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<DpsActivity> supertype;

  @SuppressWarnings("deprecation")
  public AcknowledgementActivity$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix; false
    // marks the binding as unscoped, so each get builds a new activity.
    super("com.adobe.symposium2017.library.settings.AcknowledgementActivity", "members/com.adobe.symposium2017.library.settings.AcknowledgementActivity", false, AcknowledgementActivity.class);
  }

  @Override
  @SuppressWarnings("deprecation")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", AcknowledgementActivity.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", AcknowledgementActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for the parent's member injector rather than a provider, so
    // inherited injected fields are filled through it.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.adobe.symposium2017.utils.DpsActivity", AcknowledgementActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set and none into getBindings, because get uses the no-argument
    // constructor and needs nothing to construct.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AcknowledgementActivity get() {
    AcknowledgementActivity result = new AcknowledgementActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AcknowledgementActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    // Own fields are set first, then the parent's injected fields.
    supertype.injectMembers(object);
  }
}
