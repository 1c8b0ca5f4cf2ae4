/*
 * Supplies members injection for ManifestJsonDownloadOperation. attach resolves the LoggingService
 * and ChromeCustomization bindings and the members binding of
 * AbstractDynamicContentDownloadOperation, getDependencies reports all three for linking, and
 * injectMembers assigns the two fields before delegating to the superclass binding. attach must
 * run first, because every binding field is null until it does.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
    private Binding<LoggingService> _loggingService;
    private Binding<ChromeCustomization> _chromeCustomization;
    /**
     * Members binding of the superclass, which fills the fields
     * AbstractDynamicContentDownloadOperation declares for injection.
     */
    private Binding<AbstractDynamicContentDownloadOperation> supertype;

    public ManifestJsonDownloadOperation$$InjectAdapter() {
        super(null, "members/com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation", false, com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation.class);
    }

    @Override
    public void attach(Linker linker) {
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.symposium2017.logging.LoggingService", com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation.class, getClass().getClassLoader());
        // Requests a members binding, not a provider, because the operation object already exists
        // when injection happens.
        supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.download.AbstractDynamicContentDownloadOperation", com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set, since none of them feeds a constructor.
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation object) {
        // Fields of this class are set before the superclass's injected fields are filled.
        object._loggingService = _loggingService.get();
        object._chromeCustomization = _chromeCustomization.get();
        supertype.injectMembers(object);
    }

}
