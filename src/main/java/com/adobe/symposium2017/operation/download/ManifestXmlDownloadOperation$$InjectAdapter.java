package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for com.adobe.symposium2017.operation.download.ManifestXmlDownloadOperation
 */
public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation> implements MembersInjector<ManifestXmlDownloadOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // The null provide key means members injection only: the constructor needs runtime arguments,
    // so Dagger never creates this operation itself.
    super(null, "members/com.adobe.symposium2017.operation.download.ManifestXmlDownloadOperation", false, ManifestXmlDownloadOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>)linker.requestBinding("com.adobe.symposium2017.logging.LoggingService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractDynamicContentDownloadOperation>)linker.requestBinding("members/com.adobe.symposium2017.operation.download.AbstractDynamicContentDownloadOperation", ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies. Should only be called after the
   * method {@link Binding#attach} has been invoked on all this
   * binding's dependencies.
   * 
   * @param getBindings the list to which this binding's dependencies must be added
   * @param injectMembersBindings the list to which this binding's members' dependencies must be added
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * ordering dependencies using the ordering provided to {@link #getDependencies}.
   */
  @Override
  public void injectMembers(ManifestXmlDownloadOperation object) {
    // Fields are assigned directly, so they must stay non-private. Superclass members are injected
    // after this class's own fields.
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    supertype.injectMembers(object);
  }

}
