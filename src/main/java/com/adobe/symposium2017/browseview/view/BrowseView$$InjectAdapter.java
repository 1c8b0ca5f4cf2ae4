/*
 * Connects Dagger 1's object graph to the `@Inject` fields of `BrowseView`. `attach` looks up one
 * binding per injected field by its key string, plus a members binding for the `DpsRecyclerView`
 * superclass. `getDependencies` reports all six as members-injection dependencies so the linker
 * can check and link them. `injectMembers` then copies each binding's value into the view's
 * package-private fields and delegates the superclass's fields to that superclass binding.
 * `attach` must run before `injectMembers`, because every binding field is null until then.
 */
package com.adobe.symposium2017.browseview.view;

import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.collectionview.view.DpsRecyclerView;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BrowseView$$InjectAdapter extends Binding<BrowseView> implements MembersInjector<BrowseView> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<DpsRecyclerView> supertype;

  public BrowseView$$InjectAdapter() {
    // The null provide key means this binding never constructs a `BrowseView`; it only fills the
    // fields of an existing one. The `false` argument marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.browseview.view.BrowseView", false, BrowseView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup passes `BrowseView.class` as the requester, so a missing binding is reported
    // against this view. The class loader of this adapter is used to resolve the key.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", BrowseView.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", BrowseView.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", BrowseView.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.adobe.symposium2017.content.MemoryManager", BrowseView.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", BrowseView.class, getClass().getClassLoader());
    // The "members/" key asks for the injector of `DpsRecyclerView`'s own `@Inject` fields rather
    // than for an instance of it. The two trailing flags are passed only on this request.
    supertype = (Binding<DpsRecyclerView>) linker.requestBinding("members/com.adobe.symposium2017.collectionview.view.DpsRecyclerView", BrowseView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set and none into `getBindings`, matching the null
    // provide key.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BrowseView object) {
    object._executor = _executor.get();
    object._collectionEvents = _collectionEvents.get();
    object._deviceUtils = _deviceUtils.get();
    object._memoryManager = _memoryManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    // Runs last and fills only fields declared in `DpsRecyclerView`; the five assignments above
    // cover the fields declared in `BrowseView` itself.
    supertype.injectMembers(object);
  }
}
