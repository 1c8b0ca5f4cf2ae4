/*
 * Fills the injected fields of a PdfAssetView that already exists, for Dagger. attach resolves the
 * preferences binding and the AssetView members binding, and getDependencies reports both as
 * members-injection dependencies. injectMembers then sets the preferences field and passes the
 * object to the superclass binding.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <p>Injection Binding for PdfAssetView.</p>
 */
public final class PdfAssetView$$InjectAdapter extends Binding<PdfAssetView>
    implements MembersInjector<PdfAssetView> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<AssetView> supertype;

  public PdfAssetView$$InjectAdapter() {
    // The null provide key means this binding cannot construct the view; it only injects members
    // into a view created elsewhere.
    super(null, "members/com.adobe.symposium2017.content.PdfAssetView", NOT_SINGLETON, PdfAssetView.class);
  }

  @Override public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding(
        "com.adobe.symposium2017.utils.PreferencesService", PdfAssetView.class,
        getClass().getClassLoader());
    supertype = (Binding<AssetView>) linker.requestBinding(
        "members/com.adobe.symposium2017.content.AssetView", PdfAssetView.class,
        getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(PdfAssetView object) {
    object._preferencesService = _preferencesService.get();
    // Delegating last lets the same object also receive AssetView's own injected fields.
    supertype.injectMembers(object);
  }
}
