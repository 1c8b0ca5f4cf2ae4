package com.adobe.symposium2017.collectionview.pinning;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.image.BitmapFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PinUtils>} implementation which satisfies
 * Dagger's infrastructure requirements:
 *
 * Injecting Dagger to construct instances of {@code PinUtils}
 */
public final class PinUtils$$InjectAdapter extends Binding<PinUtils> implements Provider<PinUtils> {
  /**
   * Both dependencies are constructor arguments, so they go in getBindings, not the members set.
   */
  private Binding<SettingsService> settingsService;
  private Binding<BitmapFactory> bitmapFactory;

  public PinUtils$$InjectAdapter() {
    // The true flag marks this binding a singleton, matching @Singleton on PinUtils, so the graph
    // reuses one PinUtils.
    super("com.adobe.symposium2017.collectionview.pinning.PinUtils", "members/com.adobe.symposium2017.collectionview.pinning.PinUtils", true, PinUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   *according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", PinUtils.class, getClass().getClassLoader());
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.symposium2017.image.BitmapFactory", PinUtils.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather a complete list of the Bindings on which this
   * binding depends.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These must be attached before get() runs, since get() calls both immediately.
    getBindings.add(settingsService);
    getBindings.add(bitmapFactory);
  }

  /**
   * Creates and injects an instance of {@code PinUtils}.
   */
  @Override
  public PinUtils get() {
    // The argument order has to match the PinUtils constructor. There is no members-injection
    // step, because PinUtils takes everything through its constructor.
    PinUtils result = new PinUtils(settingsService.get(), bitmapFactory.get());
    return result;
  }

}
