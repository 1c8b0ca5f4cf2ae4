/*
 * Supplies StreamFactory to Dagger: the constructor registers its keys as a singleton binding, and
 * get builds one with the no-argument constructor and injects nothing.
 */
package com.adobe.symposium2017.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {
  public StreamFactory$$InjectAdapter() {
    super("com.adobe.symposium2017.utils.factories.StreamFactory", "members/com.adobe.symposium2017.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }
}
