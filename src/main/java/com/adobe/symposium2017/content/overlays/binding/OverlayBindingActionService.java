package com.adobe.symposium2017.content.overlays.binding;

import android.view.View;

import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.CollectionFragment;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Per collection fragment: knows the overlay views of each article by overlay id, so that button
 * actions can find their targets, and runs action tasks in the background. Running tasks are
 * cancelled when the fragment is destroyed.
 */
public class OverlayBindingActionService {
    private final BackgroundExecutor _executor;
    private final Map<String, Map<String, View>> _overlaysByArticle = new HashMap<>();
    private final Set<Future<?>> _runningTasks = new HashSet<>();
    private CollectionContext _collectionContext;

    // Signals hold their handlers weakly: the service keeps its own.
    private final Signal.Handler<Void> _destroyedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            cancelAllTasks();
        }
    };

    public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment) {
        _executor = executor;
        if (fragment != null) {
            fragment.getDestroyedSignal().add(_destroyedHandler);
        }
    }

    /**
     * Called by the collection context that owns this service while it is being constructed.
     */
    public void postConstruct(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    public synchronized void registerOverlay(Article article, Overlay overlay, View view) {
        Map<String, View> overlays = _overlaysByArticle.get(article.getId());
        if (overlays == null) {
            overlays = new HashMap<>();
            _overlaysByArticle.put(article.getId(), overlays);
        }
        overlays.put(overlay.id, view);
    }

    public synchronized void unregisterOverlay(Article article, Overlay overlay) {
        Map<String, View> overlays = _overlaysByArticle.get(article.getId());
        if (overlays != null) {
            overlays.remove(overlay.id);
            if (overlays.isEmpty()) {
                _overlaysByArticle.remove(article.getId());
            }
        }
    }

    /**
     * The registered view of the overlay with this id in the article, or null.
     */
    public synchronized View getOverlayById(Article article, String overlayId) {
        Map<String, View> overlays = _overlaysByArticle.get(article.getId());
        return overlays == null ? null : overlays.get(overlayId);
    }

    /**
     * Runs an action task (from OverlayActionTasks) in the background.
     */
    public void runTask(final Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            final Future<?>[] future = new Future<?>[1];
            future[0] = _executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        DpsLog.w(DpsLogCategory.OVERLAYS, "Action task ended: %s", e);
                    } finally {
                        synchronized (OverlayBindingActionService.this) {
                            _runningTasks.remove(future[0]);
                        }
                    }
                }
            });
            _runningTasks.add(future[0]);
        }
    }

    public synchronized void cancelAllTasks() {
        for (Future<?> future : _runningTasks) {
            future.cancel(true);
        }
        _runningTasks.clear();
    }
}
