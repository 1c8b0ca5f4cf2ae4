/*
 * Watches a fixed list of content items and tells a listener to show or hide content for a key.
 * Each item is sorted into a pending set or a ready set by comparing its lifecycle ready-state
 * ordinal with a target state. The handler registers itself with every item's lifecycle delegate,
 * so each dispatch re-sorts that item. updateContentShown then signals only transitions: show when
 * pending becomes empty, hide when it fills again. Disabling unregisters the handler and clears
 * both sets, and enabling re-sorts the whole list.
 */
package com.adobe.symposium2017.content;

import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.overlays.IOverlayView;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentReadyHandler implements Signal.Handler<IContent> {
    /**
     * Both callbacks receive the key given to the constructor, so one listener can tell several
     * handlers apart.
     */
    public interface ContentReadyListener {
        void onShowContent(Object key);
        void onHideContent(Object key);
    }

    private final ThreadUtils _threadUtils;
    private final Object _key;
    private final ContentReadyListener _listener;
    private final IContentLifecycle.ReadyState _readyState;
    /**
     * Comparisons use enum ordinals, so a state declared later in ReadyState counts as at least as
     * ready as any earlier one.
     */
    private final int _readyStateOrdinal;
    private final Set<IContent> _pendingContent = new HashSet<>();
    private final Set<IContent> _readyContent = new HashSet<>();
    private final List<IContent> _contentList;
    private boolean _enabled = true;
    /**
     * Records the last notification sent, so the listener hears only changes and never the same
     * callback twice in a row.
     */
    private boolean _contentShown = false;

    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener,
                               IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();

        // With an empty list nothing is pending, so the constructor itself reports the content as
        // shown.
        for (IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            // Registers even for items that are already ready, so that a later drop below the
            // target state moves them back to pending.
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }

        // May call the listener before the constructor returns.
        updateContentShown();
    }

    public void setEnabled(final boolean enabled) {
        // Repeating the current value does nothing, which avoids registering the handler twice
        // with each delegate.
        if (_enabled != enabled) {
            _enabled = enabled;
            for (IContent content : _contentList) {
                if (_enabled) {
                    IContentLifecycle.ReadyState state = content.getLifecycleDelegate().getReadyState();
                    if (state.ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    // Disabling neither resets _contentShown nor notifies the listener, so after
                    // re-enabling, updateContentShown compares against the state from before
                    // disabling.
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            if (_enabled) {
                updateContentShown();
            }
        }
    }

    @Override
    public void onDispatch(final IContent data) {
        // Dispatches from other threads are re-posted to the UI thread, and the return ends the
        // off-thread call, so the sets and the listener are only used on the main thread.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
            return;
        }

        // A dispatch that arrives while the handler is disabled, including one already queued
        // through runOnUiThread, is ignored.
        if (_enabled) {
            IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            if (readyState.ordinal() >= _readyStateOrdinal) {
                _readyContent.add(data);
                _pendingContent.remove(data);
            } else {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }
            DpsLog.v(DpsLogCategory.ARTICLE_VIEW,
                    "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                    _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(),
                    data.getClass().getSimpleName(),
                    (data instanceof IOverlayView) ? ((IOverlayView) data).getData().id : null);

            updateContentShown();
        }
    }

    private void updateContentShown() {
        // For example, with two items and only one ready, pending holds one item and a shown view
        // is hidden. When the second item reaches the target state, pending empties and
        // onShowContent fires once.
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else if (_contentShown) {
            _contentShown = false;
            _listener.onHideContent(_key);
        }
    }
}
