/*
 * Provides LayoutCardTemplate by calling its no-arg constructor. It injects no instance fields,
 * because the class's only injected member is static.
 */
package com.adobe.symposium2017.model.joins;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class LayoutCardTemplate$$InjectAdapter extends Binding<LayoutCardTemplate> implements Provider<LayoutCardTemplate> {

  public LayoutCardTemplate$$InjectAdapter() {
    super("com.adobe.symposium2017.model.joins.LayoutCardTemplate", "members/com.adobe.symposium2017.model.joins.LayoutCardTemplate", false, LayoutCardTemplate.class);
  }

  @Override
  public LayoutCardTemplate get() {
    LayoutCardTemplate result = new LayoutCardTemplate();
    return result;
  }

}
