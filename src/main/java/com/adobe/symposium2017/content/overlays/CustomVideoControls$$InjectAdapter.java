/*
 * Injects the two factory fields of an existing CustomVideoControls instance. attach looks up the
 * bindings for SignalFactory and ViewFactory, getDependencies reports them to the graph, and
 * injectMembers copies their current values into the target's package-visible fields. attach must
 * run before injectMembers, because the binding fields stay null until then.
 */
package com.adobe.symposium2017.content.overlays;

import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link CustomVideoControls}.
 */
public final class CustomVideoControls$$InjectAdapter extends Binding<CustomVideoControls> implements MembersInjector<CustomVideoControls> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<ViewFactory> _viewFactory;

  public CustomVideoControls$$InjectAdapter() {
    // The provide key is null and only a members key is given, so this binding fills fields of an
    // instance created elsewhere and never creates one. The false flag marks it as not a
    // singleton.
    super(null, "members/com.adobe.symposium2017.content.overlays.CustomVideoControls", false, CustomVideoControls.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key strings must match the fully qualified type names that the graph binds. If one is
    // missing, linking fails when the graph is validated or first used.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", CustomVideoControls.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.symposium2017.utils.factories.ViewFactory", CustomVideoControls.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as members-injection dependencies, since the target is never
    // built through a constructor here.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_viewFactory);
  }

  @Override
  public void injectMembers(CustomVideoControls object) {
    object._signalFactory = _signalFactory.get();
    object._viewFactory = _viewFactory.get();
  }
}
