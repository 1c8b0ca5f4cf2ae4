package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger constructor injector for com.adobe.symposium2017.analytics.SearchEvents.
 * This class supports member injection and constructor injection.
 */
public final class SearchEvents$$InjectAdapter extends Binding<SearchEvents>
    implements MembersInjector<SearchEvents>, Provider<SearchEvents> {

  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;

  public SearchEvents$$InjectAdapter() {
    // The singleton flag is true to match @Singleton, so CollectionEvents and others share one
    // search state.
    super("com.adobe.symposium2017.analytics.SearchEvents", "members/com.adobe.symposium2017.analytics.SearchEvents", true, SearchEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names and must follow any rename or move of these types.
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.adobe.symposium2017.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are fields, so they go in the members set.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override public SearchEvents get() {
    // Built with the no-argument constructor; the fields stay null until injectMembers runs.
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SearchEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
