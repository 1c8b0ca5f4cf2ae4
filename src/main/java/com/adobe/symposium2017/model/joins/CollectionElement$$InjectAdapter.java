/*
 * Dagger binding that builds and injects a CollectionElement. The linker first calls attach to
 * resolve bindings for the three injected instance fields. getDependencies then reports them as
 * members-injection dependencies. get or injectMembers fills those fields from the resolved
 * bindings, and get builds the object with the no-argument constructor, which marks it as
 * persisted.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link com.adobe.symposium2017.model.joins.CollectionElement} and injects its members.
 */
public final class CollectionElement$$InjectAdapter extends Binding<CollectionElement> implements MembersInjector<CollectionElement>, Provider<CollectionElement> {


	/**
	 * Null until attach runs, so get and injectMembers need attach to have been called first.
	 */
	private Binding<SignalFactory> _signalFactory;
	private Binding<BackgroundExecutor> _executor;
	private Binding<EntityFactory> _entityFactory;

	public CollectionElement$$InjectAdapter() {
		// The first key provides instances and the second is for members-only injection; false
		// marks the binding as not a singleton, and the class is the requester.
		super("com.adobe.symposium2017.model.joins.CollectionElement", "members/com.adobe.symposium2017.model.joins.CollectionElement", false, com.adobe.symposium2017.model.joins.CollectionElement.class);
	}

	@Override()
	public void attach(Linker linker) {
		// Keys are fully qualified type names, and CollectionElement is passed as the class that
		// requires each binding.
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", com.adobe.symposium2017.model.joins.CollectionElement.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", com.adobe.symposium2017.model.joins.CollectionElement.class, getClass().getClassLoader());
		_entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", com.adobe.symposium2017.model.joins.CollectionElement.class, getClass().getClassLoader());
	}

	@Override()
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three go into the members-injection set and none into the get set, since the
		// constructor takes no arguments.
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_entityFactory);
	}

	@Override()
	public CollectionElement get() {
		com.adobe.symposium2017.model.joins.CollectionElement result = new com.adobe.symposium2017.model.joins.CollectionElement();
		injectMembers(result);
		return result;
	}

	@Override()
	public void injectMembers(com.adobe.symposium2017.model.joins.CollectionElement object) {
		// Assigns the package-private fields directly, so this class must stay in the same package
		// as CollectionElement.
		object._signalFactory = _signalFactory.get();
		object._executor = _executor.get();
		object._entityFactory = _entityFactory.get();
	}
}
