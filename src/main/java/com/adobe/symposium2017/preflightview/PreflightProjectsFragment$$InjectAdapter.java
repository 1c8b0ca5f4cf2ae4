/*
 * Dagger binding that can both create a PreflightProjectsFragment and fill its two injected
 * fields. attach resolves the ThreadUtils and PreflightModel bindings by key, and getDependencies
 * reports them for linking. get builds a fragment with the no-argument constructor and then
 * injects it. injectMembers can also be called on its own for a fragment that already exists, but
 * only after attach has run.
 */
package com.adobe.symposium2017.preflightview;

import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger members-injector binding for PreflightProjectsFragment.
 * Injects PreflightProjectsFragment's @Inject members.
 */
public final class PreflightProjectsFragment$$InjectAdapter extends Binding<PreflightProjectsFragment>
    implements Provider<PreflightProjectsFragment>, MembersInjector<PreflightProjectsFragment> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<PreflightModel> _preflightModel;

    public PreflightProjectsFragment$$InjectAdapter() {
            // Setting both a provide key and a members key lets the graph supply new fragments by
            // type and also inject existing ones; false means it is not a singleton.
            super("com.adobe.symposium2017.preflightview.PreflightProjectsFragment", "members/com.adobe.symposium2017.preflightview.PreflightProjectsFragment", false, PreflightProjectsFragment.class);
        }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", PreflightProjectsFragment.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.adobe.symposium2017.preflightview.PreflightModel", PreflightProjectsFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_preflightModel);
    }

    @Override
    public PreflightProjectsFragment get() {
        // Construction and injection happen together here, so a fragment returned by get already
        // has both fields set.
        PreflightProjectsFragment result = new PreflightProjectsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreflightProjectsFragment object) {
        object._threadUtils = _threadUtils.get();
        object._preflightModel = _preflightModel.get();
    }
    }
