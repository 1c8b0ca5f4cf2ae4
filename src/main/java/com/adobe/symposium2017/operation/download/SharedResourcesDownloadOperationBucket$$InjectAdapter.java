/*
 * Fills the injected field of SharedResourcesDownloadOperationBucket through Dagger's Binding and
 * Linker API. attach looks up both bindings, getDependencies reports them so the linker prepares
 * them, and injectMembers copies the factory into the object and then hands it to the
 * OperationBucket members binding. attach must run before injectMembers, because both bindings are
 * null until then.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcesDownloadOperationBucket$$InjectAdapter extends Binding<SharedResourcesDownloadOperationBucket>
		implements MembersInjector<SharedResourcesDownloadOperationBucket> {
	private Binding<OperationFactory> _operationFactory;
	private Binding<OperationBucket> supertype;

	public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
		// The null provide key and the "members/" key make this binding inject fields into an
		// existing instance only, and the false flag marks it as not a singleton.
		super(null, "members/com.adobe.symposium2017.operation.download.SharedResourcesDownloadOperationBucket", false,
				SharedResourcesDownloadOperationBucket.class);
	}

	@Override
	public void attach(Linker linker) {
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory",
				SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
		// Fields declared in OperationBucket are filled by that class's own members binding, which
		// is requested here rather than injected field by field.
		supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.adobe.symposium2017.operation.OperationBucket",
				SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(SharedResourcesDownloadOperationBucket object) {
		object._operationFactory = _operationFactory.get();
		// The subclass field is assigned first, and the superclass fields are filled afterwards.
		supertype.injectMembers(object);
	}
}
