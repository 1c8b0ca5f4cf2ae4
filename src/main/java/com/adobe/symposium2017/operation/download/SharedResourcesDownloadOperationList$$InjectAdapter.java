/*
 * Fills the four injected fields of SharedResourcesDownloadOperationList (factory, purge manager,
 * shared-resource utilities and network utilities) through Dagger's Binding API, then hands the
 * object to the OperationList members binding. attach resolves each binding by its class-name key.
 * getDependencies lists all five so the linker prepares them, and injectMembers assigns them in
 * declaration order. Calling injectMembers before attach would dereference null bindings.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcesDownloadOperationList$$InjectAdapter extends Binding<SharedResourcesDownloadOperationList>
		implements MembersInjector<SharedResourcesDownloadOperationList> {
	private Binding<OperationFactory> _operationFactory;
	private Binding<PurgeManager> _purgeManager;
	private Binding<SharedResourceUtils> _sharedResourceUtils;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<OperationList> supertype;

	public SharedResourcesDownloadOperationList$$InjectAdapter() {
		// This is a members-only binding that is not a singleton: instances come from the list's
		// own constructor and are injected afterwards.
		super(null, "members/com.adobe.symposium2017.operation.download.SharedResourcesDownloadOperationList", false,
				SharedResourcesDownloadOperationList.class);
	}

	@Override
	public void attach(Linker linker) {
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		_purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		_sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader());
		// The superclass members binding fills the fields declared in OperationList, so this
		// adapter does not assign them itself.
		supertype = (Binding<OperationList>) linker.requestBinding("members/com.adobe.symposium2017.operation.OperationList",
				SharedResourcesDownloadOperationList.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All five go into the members set and none into getBindings, since this adapter only does
		// field injection.
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_purgeManager);
		injectMembersBindings.add(_sharedResourceUtils);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(SharedResourcesDownloadOperationList object) {
		object._operationFactory = _operationFactory.get();
		object._purgeManager = _purgeManager.get();
		object._sharedResourceUtils = _sharedResourceUtils.get();
		object._networkUtils = _networkUtils.get();
		// The superclass fields are injected after the four subclass fields are set.
		supertype.injectMembers(object);
	}
}
