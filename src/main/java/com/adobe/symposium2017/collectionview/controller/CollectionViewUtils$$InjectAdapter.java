/*
 * Dagger 1 binding that builds CollectionViewUtils and fills its four @Inject fields. The linker
 * calls attach to resolve each dependency by key. getDependencies reports all of them as
 * member-injection dependencies. get constructs an instance with the no-argument constructor and
 * passes it to injectMembers, which copies in each resolved binding's current value.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionViewUtils$$InjectAdapter extends Binding<CollectionViewUtils> implements Provider<CollectionViewUtils>, MembersInjector<CollectionViewUtils> {
  /**
   * Each field holds the linker-resolved binding for one dependency; all four stay null until
   * attach runs, so calling get or injectMembers earlier fails.
   */
  private Binding<EntityFactory> _entityFactory;
  private Binding<SettingsService> _settingsService;
  private Binding<OperationFactory> _operationFactory;
  private Binding<HttpUtils> _httpUtils;

  public CollectionViewUtils$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a singleton flag set to true
    // to match the @Singleton class, and the class that requires these bindings.
    super("com.adobe.symposium2017.collectionview.controller.CollectionViewUtils", "members/com.adobe.symposium2017.collectionview.controller.CollectionViewUtils", true, CollectionViewUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are plain fully qualified class names with no qualifier; CollectionViewUtils is passed
    // as the requester so that a missing binding is reported against it.
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", CollectionViewUtils.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", CollectionViewUtils.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", CollectionViewUtils.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", CollectionViewUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set and none into the get set, because the constructor takes no
    // arguments and every dependency arrives through fields.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_httpUtils);
  }

  @Override
  public CollectionViewUtils get() {
    CollectionViewUtils result = new CollectionViewUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionViewUtils object) {
    object._entityFactory = _entityFactory.get();
    object._settingsService = _settingsService.get();
    object._operationFactory = _operationFactory.get();
    object._httpUtils = _httpUtils.get();
  }
}
