/*
 * A Dagger injection adapter that supplies TestDpsDownloadTaskFragment with its ThreadUtils and
 * DpsDownloadManager. The linker calls attach to resolve both bindings by their class-name keys,
 * and getDependencies reports them. get or injectMembers then copies the bound instances into the
 * fragment's fields, so attach must run before either of those.
 */
package com.adobe.symposium2017.placeholder;

import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} that assists in constructing the object graph and
 * injecting related objects for the {@link com.adobe.symposium2017.placeholder.TestDpsDownloadTaskFragment}
 * class.
 */
public final class TestDpsDownloadTaskFragment$$InjectAdapter extends Binding<TestDpsDownloadTaskFragment> implements MembersInjector<TestDpsDownloadTaskFragment>, Provider<TestDpsDownloadTaskFragment> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DpsDownloadManager> _downloadManager;

    public TestDpsDownloadTaskFragment$$InjectAdapter() {
        super("com.adobe.symposium2017.placeholder.TestDpsDownloadTaskFragment", "members/com.adobe.symposium2017.placeholder.TestDpsDownloadTaskFragment", false,  TestDpsDownloadTaskFragment.class);   }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>)  linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
        _downloadManager = (Binding<DpsDownloadManager>)  linker.requestBinding("com.adobe.symposium2017.downloadmanager.DpsDownloadManager", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into injectMembersBindings and none into getBindings. The fragment is
        // built with its no-argument constructor and receives everything through its fields.
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_downloadManager);
    }

    @Override
    public TestDpsDownloadTaskFragment get() {
        // Each call creates a new fragment.
        TestDpsDownloadTaskFragment result = new TestDpsDownloadTaskFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TestDpsDownloadTaskFragment object) {
        // The fields are assigned directly, so they must stay visible from this package. Each get
        // on a binding returns whatever that binding provides, which may be a shared instance or a
        // new one.
        object._threadUtils = _threadUtils.get();
        object._downloadManager = _downloadManager.get();
    }

}
