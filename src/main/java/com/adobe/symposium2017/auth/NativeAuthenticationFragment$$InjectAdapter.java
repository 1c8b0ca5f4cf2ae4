/*
 * Builds and fills NativeAuthenticationFragment instances for Dagger's object graph. The linker
 * first calls attach, which looks up one binding per injected field by its type's fully qualified
 * name. getDependencies then reports those bindings as members-injection dependencies so the graph
 * can link and validate them. Finally get or injectMembers copies each binding's current value
 * into the matching package-visible field of the fragment. attach must run before the other
 * methods, since until then every binding field is null.
 */
package com.adobe.symposium2017.auth;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.ExternalIntentHandler;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NativeAuthenticationFragment>} implementation which satisfies
 * Dagger's infrastructure requirements: it injects the {@code @Inject} annotated
 * fields and provides access to its known dependencies.
 */
public final class NativeAuthenticationFragment$$InjectAdapter extends Binding<NativeAuthenticationFragment>
        implements Provider<NativeAuthenticationFragment>, MembersInjector<NativeAuthenticationFragment> {
    private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
    private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<EntitlementService> _entitlementService;
    private Binding<SettingsService> _settingsService;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    /**
     * The first key is the provide key and the second the members-injection key; false makes this
     * binding non-singleton, so each get call builds a new fragment.
     */
    public NativeAuthenticationFragment$$InjectAdapter() {
        super("com.adobe.symposium2017.auth.NativeAuthenticationFragment", "members/com.adobe.symposium2017.auth.NativeAuthenticationFragment", false, NativeAuthenticationFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request names the dependency by its class name, passes the fragment class as the
        // requester, and uses this adapter's class loader to find the binding; the returned
        // binding's value is read only later, in injectMembers.
        _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationHandlerFactory", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("com.adobe.symposium2017.auth.AuthProgressDialogFactory", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.symposium2017.utils.ExternalIntentHandler", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", NativeAuthenticationFragment.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", NativeAuthenticationFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally to collect dependencies at run time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine go into the members-injection set and none into getBindings, because the
        // fragment receives them through fields, not constructor arguments.
        injectMembersBindings.add(_authenticationHandlerFactory);
        injectMembersBindings.add(_authProgressDialogFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<NativeAuthenticationFragment>}.
     */
    @Override
    public NativeAuthenticationFragment get() {
        // The fragment's no-argument constructor also asks the application graph to inject it, so
        // the fields are assigned from the graph there and then again by injectMembers.
        NativeAuthenticationFragment result = new NativeAuthenticationFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * satisfying the contract for {@code MembersInjector<NativeAuthenticationFragment>}.
     */
    @Override
    public void injectMembers(NativeAuthenticationFragment object) {
        // Each line reads a binding's value without a null check, so every binding must have been
        // attached and linked first.
        object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
        object._authProgressDialogFactory = _authProgressDialogFactory.get();
        object._networkUtils = _networkUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._authenticationModel = _authenticationModel.get();
        object._entitlementService = _entitlementService.get();
        object._settingsService = _settingsService.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
