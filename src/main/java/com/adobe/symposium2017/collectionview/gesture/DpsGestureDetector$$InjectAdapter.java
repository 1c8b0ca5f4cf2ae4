/*
 * Lets Dagger build a DpsGestureDetector by constructor injection: attach looks up bindings for
 * Context and DpsGestureListener, getDependencies lists them, and get passes their values to the
 * constructor.
 */
package com.adobe.symposium2017.collectionview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DpsGestureDetector>} which implements Provider&lt;DpsGestureDetector&gt;
 * and does its own dependency injection.
 */
public final class DpsGestureDetector$$InjectAdapter extends Binding<DpsGestureDetector> implements Provider<DpsGestureDetector> {
  private Binding<Context> context;
  private Binding<DpsGestureListener> listener;

  public DpsGestureDetector$$InjectAdapter() {
    // Unlike a members-only binding, this one has a provide key and true for singleton, matching
    // the @Singleton annotation on DpsGestureDetector.
    super("com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector", "members/com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector", true, DpsGestureDetector.class);
  }

  /**
   * Requests the bindings for the constructor dependencies from the linker.
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", DpsGestureDetector.class, getClass().getClassLoader());
    listener = (Binding<DpsGestureListener>) linker.requestBinding("com.adobe.symposium2017.collectionview.gesture.DpsGestureListener", DpsGestureDetector.class, getClass().getClassLoader());
  }

  /**
   * Add all dependent bindings for proper injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in getBindings because get needs their values as constructor arguments.
    getBindings.add(context);
    getBindings.add(listener);
  }

  @Override
  public DpsGestureDetector get() {
    // Builds a new detector on every call; reuse across the graph comes from the singleton flag.
    DpsGestureDetector result = new DpsGestureDetector(context.get(), listener.get());
    return result;
  }
}
