/*
 * Dagger members injector that supplies the gesture translator's central gesture detector. attach
 * resolves its binding through the linker, getDependencies reports it for graph linking, and
 * injectMembers stores the bound value in the field. attach has to run before injectMembers, since
 * the binding field is null until then.
 */
package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} used for field based dependency injection.
 *
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture> {
  private Binding<DpsGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // The null provide key means existing instances are injected and none are built.
    super(null, "members/com.adobe.symposium2017.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _centralGestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector", JavascriptEventToViewerGesture.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_centralGestureDetector);
  }

  @Override
  public void injectMembers(JavascriptEventToViewerGesture object) {
    object._centralGestureDetector = _centralGestureDetector.get();
  }
}
