/*
 * Injects a thread helper, a gesture detector and a scroller factory into an existing ScrollView2D
 * for Dagger. attach must run before injectMembers, because the three binding fields stay null
 * until the linker supplies them.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ScrollerFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <p>Injection Binding for ScrollView2D.</p>
 */
public final class ScrollView2D$$InjectAdapter extends Binding<ScrollView2D> implements MembersInjector<ScrollView2D> {
  private Binding<DpsGestureDetector> _gestureDetector;
  private Binding<ScrollerFactory> _scrollerFactory;
  private Binding<ThreadUtils> _threadUtils;

  public ScrollView2D$$InjectAdapter() {
    // With no provide key and no supertype binding, this adapter only fills ScrollView2D's own
    // fields on an instance created elsewhere.
    super(null, "members/com.adobe.symposium2017.content.ScrollView2D", NOT_SINGLETON, ScrollView2D.class);
  }

  @Override public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
        "com.adobe.symposium2017.utils.concurrent.ThreadUtils", ScrollView2D.class,
        getClass().getClassLoader());
    _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding(
        "com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector", ScrollView2D.class,
        getClass().getClassLoader());
    _scrollerFactory = (Binding<ScrollerFactory>) linker.requestBinding(
        "com.adobe.symposium2017.utils.factories.ScrollerFactory", ScrollView2D.class,
        getClass().getClassLoader());
  }

  /**
   * All three are members dependencies; getBindings stays empty because this adapter never
   * constructs the view.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_scrollerFactory);
  }

  /**
   * The view's fields are assigned directly, so they must stay non-private for this adapter to
   * compile.
   */
  @Override public void injectMembers(ScrollView2D object) {
    object._threadUtils = _threadUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._scrollerFactory = _scrollerFactory.get();
  }
}
