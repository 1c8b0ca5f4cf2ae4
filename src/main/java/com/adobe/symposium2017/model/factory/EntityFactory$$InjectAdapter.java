/*
 * Builds EntityFactory instances for the dependency graph and fills their four injected fields.
 * The linker first calls attach, which looks up one binding for each field type. getDependencies
 * then reports those bindings so the graph can resolve them. get constructs the factory with its
 * no-argument constructor and hands it to injectMembers, which copies each binding's current value
 * into the matching field. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package com.adobe.symposium2017.model.factory;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<EntityFactory>} implementation which satisfies JIT injections of EntityFactory.  For any
 * {@code Binding<T>} to work with Dependency Injection, it must implement both {@code Binding<T>} and
 * {@code Provider<T>}.
 */
@SuppressWarnings("all")
public final class  EntityFactory$$InjectAdapter
    extends Binding<EntityFactory>
    implements MembersInjector<EntityFactory>, Provider<EntityFactory> {
  /**
   * One binding per injected EntityFactory field; attach sets them all, and injectMembers reads
   * them.
   */
  private Binding<ObjectGraph> _applicationGraph;
  private Binding<OperationFactory> _operationFactory;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;

  public EntityFactory$$InjectAdapter() {
    // Passes the provide key, the members key, a true singleton flag matching EntityFactory's
    // @Singleton annotation, and the class that owns the binding.
    super("com.adobe.symposium2017.model.factory.EntityFactory", "members/com.adobe.symposium2017.model.factory.EntityFactory", true, EntityFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each binding is requested by fully qualified type name, with EntityFactory.class recorded as
    // the class that needs it.
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", EntityFactory.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", EntityFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", EntityFactory.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", EntityFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather complete dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set and none into getBindings, because the
    // constructor takes no arguments.
    injectMembersBindings.add(_applicationGraph);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
  }

  @Override
  public EntityFactory get() {
    // The plain constructor leaves every injected field null until injectMembers runs on the next
    // line.
    EntityFactory result = new EntityFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EntityFactory object) {
    // Throws NullPointerException if attach has not run, since each binding field is still null.
    object._applicationGraph = _applicationGraph.get();
    object._operationFactory = _operationFactory.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
  }
}
