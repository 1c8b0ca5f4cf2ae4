/*
 * Builds and injects FullscreenVideoActivity instances for the Dagger object graph. attach looks
 * up bindings for the activity's three injected fields and for DpsActivity's members.
 * getDependencies reports those bindings, and injectMembers sets the fields from them before
 * handing the same object to the parent-class binding. get creates a new instance and then runs
 * that injection.
 */
package com.adobe.symposium2017.content.overlays;

import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger inject adapter for the fullscreen video activity.
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity>
        implements MembersInjector<FullscreenVideoActivity>, Provider<FullscreenVideoActivity> {
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<ViewFactory> _viewFactory;

    /**
     * Members-only binding for DpsActivity, used to fill the fields the parent class declares.
     */
    private Binding<DpsActivity> supertype;

    public FullscreenVideoActivity$$InjectAdapter() {
        // The first key provides the type and the "members/" key injects into an existing
        // instance; false marks the binding as not a singleton.
        super("com.adobe.symposium2017.content.overlays.FullscreenVideoActivity", "members/com.adobe.symposium2017.content.overlays.FullscreenVideoActivity", false,
                FullscreenVideoActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", FullscreenVideoActivity.class, getClass().getClassLoader());
        _mediaManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.adobe.symposium2017.content.MediaPlaybackManager", FullscreenVideoActivity.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.adobe.symposium2017.utils.factories.ViewFactory", FullscreenVideoActivity.class, getClass().getClassLoader());
        // Must-have-injections is off, so linking does not fail when DpsActivity declares no
        // injected members.
        supertype = (Binding<DpsActivity>)linker.requestBinding("members/com.adobe.symposium2017.utils.DpsActivity", FullscreenVideoActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go in the members set and none in the get set, because the activity is built
        // with its no-arg constructor and only its fields use these bindings.
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FullscreenVideoActivity get() {
        FullscreenVideoActivity result = new FullscreenVideoActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FullscreenVideoActivity object) {
        // The adapter shares the activity's package, so it can assign these package-visible fields
        // directly.
        object._deviceUtils = _deviceUtils.get();
        object._mediaManager = _mediaManager.get();
        object._viewFactory = _viewFactory.get();

        // Parent-class fields are filled after the subclass's own fields.
        supertype.injectMembers(object);
    }
}
