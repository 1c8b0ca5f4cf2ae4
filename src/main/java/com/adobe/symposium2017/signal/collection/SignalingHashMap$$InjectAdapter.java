/*
 * Dagger binding for SignalingHashMap with the singleton flag false, so get returns a new map from
 * the no-argument constructor on each request; SignalingHashMap._signalFactory must already be
 * injected.
 */
package com.adobe.symposium2017.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {

  public SignalingHashMap$$InjectAdapter() {
    super("com.adobe.symposium2017.signal.collection.SignalingHashMap<K, V>", "members/com.adobe.symposium2017.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }

  @Override
  public SignalingHashMap get() {
    SignalingHashMap result = new SignalingHashMap();
    return result;
  }
}
