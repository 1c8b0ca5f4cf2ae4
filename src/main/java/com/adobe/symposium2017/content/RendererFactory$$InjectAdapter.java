/*
 * Builds and injects RendererFactory for Dagger. attach looks up five bindings, and
 * getDependencies splits them by use. get calls the constructor with the executor, then
 * injectMembers fills the four remaining fields, so a factory returned from get is fully wired.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.pdf.PdfManager;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * <p>Injection Binding for RendererFactory.</p>
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory>
    implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<FileUtils> _fileUtils;
  private Binding<PdfManager> _pdfManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;

  public RendererFactory$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the Singleton annotation on
    // RendererFactory.
    super("com.adobe.symposium2017.content.RendererFactory", "members/com.adobe.symposium2017.content.RendererFactory", true, RendererFactory.class);
  }

  @Override public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
        "com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", RendererFactory.class,
        getClass().getClassLoader());
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.adobe.symposium2017.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.symposium2017.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is needed by the constructor, so it goes in getBindings; the other four are
    // used only when fields are injected.
    getBindings.add(_executor);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override public RendererFactory get() {
    RendererFactory result = new RendererFactory(_executor.get());
    // Field injection must follow construction; without it the factory would pass null managers
    // and utilities to every renderer it creates.
    injectMembers(result);
    return result;
  }

  /**
   * This can also be called on its own for a factory built elsewhere, and it overwrites all four
   * fields each time.
   */
  @Override public void injectMembers(RendererFactory object) {
    object._pdfManager = _pdfManager.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._fileUtils = _fileUtils.get();
  }
}
