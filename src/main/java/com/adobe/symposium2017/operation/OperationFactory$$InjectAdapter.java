/*
 * Supplies OperationFactory instances to a Dagger 1 object graph, and fills the eighteen injected
 * fields of an OperationFactory that already exists. The linker first calls attach, which looks up
 * one binding per dependency by its type-name key. getDependencies then reports those bindings so
 * the graph can link and validate them. get constructs a new instance and hands it to
 * injectMembers, which writes each binding's value into the matching package-private field. attach
 * must run before get or injectMembers, because the binding fields stay null until then.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.articlemodel.parser.ArticleXmlReader;
import com.adobe.symposium2017.articlemodel.parser.DynamicContentManifestXmlReader;
import com.adobe.symposium2017.articlemodel.parser.FolioXmlReader;
import com.adobe.symposium2017.articlemodel.parser.ManifestJsonReader;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * The class is a binding, a members injector and a provider at once. The graph can create a fresh
 * OperationFactory through get, or fill the fields of one it did not construct through
 * injectMembers; both paths use the same resolved bindings.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
  /**
   * Each field holds the binding resolved for one dependency of OperationFactory. All are null
   * until attach runs, and calling get or injectMembers earlier throws NullPointerException on the
   * first of them.
   */
  private Binding<ObjectGraph> _applicationGraph;
  private Binding<DpsDownloadManager> _downloadManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<StreamFactory> _streamFactory;
  private Binding<ArticleXmlReader> _articleXmlReader;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<DynamicContentManifestXmlReader> _manifestXmlReader;
  private Binding<ManifestJsonReader> _manifestJsonReader;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<SearchEvents> _searchEvents;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public OperationFactory$$InjectAdapter() {
    super("com.adobe.symposium2017.operation.OperationFactory", "members/com.adobe.symposium2017.operation.OperationFactory", true, OperationFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses the fully qualified type name as key and names OperationFactory as the
    // requester, so a missing binding is reported against it. It loads the key's class through
    // this adapter's class loader. The unchecked cast is needed because requestBinding returns a
    // binding of unknown type.
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
    _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.adobe.symposium2017.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", OperationFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", OperationFactory.class, getClass().getClassLoader());
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.adobe.symposium2017.utils.factories.StreamFactory", OperationFactory.class, getClass().getClassLoader());
    _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("com.adobe.symposium2017.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.adobe.symposium2017.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
    _manifestXmlReader = (Binding<DynamicContentManifestXmlReader>) linker.requestBinding("com.adobe.symposium2017.articlemodel.parser.DynamicContentManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
    _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("com.adobe.symposium2017.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.SearchEvents", OperationFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", OperationFactory.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", OperationFactory.class, getClass().getClassLoader());
  }

  /**
   * All eighteen bindings go into injectMembersBindings and none into getBindings, because
   * OperationFactory has a no-argument constructor and receives every dependency through fields.
   * The graph uses this set to link and check dependencies before building any instance.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_articleXmlReader);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_manifestXmlReader);
    injectMembersBindings.add(_manifestJsonReader);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public OperationFactory get() {
    // Construction comes first and the fields are filled afterwards. The returned object is
    // complete, but the constructor itself sees every field as null.
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OperationFactory object) {
    // Each binding's get supplies the instance for that dependency and writes it straight into the
    // field of the same name. The graph field is set here like the others, and the factory needs
    // it before it can create any operation.
    object._applicationGraph = _applicationGraph.get();
    object._downloadManager = _downloadManager.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
    object._deviceUtils = _deviceUtils.get();
    object._streamFactory = _streamFactory.get();
    object._articleXmlReader = _articleXmlReader.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._manifestXmlReader = _manifestXmlReader.get();
    object._manifestJsonReader = _manifestJsonReader.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._databaseUtils = _databaseUtils.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._searchEvents = _searchEvents.get();
    object._collectionEvents = _collectionEvents.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
