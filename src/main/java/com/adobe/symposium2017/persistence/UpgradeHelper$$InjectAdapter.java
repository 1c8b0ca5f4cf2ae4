/*
 * Lets Dagger build and fill an UpgradeHelper. attach resolves seven bindings by fully qualified
 * type key, getDependencies reports all of them as member-injection dependencies, and get or
 * injectMembers copies each binding's value into the matching field. Dagger must call attach
 * first, since the binding fields stay null until then and get() would fail. UpgradeHelper is
 * built with its no-argument constructor, so every dependency arrives through fields rather than
 * constructor parameters.
 */
package com.adobe.symposium2017.persistence;

import com.adobe.symposium2017.analytics.AnalyticsAppEvents;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.SharedPreferencesFactory;
import com.adobe.symposium2017.utils.StorageUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<UpgradeHelper>} implementation which satisfies
 * Dagger's required API contracts.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
  /**
   * Holds one binding per injected field of UpgradeHelper; each stays null until attach runs.
   */
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AnalyticsAppEvents> _appEvents;

  public UpgradeHelper$$InjectAdapter() {
    // Registers the class under its plain name as the provide key and under a members/ prefix as
    // the members-injection key, with a true flag and the class itself as the last argument.
    super("com.adobe.symposium2017.persistence.UpgradeHelper", "members/com.adobe.symposium2017.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each request passes the dependency's key string, UpgradeHelper.class as the type asking for
    // it, and this adapter's class loader. Each string must therefore track the dependency's fully
    // qualified class name.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.adobe.symposium2017.utils.SharedPreferencesFactory", UpgradeHelper.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", UpgradeHelper.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", UpgradeHelper.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", UpgradeHelper.class, getClass().getClassLoader());
    _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.adobe.symposium2017.utils.StorageUtils", UpgradeHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", UpgradeHelper.class, getClass().getClassLoader());
    _appEvents = (Binding<AnalyticsAppEvents>)linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsAppEvents", UpgradeHelper.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather the complete list of dagger dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the member-injection set and none into getBindings, since
    // construction takes no arguments.
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_appEvents);
  }

  /**
   * Returns the fully injected object instance.
   */
  @Override
  public UpgradeHelper get() {
    // Constructs first and then injects, so the returned object has all seven fields set before
    // any caller sees it.
    UpgradeHelper result = new UpgradeHelper();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance, 
   * satisfying the contract for {@code Provider<>}.
   */
  @Override
  public void injectMembers(UpgradeHelper object) {
    // Each get() asks the linked binding for an instance, so whether the object is shared or new
    // depends on that binding and not on this adapter. These direct writes compile only because
    // the target fields are visible from this package.
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
    object._fileUtils = _fileUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._storageUtils = _storageUtils.get();
    object._settingsService = _settingsService.get();
    object._appEvents = _appEvents.get();
  }

}
