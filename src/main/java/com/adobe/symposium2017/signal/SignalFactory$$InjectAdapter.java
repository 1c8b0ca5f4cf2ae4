/*
 * Dagger binding for SignalFactory. The constructor registers its key, members key and class with
 * the singleton flag set to true, which matches @Singleton on the class. get builds an instance
 * through the no-argument constructor.
 */
package com.adobe.symposium2017.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

  public SignalFactory$$InjectAdapter() {
    super("com.adobe.symposium2017.signal.SignalFactory", "members/com.adobe.symposium2017.signal.SignalFactory", true, SignalFactory.class);
  }

  @Override
  public SignalFactory get() {
    SignalFactory result = new SignalFactory();
    return result;
  }
}
