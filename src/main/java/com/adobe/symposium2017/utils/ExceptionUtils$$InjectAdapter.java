/*
 * Dagger provider binding for ExceptionUtils: attach resolves the NetworkUtils and FileUtils
 * bindings, getDependencies reports them as dependencies needed by get, and get builds an
 * ExceptionUtils from their instances. Call attach before get, because get reads both fields.
 */
package com.adobe.symposium2017.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides ExceptionUtils.
 */
public final class ExceptionUtils$$InjectAdapter extends
		Binding<ExceptionUtils> implements Provider<ExceptionUtils> {
	private Binding<NetworkUtils> networkUtils;
	private Binding<FileUtils> fileUtils;

	public ExceptionUtils$$InjectAdapter() {
		// The true flag marks this binding as a singleton, which matches the @Singleton annotation
		// on ExceptionUtils.
		super("com.adobe.symposium2017.utils.ExceptionUtils",
				"members/com.adobe.symposium2017.utils.ExceptionUtils", true,
				ExceptionUtils.class);
	}

	@Override
	public void attach(Linker linker) {
		networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
				"com.adobe.symposium2017.utils.NetworkUtils",
				ExceptionUtils.class, getClass().getClassLoader());
		fileUtils = (Binding<FileUtils>) linker
				.requestBinding("com.adobe.symposium2017.utils.FileUtils",
						ExceptionUtils.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// These are listed as get dependencies rather than members dependencies, because they are
		// passed to the constructor.
		getBindings.add(networkUtils);
		getBindings.add(fileUtils);
	}

	@Override
	public ExceptionUtils get() {
		// The arguments follow the constructor's order, network first and then files.
		ExceptionUtils result = new ExceptionUtils(networkUtils.get(),
				fileUtils.get());
		return result;
	}

}
