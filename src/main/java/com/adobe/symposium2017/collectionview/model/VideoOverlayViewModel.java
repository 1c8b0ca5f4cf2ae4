/*
 * Holds a video overlay's playback state, its seek time and playing flag, behind the base class's
 * read/write lock, and signals listeners when a setter is told to dispatch. Setters store the
 * value under the write lock, then dispatch after unlocking and pass the sender to listeners. The
 * class also keeps a finished seek time and an analytics tracker built at construction.
 */
package com.adobe.symposium2017.collectionview.model;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.OverlayTracker;
import com.adobe.symposium2017.analytics.VideoOverlayTracker;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.content.overlays.CustomVideoView;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * Encapsulate the Video Overlay's model state. The model state includes:
 *
 * - The current seek time of the video player
 * - Whether the video is playing or paused
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {
  private int _seekTime = 0;
  private boolean _isPlaying = false;
  /**
   * Stays -1 until setFinishedSeekTime is called; it is read and written without taking the lock.
   */
  private int _finishedPlayingSeekTime = -1;
  /**
   * Field initializers run after the superclass constructor, which has already called
   * inject(this), so _signalFactory is read only after that call.
   */
  private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
  private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();
  private VideoOverlayTracker _tracker;

  public VideoOverlayViewModel(final VideoOverlay overlay, final DynamicContent article,
                               final CollectionElement collectionElement) {
    super(overlay, article);

    MainApplication.getApplication().getApplicationGraph().inject(this);

    // The cast throws ClassCastException if the DynamicContent passed in is not an Article.
    this._tracker = new VideoOverlayTracker(overlay, (Article) article, collectionElement);
  }

  public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
    return _seekTimeChangedSignal;
  }

  public void setSeekTime(final int seekTime, final CustomVideoView sender, final DispatchChange dispatchChange) {
    _writeLock.lock();

    try {
      _seekTime = seekTime;
    } finally {
      _writeLock.unlock();
    }

    // With NO, the value still changes but listeners are not told.
    if (dispatchChange == DispatchChange.YES)
      _seekTimeChangedSignal.dispatch(sender);
  }

  public int getSeekTime() {
    _readLock.lock();

    try {
      return _seekTime;
    } finally {
      _readLock.unlock();
    }
  }

  public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
    return _isPlayingChangedSignal;
  }

  public void setPlaying(final boolean playing, final Object sender, final DispatchChange dispatchChange) {
    _writeLock.lock();

    try {
      _isPlaying = playing;
    } finally {
      _writeLock.unlock();
    }

    // Dispatch happens outside the lock, as in setSeekTime.
    if (dispatchChange == DispatchChange.YES)
      _isPlayingChangedSignal.dispatch(sender);
  }

  public boolean isPlaying() {
    _readLock.lock();

    try {
      return _isPlaying;
    } finally {
      _readLock.unlock();
    }
  }

  public void setFinishedSeekTime(final int finishedPlayingSeekTime) {
    _finishedPlayingSeekTime = finishedPlayingSeekTime;
  }

  public int getFinishedSeekTime() {
    return _finishedPlayingSeekTime;
  }

  /**
   * Returns to the initial state without dispatching either signal; the finished seek time is left
   * unchanged.
   */
  public void reset() {
    _writeLock.lock();

    try {
      _isPlaying = false;
      _seekTime = 0;
    } finally {
      _writeLock.unlock();
    }
  }

  public OverlayTracker getTracker() {
    return _tracker;
  }
}
