package com.adobe.symposium2017.content;

import com.adobe.symposium2017.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provider and members injector for the MediaPlaybackManager singleton.
 */
public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements Provider<MediaPlaybackManager>, MembersInjector<MediaPlaybackManager> {
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // True marks the binding as a singleton, in line with the class's @Singleton.
    super("com.adobe.symposium2017.content.MediaPlaybackManager", "members/com.adobe.symposium2017.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _mediaUtils = (Binding<MediaUtils>)linker.requestBinding("com.adobe.symposium2017.utils.MediaUtils", MediaPlaybackManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather dependencies for this adapter.
   * @param getBindings the collection of dependencies requested
   * @param injectMembersBindings the collection of injectable members dependencies requested
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Returns a fully-injected instance of {@code T}.
   */
  @Override
  public MediaPlaybackManager get() {
    // The constructor may already inject from the application graph. injectMembers then sets
    // _mediaUtils again from this binding.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields on an instance.
   * @param object the instance of T requiring injection
   */
  @Override
  public void injectMembers(MediaPlaybackManager object) {
    // _mediaUtils is the only injected field.
    object._mediaUtils = _mediaUtils.get();
  }

}
