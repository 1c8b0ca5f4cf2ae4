/*
 * Creates and fills BannerEvents instances for Dagger's runtime object graph. The linker calls
 * attach first, which resolves the three dependency bindings. getDependencies then reports them
 * for graph checks. get builds the object with the no-argument constructor and hands it to
 * injectMembers, which copies each binding's value into the matching package-private field.
 */
package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger constructor injector for com.adobe.symposium2017.analytics.BannerEvents.
 * This class supports member injection and constructor injection.
 */
public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents>
    implements MembersInjector<BannerEvents>, Provider<BannerEvents> {

  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;

  public BannerEvents$$InjectAdapter() {
    // The first key serves provider lookups and the second serves members injection; true marks
    // the binding as a singleton, which matches @Singleton on BannerEvents.
    super("com.adobe.symposium2017.analytics.BannerEvents", "members/com.adobe.symposium2017.analytics.BannerEvents", true, BannerEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names; BannerEvents.class is passed as the requester so the
    // linker can report which class needs a binding it cannot find.
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.adobe.symposium2017.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set because they are assigned to fields rather than
    // passed to a constructor.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(BannerEvents object) {
    // Fields stay null until this runs, so get must not return before this call.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
