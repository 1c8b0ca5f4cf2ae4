package com.adobe.symposium2017.configuration;

import com.adobe.symposium2017.utils.HttpUtils;
import com.adobe.symposium2017.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationService$$InjectAdapter extends Binding<ConfigurationService> implements MembersInjector<ConfigurationService>, Provider<ConfigurationService> {
  private Binding<ConfigurationParser> _configParser;
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<HttpUtils> _httpUtils;

  public ConfigurationService$$InjectAdapter() {
    super("com.adobe.symposium2017.configuration.ConfigurationService", "members/com.adobe.symposium2017.configuration.ConfigurationService", true, ConfigurationService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Plain class-name keys request fully provided instances, unlike the members/ key used for a
    // supertype.
    _configParser = (Binding<ConfigurationParser>) linker.requestBinding("com.adobe.symposium2017.configuration.ConfigurationParser", ConfigurationService.class, getClass().getClassLoader());
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.adobe.symposium2017.utils.SharedPreferencesFactory", ConfigurationService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", ConfigurationService.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are listed as members-injection dependencies because they are set on fields, not
    // passed to the constructor.
    injectMembersBindings.add(_configParser);
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_httpUtils);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public ConfigurationService get() {
    ConfigurationService result = new ConfigurationService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code type}.
   */
  @Override
  public void injectMembers(ConfigurationService object) {
    // Each field is set from its own binding; none of the three depends on another being set
    // first.
    object._configParser = _configParser.get();
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._httpUtils = _httpUtils.get();
  }

}
