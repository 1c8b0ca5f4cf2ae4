/*
 * Dagger member-injection binding for ManifestXmlParseOperation. attach resolves the PurgeManager
 * binding and the members binding of the Operation supertype through the Linker. getDependencies
 * reports both bindings to the graph, and injectMembers fills the PurgeManager field before
 * handing the object to the supertype binding. attach must run before injectMembers, because both
 * binding fields stay null until then.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestXmlParseOperation$$InjectAdapter extends Binding<ManifestXmlParseOperation> implements MembersInjector<ManifestXmlParseOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<Operation> supertype;

  public ManifestXmlParseOperation$$InjectAdapter() {
    // The provide key is null and the key has the members/ prefix, so this binding only fills
    // fields of an instance built elsewhere; the false flag marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.operation.download.ManifestXmlParseOperation", false, ManifestXmlParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", ManifestXmlParseOperation.class, getClass().getClassLoader());
    // The supertype is requested by its members key, so the fields Operation declares are injected
    // through its own binding.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", ManifestXmlParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ManifestXmlParseOperation object) {
    object._purgeManager = _purgeManager.get();
    supertype.injectMembers(object);
  }
}
