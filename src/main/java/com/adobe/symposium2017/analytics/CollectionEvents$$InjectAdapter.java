/*
 * Links CollectionEvents into Dagger's runtime graph, with its tracker, referral metrics and
 * search events as field dependencies. attach must run before get or injectMembers, because those
 * read the binding fields it assigns. get constructs a CollectionEvents with its no-argument
 * constructor and then has injectMembers assign each resolved dependency.
 */
package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger constructor injector for com.adobe.symposium2017.analytics.CollectionEvents.
 * This class supports member injection and constructor injection.
 */
public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents>
    implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {

  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;

  public CollectionEvents$$InjectAdapter() {
    // true flags the binding as a singleton, which is consistent with @Singleton on
    // CollectionEvents; the members key supports injecting an existing instance.
    super("com.adobe.symposium2017.analytics.CollectionEvents", "members/com.adobe.symposium2017.analytics.CollectionEvents", true, CollectionEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.adobe.symposium2017.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
    // CollectionEvents uses SearchEvents to read and clear search state, so that binding is
    // requested here too.
    _searchEvents = (Binding<SearchEvents>)linker.requestBinding("com.adobe.symposium2017.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are listed as members-injection dependencies because injectMembers writes them
    // straight into fields.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
  }

  @Override public CollectionEvents get() {
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(CollectionEvents object) {
    // Each binding's get supplies the instance for the matching field.
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
  }

}
