/*
 * Dagger binding that builds ApplicationDownloadManager: attach asks the linker for the
 * ThreadUtils, PinManager and OperationManager bindings by their keys, getDependencies reports
 * those three, and get constructs the manager from their current values. attach has to run before
 * get, since the binding fields start null.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager> {
	private Binding<ThreadUtils> threadUtils;
	private Binding<PinManager> pinManager;
	private Binding<OperationManager> operationManager;

	public ApplicationDownloadManager$$InjectAdapter() {
		// Passes the provide key, the members key, the singleton flag set to true in line with the
		// class's scope annotation, and the class requiring the bindings.
		super("com.adobe.symposium2017.operation.download.ApplicationDownloadManager", "members/com.adobe.symposium2017.operation.download.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
	}

	@Override
	public void attach(Linker linker) {
		threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, this.getClass().getClassLoader());
		pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", ApplicationDownloadManager.class, this.getClass().getClassLoader());
		operationManager = (Binding<OperationManager>) linker.requestBinding("com.adobe.symposium2017.operation.OperationManager", ApplicationDownloadManager.class, this.getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> getInjectBindings) {
		// All three dependencies go in getBindings because they are constructor arguments; nothing
		// is added to getInjectBindings since the manager has no injected fields.
		getBindings.add(threadUtils);
		getBindings.add(pinManager);
		getBindings.add(operationManager);
	}

	@Override
	public ApplicationDownloadManager get() {
		// Each call builds a new instance; reuse comes from the singleton flag on this binding,
		// not from this method.
		final ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get(), operationManager.get());
		return result;
	}
}
