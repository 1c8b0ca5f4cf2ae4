/*
 * Base for view models that wrap a non-null model object together with its DynamicContent. The
 * constructor checks the model, then asks the application graph to inject dependencies. Subclasses
 * guard their own state with the shared read/write lock pair.
 */
package com.adobe.symposium2017.collectionview.model;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class AbstractContentViewModel<T> {
  public final T model;
  public final DynamicContent dynamicContent;
  @Inject SignalFactory _signalFactory;
  /**
   * Both locks come from one ReentrantReadWriteLock, so readers can run together while a writer
   * shuts them all out.
   */
  protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
  protected final Lock _writeLock =
          _lock.writeLock();
  protected final Lock _readLock =
          _lock.readLock();

  public AbstractContentViewModel(final T overlay, final DynamicContent dynamicContent) {
    if (overlay == null) {
      throw new IllegalArgumentException("Overlay must not be null");
    }

    this.model = overlay;
    this.dynamicContent = dynamicContent;

    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  public enum DispatchChange {
    YES,
    NO
  }
}
