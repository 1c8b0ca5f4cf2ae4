/*
 * Injects the dependencies of a CollectionElementsDownloadOperationBucket at run time. attach
 * resolves the OperationFactory binding and the members binding of OperationBucket.
 * getDependencies reports both bindings to the linker. injectMembers assigns the factory and then
 * lets the OperationBucket injector fill the inherited fields of the same object. attach must run
 * before injectMembers, since both binding fields start out null.
 */
package com.adobe.symposium2017.operation.collection;

import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from a {@link com.adobe.symposium2017.operation.collection.CollectionElementsDownloadOperationBucket}'s dependencies to its members.
 */
public final class CollectionElementsDownloadOperationBucket$$InjectAdapter
    extends Binding<CollectionElementsDownloadOperationBucket>
    implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    // The null provide key registers only a members injector. The bucket's constructor takes a
    // CollectionElement and a FilteredCollection, so it can't be built from the graph.
    super(null, "members/com.adobe.symposium2017.operation.collection.CollectionElementsDownloadOperationBucket", false, CollectionElementsDownloadOperationBucket.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    // The supertype here is OperationBucket, not Operation, because this class extends
    // OperationBucket.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.adobe.symposium2017.operation.OperationBucket", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  /** Used internally gather dependencies for this injector. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  /** Injects {@link com.adobe.symposium2017.operation.collection.CollectionElementsDownloadOperationBucket}'s {@code @Inject} members. */
  @Override
  public void injectMembers(CollectionElementsDownloadOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // The subclass field is assigned before the superclass fields.
    supertype.injectMembers(object);
  }

}
