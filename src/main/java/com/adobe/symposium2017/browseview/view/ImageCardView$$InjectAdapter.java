/*
 * Injects an ImageCardView's dependencies through the Dagger 1 binding protocol. The linker calls
 * attach first, which resolves one binding per injected field plus the members binding of the
 * CardView superclass. getDependencies then reports all of them so the graph can be checked.
 * injectMembers later copies one instance from each binding into the view's package-private fields
 * and finally lets the superclass binding fill CardView's own fields. attach must run before the
 * other two methods, because every binding field stays null until then.
 */
package com.adobe.symposium2017.browseview.view;

import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.BannerEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.operation.download.ApplicationDownloadManager;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Injection Glue
 */
public final class ImageCardView$$InjectAdapter extends Binding<ImageCardView> implements MembersInjector<ImageCardView> {
    /**
     * One resolved binding for each ImageCardView field that receives an injected value; all are
     * null until attach assigns them.
     */
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<FontUtils> _fontUtils;
    private Binding<OperationManager> _operationManager;
    private Binding<ApplicationDownloadManager> _downloadManager;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<OperationFactory> _operationFactory;
    /**
     * Members binding for the CardView superclass, so fields declared there are injected as well.
     */
    private Binding<CardView> supertype;

    public ImageCardView$$InjectAdapter() {
        // The null provide key means this binding can only inject members into an ImageCardView
        // that already exists and never creates one. The members key string is what the linker
        // looks it up by, false marks it as not a singleton, and ImageCardView.class is passed as
        // the requester.
        super(null, "members/com.adobe.symposium2017.browseview.view.ImageCardView", false, ImageCardView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified name of the field's type, loaded through this adapter's
        // own class loader.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", ImageCardView.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", ImageCardView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", ImageCardView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", ImageCardView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", ImageCardView.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.ArticleEvents", ImageCardView.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.BannerEvents", ImageCardView.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", ImageCardView.class, getClass().getClassLoader());
        _operationManager = (Binding<OperationManager>) linker.requestBinding("com.adobe.symposium2017.operation.OperationManager", ImageCardView.class, getClass().getClassLoader());
        _downloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("com.adobe.symposium2017.operation.download.ApplicationDownloadManager", ImageCardView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", ImageCardView.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.adobe.symposium2017.operation.OperationFactory", ImageCardView.class, getClass().getClassLoader());
        // The supertype uses a members key, and the flags false and true mean the lookup does not
        // demand injectable members on CardView and treats the binding as a library binding.
        supertype = (Binding<CardView>) linker.requestBinding("members/com.adobe.symposium2017.browseview.view.CardView", ImageCardView.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All thirteen bindings are members-injection dependencies; getBindings stays empty
        // because this adapter never provides instances.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ImageCardView object) {
        // Direct assignment works because the target fields are package-private and this class
        // shares their package. get() is called on every injection, so whether two card views
        // share an instance depends on how the graph binds each type.
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._fontUtils = _fontUtils.get();
        object._operationManager = _operationManager.get();
        object._downloadManager = _downloadManager.get();
        object._deviceUtils = _deviceUtils.get();
        object._operationFactory = _operationFactory.get();
        // Superclass fields are injected last, after all of this class's own fields are set.
        supertype.injectMembers(object);
    }
}
