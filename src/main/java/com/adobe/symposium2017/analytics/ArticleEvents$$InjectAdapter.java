package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ArticleEvents>} implementation which satisfies
 * Dagger's infrastructure requirements, including:
 *
 * Injecting the annotated constructor ({@link #get()}).
 * Injecting annotated fields ({@link #injectMembers(ArticleEvents)}).
 * Delegating to a superclass {@link Binding} for members injection
 *     ({@link #getDependencies(java.util.Set, java.util.Set)}).
 *
 * This class is public for use with {@link Binding#getDependencies}, but
 * should not be used directly in other client code.
 *
 * Generated for {@link ArticleEvents}.
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SettingsService> _settingsService;

  public ArticleEvents$$InjectAdapter() {
    // Provider key and members key. true marks it singleton, matching @Singleton on ArticleEvents.
    super("com.adobe.symposium2017.analytics.ArticleEvents", "members/com.adobe.symposium2017.analytics.ArticleEvents", true, ArticleEvents.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the requested bindings.
    // ArticleEvents.class is the requester.
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.adobe.symposium2017.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.adobe.symposium2017.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is a field injection. The no-argument constructor needs none, so
    // getBindings stays empty.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public ArticleEvents get() {
    // Construction happens before field injection, so the constructor must not use the injected
    // fields.
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleEvents object) {
    // The tracker, search, collection and settings services are shared singletons, so this object
    // sees the same instances as other injected users.
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._collectionEvents = _collectionEvents.get();
    object._settingsService = _settingsService.get();
  }
}
