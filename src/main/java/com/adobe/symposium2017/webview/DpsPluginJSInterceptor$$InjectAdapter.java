package com.adobe.symposium2017.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link DpsPluginJSInterceptor}
 */
public final class DpsPluginJSInterceptor$$InjectAdapter extends Binding<DpsPluginJSInterceptor>
		implements Provider<DpsPluginJSInterceptor>
{
	public DpsPluginJSInterceptor$$InjectAdapter()
	{
		super("com.adobe.symposium2017.webview.DpsPluginJSInterceptor", "members/com.adobe.symposium2017.webview.DpsPluginJSInterceptor", true, DpsPluginJSInterceptor.class);
	}

	/**
	 * Returns the fully provisioned instance satisfying the contract for
	 * {@link Provider#get()}.
	 */
	@Override
	public DpsPluginJSInterceptor get()
	{
		DpsPluginJSInterceptor result = new DpsPluginJSInterceptor();
		return result;
	}

}
