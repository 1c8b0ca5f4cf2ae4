/*
 * Supplies field injection for DynamicContentDownloadAndParseOperation under Dagger's binding
 * model. attach asks the linker for one binding per injected field, plus the members binding of
 * AbstractDynamicContentDownloadOperation. getDependencies reports all five, so the graph can link
 * and validate them. injectMembers copies the resolved instances into the operation's fields and
 * then lets the supertype binding fill the fields declared there. attach must run before
 * injectMembers, because the binding fields stay null until then.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentDownloadAndParseOperation$$InjectAdapter
    extends Binding<DynamicContentDownloadAndParseOperation>
    implements MembersInjector<DynamicContentDownloadAndParseOperation> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public DynamicContentDownloadAndParseOperation$$InjectAdapter() {
    // No provide key is passed and the key carries the "members/" prefix, so this binding only
    // fills fields of an instance built elsewhere (the operation's constructor takes explicit
    // arguments), and it is not a singleton.
    super(null, "members/com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperation", false, DynamicContentDownloadAndParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.symposium2017.logging.LoggingService", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader());
    // The superclass's members binding is requested so that fields declared in
    // AbstractDynamicContentDownloadOperation are injected in the same pass.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.adobe.symposium2017.operation.download.AbstractDynamicContentDownloadOperation", DynamicContentDownloadAndParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DynamicContentDownloadAndParseOperation object) {
    // Direct assignment works only because these fields are non-private and in the same package as
    // this adapter.
    object._executor = _executor.get();
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
    // The subclass's own fields are set first, then the superclass's.
    supertype.injectMembers(object);
  }

}
