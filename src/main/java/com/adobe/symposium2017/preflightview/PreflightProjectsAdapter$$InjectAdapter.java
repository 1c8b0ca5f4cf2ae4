/*
 * Gives Dagger a members-only binding for PreflightProjectsAdapter: it fills the adapter's four
 * injected fields but never constructs the adapter. The linker first calls attach, which looks up
 * a binding for each dependency by its key string. getDependencies then reports those bindings so
 * the graph can check and link them, and injectMembers reads an instance from each one into the
 * matching package-visible field. attach has to run before injectMembers, because until then the
 * binding fields are null.
 */
package com.adobe.symposium2017.preflightview;

import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members-injector binding for PreflightProjectsAdapter.
 * Injects PreflightProjectsAdapter's @Inject members.
 */
public final class PreflightProjectsAdapter$$InjectAdapter extends Binding<PreflightProjectsAdapter>
    implements MembersInjector<PreflightProjectsAdapter> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<EntitlementService> _entitlementService;

    public PreflightProjectsAdapter$$InjectAdapter() {
            // The null provide key and the "members/" key make this a binding that only injects
            // members, and the false flag means it is not a singleton.
            super(null, "members/com.adobe.symposium2017.preflightview.PreflightProjectsAdapter", false, PreflightProjectsAdapter.class);
        }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the fully qualified class name of the dependency, the adapter class is
        // passed as the class that requires it, and this class's loader is used to resolve it.
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", PreflightProjectsAdapter.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings go into the members-injection set and none into the get set, since the
        // graph never builds the adapter itself.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_entitlementService);
    }

    @Override
    public void injectMembers(PreflightProjectsAdapter object) {
        // get() is called again on every injection, so whether adapters share instances depends on
        // how each bound type is scoped.
        object._preferencesService = _preferencesService.get();
        object._threadUtils = _threadUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._entitlementService = _entitlementService.get();
    }
    }
