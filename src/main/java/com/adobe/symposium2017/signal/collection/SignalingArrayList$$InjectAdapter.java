/*
 * Dagger binding for SignalingArrayList with the singleton flag false, so get builds a new list
 * through the no-argument constructor on each request. This needs
 * SignalingArrayList._signalFactory injected first.
 */
package com.adobe.symposium2017.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {

  public SignalingArrayList$$InjectAdapter() {
    super("com.adobe.symposium2017.signal.collection.SignalingArrayList<E>", "members/com.adobe.symposium2017.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }

  @Override
  public SignalingArrayList get() {
    SignalingArrayList result = new SignalingArrayList();
    return result;
  }
}
