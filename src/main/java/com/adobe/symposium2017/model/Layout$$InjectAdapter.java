/*
 * Lets the injection runtime create and fill Layout objects. attach looks up bindings for the
 * parser, the entity factory and the signal factory, plus the members binding of Entity.
 * getDependencies reports all four as members dependencies, since construction itself takes no
 * arguments. get builds a Layout with the no-argument constructor and then runs injectMembers.
 * That method sets the three package-visible fields and passes the same object to the Entity
 * binding, so inherited fields are filled too.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Layout$$InjectAdapter extends Binding<Layout> implements MembersInjector<Layout>, Provider<Layout> {
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<SignalFactory> _signalFactory;
  private Binding<Entity> supertype;

  public Layout$$InjectAdapter() {
    super("com.adobe.symposium2017.model.Layout", "members/com.adobe.symposium2017.model.Layout", false, Layout.class);
  }

  @Override
  public void attach(Linker linker) {
    // attach must run before get or injectMembers, because until then these bindings are null.
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", Layout.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", Layout.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", Layout.class, getClass().getClassLoader());
    supertype = (Binding<Entity>) linker.requestBinding("members/com.adobe.symposium2017.model.Entity", Layout.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public Layout get() {
    Layout result = new Layout();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Layout object) {
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._signalFactory = _signalFactory.get();
    supertype.injectMembers(object);
  }

}
