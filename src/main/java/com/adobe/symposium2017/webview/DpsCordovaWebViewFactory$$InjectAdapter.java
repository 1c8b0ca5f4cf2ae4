package com.adobe.symposium2017.webview;

import com.adobe.symposium2017.utils.ExtensibilityUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link DpsCordovaWebViewFactory}
 */
public final class DpsCordovaWebViewFactory$$InjectAdapter extends Binding<DpsCordovaWebViewFactory>
		implements MembersInjector<DpsCordovaWebViewFactory>, Provider<DpsCordovaWebViewFactory>
{
	/**
	 * Constructor dependency, resolved in attach and read in get.
	 */
	private Binding<BackgroundExecutor> executorBinding;
	/**
	 * Field dependency, copied into _extensibilityUtils by injectMembers.
	 */
	private Binding<ExtensibilityUtils> extensibilityUtilsBinding;

	public DpsCordovaWebViewFactory$$InjectAdapter()
	{
		// First key is used for provision, the members/ key for field injection; true marks the
		// binding as a singleton.
		super("com.adobe.symposium2017.webview.DpsCordovaWebViewFactory", "members/com.adobe.symposium2017.webview.DpsCordovaWebViewFactory", true, DpsCordovaWebViewFactory.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker)
	{
		executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
		extensibilityUtilsBinding = (Binding<ExtensibilityUtils>) linker.requestBinding("com.adobe.symposium2017.utils.ExtensibilityUtils", DpsCordovaWebViewFactory.class, getClass().getClassLoader());
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical
	 * graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		getBindings.add(executorBinding);
		// The utils binding goes in the members set because it is injected after construction, not
		// passed to the constructor.
		injectMembersBindings.add(extensibilityUtilsBinding);
	}

	/**
	 * Returns the fully provisioned instance satisfying the contract for
	 * {@link Provider#get()}.
	 */
	@Override
	public DpsCordovaWebViewFactory get()
	{
		// Constructor runs first, then field injection; _extensibilityUtils stays null until
		// injectMembers returns.
		DpsCordovaWebViewFactory result = new DpsCordovaWebViewFactory(executorBinding.get());
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance,
	 * satisfying the contract for {@link MembersInjector#injectMembers(Object)}.
	 */
	@Override
	public void injectMembers(DpsCordovaWebViewFactory object)
	{
		object._extensibilityUtils = extensibilityUtilsBinding.get();
	}

}
