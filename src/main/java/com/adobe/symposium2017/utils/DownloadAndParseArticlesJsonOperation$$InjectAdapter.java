/*
 * Supplies DownloadAndParseArticlesJsonOperation instances to the Dagger 1 graph, wiring in the
 * HTTP helper, the JSON parser and the background executor that the operation's execute method
 * uses. attach resolves the three bindings by key, and get constructs the object and calls
 * injectMembers, which reads each binding's current value into the matching field. Calling get
 * before attach would fail on the still-null binding fields.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DownloadAndParseArticlesJsonOperation$$InjectAdapter extends Binding<DownloadAndParseArticlesJsonOperation> implements MembersInjector<DownloadAndParseArticlesJsonOperation>, Provider<DownloadAndParseArticlesJsonOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<ArticlesJsonParser> _articlesJsonParser;
  private Binding<BackgroundExecutor> _executor;

  public DownloadAndParseArticlesJsonOperation$$InjectAdapter() {
    // The false flag makes the binding non-singleton, so each get call returns a fresh operation
    // with its own result field.
    super("com.adobe.symposium2017.utils.DownloadAndParseArticlesJsonOperation", "members/com.adobe.symposium2017.utils.DownloadAndParseArticlesJsonOperation", false, DownloadAndParseArticlesJsonOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _articlesJsonParser = (Binding<ArticlesJsonParser>)linker.requestBinding("com.adobe.symposium2017.utils.ArticlesJsonParser", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", DownloadAndParseArticlesJsonOperation.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_articlesJsonParser);
    injectMembersBindings.add(_executor);
  }

  @Override
  public DownloadAndParseArticlesJsonOperation get() {
    // Injection runs after construction because the dependencies are fields, not constructor
    // parameters.
    DownloadAndParseArticlesJsonOperation result = new DownloadAndParseArticlesJsonOperation();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DownloadAndParseArticlesJsonOperation object) {
    object._httpUtils = _httpUtils.get();
    object._articlesJsonParser = _articlesJsonParser.get();
    object._executor = _executor.get();
  }

}
