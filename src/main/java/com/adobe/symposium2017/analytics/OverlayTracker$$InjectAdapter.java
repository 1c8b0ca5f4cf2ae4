package com.adobe.symposium2017.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger members injector for com.adobe.symposium2017.analytics.OverlayTracker.
 * This injector does not support subclasses. If a subclass without its own
 * injector is injected the JSR 330 specification permits subclasses to inherit
 * injectors from the superclass. This behavior is considered experimental by
 * the Dagger team. Users of this technique are advised to write an injector
 * for all subclasses.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker>
    implements MembersInjector<OverlayTracker> {

  private Binding<AnalyticsTracker> _tracker;

  public OverlayTracker$$InjectAdapter() {
    // A null provision key and a false singleton flag mean this binding only fills fields. It
    // cannot construct OverlayTracker, whose constructor takes arguments, so it has no get.
    super(null, "members/com.adobe.symposium2017.analytics.OverlayTracker", false, OverlayTracker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The key is the fully qualified class name and must follow any rename of AnalyticsTracker.
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", OverlayTracker.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
  }

  @Override public void injectMembers(OverlayTracker object) {
    // The constructor calls inject(this), so this is how _tracker gets set.
    object._tracker = _tracker.get();
  }

}
