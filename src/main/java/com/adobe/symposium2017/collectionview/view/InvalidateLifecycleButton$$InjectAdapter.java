/*
 * Lets the dependency graph fill the MemoryManager field of an InvalidateLifecycleButton. attach
 * looks up the MemoryManager binding by its key, and getDependencies reports that binding as a
 * members-injection dependency. injectMembers then copies the resolved instance into the button,
 * so attach must run before injectMembers.
 */
package com.adobe.symposium2017.collectionview.view;

import com.adobe.symposium2017.content.MemoryManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InvalidateLifecycleButton$$InjectAdapter extends Binding<InvalidateLifecycleButton> implements MembersInjector<InvalidateLifecycleButton> {
  private Binding<MemoryManager> _memoryManager;

  public InvalidateLifecycleButton$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.collectionview.view.InvalidateLifecycleButton", false, InvalidateLifecycleButton.class);
  }

  @Override
  public void attach(Linker linker) {
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.adobe.symposium2017.content.MemoryManager", InvalidateLifecycleButton.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_memoryManager);
  }

  @Override
  public void injectMembers(InvalidateLifecycleButton object) {
    // Reads the linked binding on each call, so each injected button gets whatever that binding
    // provides at that moment.
    object._memoryManager = _memoryManager.get();
  }
}
