/*
 * Supplies SettingsFragment instances to a Dagger object graph and fills their ten injected
 * fields. The linker first calls attach, which looks up one binding for each field type using its
 * class-name key. getDependencies then reports those same bindings as members-injection
 * dependencies, so the graph can link and check them. After that, get constructs a fragment and
 * passes it to injectMembers, which copies each binding's value into the matching field;
 * injectMembers can also be called on an existing fragment. The binding fields stay null until
 * attach runs, so get and injectMembers only work after linking.
 */
package com.adobe.symposium2017.library.settings;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.push.PushService;
import com.adobe.symposium2017.utils.AlertUtils;
import com.adobe.symposium2017.utils.BackdoorUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} holding the members and object graph for
 * a {@link SettingsFragment} for use by a
 * {@code dagger.ObjectGraph}.
 */
public final class SettingsFragment$$InjectAdapter
  extends Binding<SettingsFragment>
  implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
  /**
   * Each binding field is set in attach and read in injectMembers; its type parameter must match
   * the field of the same name in SettingsFragment.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackdoorUtils> _backdoorUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<PushService> _pushService;
  private Binding<AlertUtils> _alertUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;

  /**
   * The first key lets the graph provide new fragments and the members/ key lets it inject an
   * existing one; false marks the binding as not a singleton, so each get call yields a fresh
   * fragment.
   */
  public SettingsFragment$$InjectAdapter() {
    super("com.adobe.symposium2017.library.settings.SettingsFragment", "members/com.adobe.symposium2017.library.settings.SettingsFragment", false, SettingsFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified class name, so moving or renaming a dependency class means
    // changing its string here; the unchecked cast relies on the linker returning a binding of the
    // requested type.
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", SettingsFragment.class, getClass().getClassLoader());
    _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.adobe.symposium2017.utils.StorageUtils", SettingsFragment.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", SettingsFragment.class, getClass().getClassLoader());
    _backdoorUtils = (Binding<BackdoorUtils>)linker.requestBinding("com.adobe.symposium2017.utils.BackdoorUtils", SettingsFragment.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", SettingsFragment.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", SettingsFragment.class, getClass().getClassLoader());
    _pushService = (Binding<PushService>)linker.requestBinding("com.adobe.symposium2017.push.PushService", SettingsFragment.class, getClass().getClassLoader());
    _alertUtils = (Binding<AlertUtils>)linker.requestBinding("com.adobe.symposium2017.utils.AlertUtils", SettingsFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", SettingsFragment.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>)linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", SettingsFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally add bindings to a set of the target dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten go into injectMembersBindings and none into getBindings, because the fragment is
    // built with a no-argument constructor and every dependency arrives through fields.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backdoorUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pushService);
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<SettingsFragment>}.
   */
  @Override
  public SettingsFragment get() {
    // The instance is created with the no-argument constructor, then injectMembers assigns every
    // field from the linked bindings before the fragment is returned.
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<SettingsFragment>}.
   */
  @Override
  public void injectMembers(SettingsFragment object) {
    // Each value comes from that binding's get, so whether fragments share one instance depends on
    // how the dependency's binding is scoped, not on this adapter.
    object._settingsService = _settingsService.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._backdoorUtils = _backdoorUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._deviceUtils = _deviceUtils.get();
    object._pushService = _pushService.get();
    object._alertUtils = _alertUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }
}
