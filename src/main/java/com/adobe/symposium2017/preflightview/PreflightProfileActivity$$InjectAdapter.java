package com.adobe.symposium2017.preflightview;

import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the dependencies of
 * com.adobe.symposium2017.preflightview.PreflightProfileActivity.
 */
public final class PreflightProfileActivity$$InjectAdapter extends Binding<PreflightProfileActivity> implements MembersInjector<PreflightProfileActivity>, Provider<PreflightProfileActivity> {

  private Binding<DeviceUtils> _deviceUtils;
  private Binding<PinManager> _pinManager;
  /**
   * Binding for members declared in DpsActivity, so fields in the superclass are injected too.
   */
  private Binding<DpsActivity> supertype;

  public PreflightProfileActivity$$InjectAdapter() {
    // false: not a singleton, so each get() builds a new activity.
    super("com.adobe.symposium2017.preflightview.PreflightProfileActivity", "members/com.adobe.symposium2017.preflightview.PreflightProfileActivity", false, PreflightProfileActivity.class);
  }

  /**
   * Used internally link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", PreflightProfileActivity.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", PreflightProfileActivity.class, getClass().getClassLoader());
    // Uses a members key. false means DpsActivity need not have injectable members, and true
    // treats it as a library binding that is not reported when unused.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.adobe.symposium2017.utils.DpsActivity", PreflightProfileActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to retrieve a list of dependencies of
   * the class associated with this Binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a new instance of the class that this Binding
   * represents with all of it's field's "injected" at
   * run time.
   */
  @Override
  public PreflightProfileActivity get() {
    // The constructor itself injects through the application graph before injectMembers runs.
    PreflightProfileActivity result = new PreflightProfileActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Takes an existing instance of the class represented by
   * this Binding and "inject" all field's with their run
   * time dependencies.
   */
  @Override
  public void injectMembers(PreflightProfileActivity object) {
    // The class's own fields are set first, then the superclass's through supertype.
    object._deviceUtils = _deviceUtils.get();
    object._pinManager = _pinManager.get();
    supertype.injectMembers(object);
  }

}
