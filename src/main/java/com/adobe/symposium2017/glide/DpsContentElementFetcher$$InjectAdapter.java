/*
 * Members-only Dagger binding that sets `_safeKeyGenerator` on a `DpsContentElementFetcher` that
 * already exists; `attach` must resolve the binding before `injectMembers` calls `get()` on it.
 */
package com.adobe.symposium2017.glide;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} to inject members of {@link DpsContentElementFetcher}.
 */
public final class DpsContentElementFetcher$$InjectAdapter extends Binding<DpsContentElementFetcher>
        implements MembersInjector<DpsContentElementFetcher> {
    private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;

    public DpsContentElementFetcher$$InjectAdapter() {
        // The null provide key means the graph cannot construct a fetcher, only inject one built
        // elsewhere with its URL.
        super(null, "members/com.adobe.symposium2017.glide.DpsContentElementFetcher", false, DpsContentElementFetcher.class);
    }

    @Override
    public void attach(Linker linker) {
        _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>)linker.requestBinding("com.adobe.symposium2017.glide.DpsSafeKeyGenerator", DpsContentElementFetcher.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Reported so the linker resolves this binding before injection uses it.
        injectMembersBindings.add(_safeKeyGenerator);
    }

    @Override
    public void injectMembers(DpsContentElementFetcher object) {
        object._safeKeyGenerator = _safeKeyGenerator.get();
    }
}
