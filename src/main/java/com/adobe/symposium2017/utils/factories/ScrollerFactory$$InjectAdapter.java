/*
 * Supplies ScrollerFactory to Dagger: the constructor registers its keys as a singleton binding,
 * and get builds one with the no-argument constructor, injecting no fields.
 */
package com.adobe.symposium2017.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {
  public ScrollerFactory$$InjectAdapter() {
    super("com.adobe.symposium2017.utils.factories.ScrollerFactory", "members/com.adobe.symposium2017.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }
}
