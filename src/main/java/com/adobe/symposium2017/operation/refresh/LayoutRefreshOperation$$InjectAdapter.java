/*
 * Injects a layout refresh operation: it sets the entity factory and background executor fields,
 * then passes the object to the entity refresh members binding so the inherited fields are filled
 * too. attach must run first so the three bindings exist.
 */
package com.adobe.symposium2017.operation.refresh;

import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation> implements MembersInjector<LayoutRefreshOperation> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityRefreshOperation> supertype;

  public LayoutRefreshOperation$$InjectAdapter() {
    // A null provide key makes this binding members-only, because layouts are passed to the
    // operation's constructor.
    super(null, "members/com.adobe.symposium2017.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LayoutRefreshOperation object) {
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    // The parent binding runs after this class's two fields are set, and it chains on up to
    // Operation.
    supertype.injectMembers(object);
  }

}
