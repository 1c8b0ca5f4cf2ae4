/*
 * Lets the Dagger runtime build and fill OverlayFactory objects. attach asks the Linker for one
 * binding per injected dependency, and getDependencies reports those bindings to the graph. get
 * builds a new OverlayFactory with its no-argument constructor and then fills it through
 * injectMembers. attach must run before get or injectMembers, because both read the binding fields
 * that only attach sets.
 */
package com.adobe.symposium2017.content.overlays;

import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.RendererFactory;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.BitmapUtils;
import com.adobe.symposium2017.utils.MediaUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
  /**
   * Each Binding field stands for one same-named injected field of OverlayFactory and stays null
   * until attach assigns it.
   */
  private Binding<ArticleViewUtils> _articleViewUtils;

  private Binding<BitmapFactory> _bitmapFactory;

  private Binding<BitmapUtils> _bitmapUtils;

  private Binding<BackgroundExecutor> _executor;

  private Binding<MediaPlaybackManager> _mediaManager;

  private Binding<MediaUtils> _mediaUtils;

  private Binding<RendererFactory> _rendererFactory;

  private Binding<SignalFactory> _signalFactory;

  private Binding<ThreadUtils> _threadUtils;

  public OverlayFactory$$InjectAdapter() {
    // The first two strings are the keys for providing an OverlayFactory and for injecting its
    // members, and the true flag marks the binding as a singleton, matching the @Singleton on
    // OverlayFactory.
    super("com.adobe.symposium2017.content.overlays.OverlayFactory", "members/com.adobe.symposium2017.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified class name and names
    // OverlayFactory.class as the requester, and this class's loader is used to look the type up.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.symposium2017.content.RendererFactory", OverlayFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", OverlayFactory.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.symposium2017.image.BitmapFactory", OverlayFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", OverlayFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", OverlayFactory.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.adobe.symposium2017.utils.BitmapUtils", OverlayFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", OverlayFactory.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.symposium2017.content.MediaPlaybackManager", OverlayFactory.class, getClass().getClassLoader());
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.adobe.symposium2017.utils.MediaUtils", OverlayFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into injectMembersBindings and none into getBindings, because
    // OverlayFactory gets everything through field injection and has only a no-argument
    // constructor.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
  }

  @Override
  public OverlayFactory get() {
    // Each call constructs a fresh object, and this adapter keeps no instance of its own.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OverlayFactory object) {
    // The fields are package-private on OverlayFactory, so this adapter, in the same package,
    // assigns them directly in the order attach requested them.
    object._rendererFactory = _rendererFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
