/*
 * Supplies ContentFactory instances to the Dagger object graph. attach looks up the
 * RendererFactory and SignalFactory bindings through the Linker. get then builds a new
 * ContentFactory and fills its two injected fields from those bindings. attach must run before get
 * or injectMembers, because both read the bindings it stores.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.adobe.symposium2017.content.ContentFactory} which uses field and constructor
 * injection. This binding is also its own factory.
 */
public final class ContentFactory$$InjectAdapter
    extends Binding<ContentFactory>
    implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<SignalFactory> _signalFactory;

  public ContentFactory$$InjectAdapter() {
    // The provide key and the members key are both derived from the class name, and true marks the
    // binding as a singleton.
    super("com.adobe.symposium2017.content.ContentFactory", "members/com.adobe.symposium2017.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Bindings are requested by fully qualified class name, and ContentFactory.class is passed as
    // the class that requires them.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.symposium2017.content.RendererFactory", ContentFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", ContentFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are reported as members-injection dependencies because they are assigned
    // to fields, not passed to the no-argument constructor.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    // Writes straight into ContentFactory's package-private fields, so this adapter has to stay in
    // the same package.
    object._rendererFactory = _rendererFactory.get();
    object._signalFactory = _signalFactory.get();
  }

}
