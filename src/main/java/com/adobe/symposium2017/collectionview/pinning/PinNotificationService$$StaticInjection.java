package com.adobe.symposium2017.collectionview.pinning;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation to inject the static fields of type
 * PinNotificationService.
 *
 * Injecting Dagger to inject static fields of {@code PinNotificationService}
 */
public final class PinNotificationService$$StaticInjection extends StaticInjection {
  /**
   * inject() has to run before any static helper on PinNotificationService is called, or _pinUtils
   * is still null.
   */
  private Binding<PinUtils> _pinUtils;

  /**
   * Used internally to link bindings/providers together at run time according
   * to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinUtils", PinNotificationService.class, getClass().getClassLoader());
  }

  /**
   * Injects the static fields of type PinNotificationService.
   */
  @Override
  public void inject() {
    // This writes the class-wide field, so all service instances and both static helpers share one
    // PinUtils.
    PinNotificationService._pinUtils = _pinUtils.get();
  }
}
