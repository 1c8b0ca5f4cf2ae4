/*
 * Sets the static CollectionViewUtils._articleViewUtils field: attach resolves the
 * ArticleViewUtils binding, and inject, which must come after attach, assigns its value for the
 * sideloading scan to read.
 */
package com.adobe.symposium2017.collectionview.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class CollectionViewUtils$$StaticInjection extends StaticInjection {
  private Binding<ArticleViewUtils> _articleViewUtils;

  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", CollectionViewUtils.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    CollectionViewUtils._articleViewUtils = _articleViewUtils.get();
  }
}
