package com.adobe.symposium2017.configuration;

import com.adobe.symposium2017.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Builds ConfigurationParser with the no-argument constructor, then fills the fields inherited
 * from BaseXmlParser.
 */
public final class ConfigurationParser$$InjectAdapter extends Binding<ConfigurationParser> implements MembersInjector<ConfigurationParser>, Provider<ConfigurationParser> {
  private Binding<BaseXmlParser> supertype;

  public ConfigurationParser$$InjectAdapter() {
    super("com.adobe.symposium2017.configuration.ConfigurationParser", "members/com.adobe.symposium2017.configuration.ConfigurationParser", true, ConfigurationParser.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The members/ key asks only for BaseXmlParser's field injection, not for a separate
    // BaseXmlParser instance.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.adobe.symposium2017.utils.BaseXmlParser", ConfigurationParser.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This is a members-injection dependency because the constructor takes no arguments.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public ConfigurationParser get() {
    ConfigurationParser result = new ConfigurationParser();
    // Members injection has to follow construction; without it the inherited fields stay unset.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code type}.
   */
  @Override
  public void injectMembers(ConfigurationParser object) {
    supertype.injectMembers(object);
  }

}
