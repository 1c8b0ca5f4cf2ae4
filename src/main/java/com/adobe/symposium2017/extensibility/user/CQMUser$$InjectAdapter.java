/*
 * Dagger binding that builds `CQMUser` instances and fills their three injected fields, then
 * passes the same object to the binding for the superclass members. `attach` must run before `get`
 * or `injectMembers`, because the binding fields stay null until the linker resolves them.
 * `getDependencies` reports those bindings so the graph links them first.
 */
package com.adobe.symposium2017.extensibility.user;

import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.extensibility.CQMCordovaPlugin;
import com.adobe.symposium2017.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} to provide {@link CQMUser} and inject its members, including
 * those of its superclass.
 */
public final class CQMUser$$InjectAdapter extends Binding<CQMUser>
        implements MembersInjector<CQMUser>, Provider<CQMUser> {
    /**
     * Resolved in `attach`; `injectMembers` copies each binding's `get()` value into the matching
     * package-private field of `CQMUser`.
     */
    private Binding<EntitlementService> _entitlementService;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<NetworkUtils> _networkUtils;

    /**
     * Members-only binding for the superclass, so its fields get filled without creating a new
     * instance.
     */
    private Binding<CQMCordovaPlugin> supertype;

    public CQMUser$$InjectAdapter() {
        // The first key names the provider binding and the second the members-injection key; false
        // marks it as not a singleton, so each `get()` builds a fresh `CQMUser`.
        super("com.adobe.symposium2017.extensibility.user.CQMUser", "members/com.adobe.symposium2017.extensibility.user.CQMUser", false, CQMUser.class);
    }

    @Override
    public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", CQMUser.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", CQMUser.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", CQMUser.class, getClass().getClassLoader());
        // Requested under the "members/" key because only `CQMCordovaPlugin`'s fields need
        // injecting into an object that already exists.
        supertype = (Binding<CQMCordovaPlugin>)linker.requestBinding("members/com.adobe.symposium2017.extensibility.CQMCordovaPlugin", CQMUser.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go to `injectMembersBindings` and none to `getBindings`, because `get()` uses
        // the no-argument constructor rather than an injected one.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public CQMUser get() {
        // The `CQMUser` constructor also asks the application graph to inject it, so the fields
        // set below are assigned a second time.
        CQMUser result = new CQMUser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CQMUser object) {
        object._entitlementService = _entitlementService.get();
        object._authenticationModel = _authenticationModel.get();
        object._networkUtils = _networkUtils.get();
        // Subclass fields are set first, then the superclass binding fills the inherited ones on
        // the same object.
        supertype.injectMembers(object);
    }

}
