/*
 * Coordinates download priority across the app. Fragment-level entity managers form a stack, and
 * only the top one is subscribed to the caching-window handler; a manager pushed on top pauses the
 * previous one by adding this object as a blocker. While the top manager reports pending
 * downloads, the handler blocks low-priority operations and pauses pin downloads, and it lifts
 * both when the state clears. Views waiting on image loads separately block low-priority
 * operations for as long as at least one is registered. Adding and removing fragment managers must
 * happen on the main thread.
 */
package com.adobe.symposium2017.operation.download;

import android.view.View;

import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationDownloadManager {

	private final ThreadUtils _threadUtils;
	private final PinManager _pinManager;
	private final OperationManager _operationManager;

	/**
	 * The top of the stack is the active fragment manager; entries below it stay blocked until it
	 * is removed.
	 */
	private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<AbstractEntityDownloadManager>();
	private boolean _cachingWindowHasPendingDownloads = false;
	/**
	 * Guarded by its own monitor, so view registration may come from any thread.
	 */
	private final Set<View> _pendingGlideViews = new HashSet<View>();

	private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>() {
		@Override
		public void onDispatch(final Boolean hasArticlesWithPendingDownloads) {
			// Locks the handler object, not the outer manager; the blocker registered and
			// unregistered below is the handler too, distinct from the outer object the image-view
			// path uses, so the two blocks are counted separately.
			synchronized (this) {
				if (_cachingWindowHasPendingDownloads != hasArticlesWithPendingDownloads) {
					_cachingWindowHasPendingDownloads = hasArticlesWithPendingDownloads;
					DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Caching window has pending article downloads: %b", _cachingWindowHasPendingDownloads);
					if (_cachingWindowHasPendingDownloads) {
						_operationManager.registerBlockerOnLowPriorityOperations(this);
						_pinManager.pauseDownloads();
					} else {
						_operationManager.unregisterBlockerOnLowPriorityOperations(this);
						_pinManager.resumeDownloads();

					}
				}
			}
		}
	};

	@Inject
	public ApplicationDownloadManager(final ThreadUtils threadUtils, final PinManager pinManager, final OperationManager operationManager) {
		_threadUtils = threadUtils;
		_pinManager = pinManager;
		_operationManager = operationManager;
	}

	public void addFragmentDownloadManager(final AbstractEntityDownloadManager downloadManager) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
		}
		// Unsubscribing the old top keeps only one manager driving the handler at a time.
		if (!_fragmentDownloadManagers.empty()) { //pause current fragment download manager and unsubscribe from its signal
			final AbstractEntityDownloadManager oldDownloadManager = _fragmentDownloadManagers.peek();
			DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", oldDownloadManager.getEntity().getId());
			// The true flag asks the covered manager to pause downloads already running, not only
			// new ones.
			oldDownloadManager.addDownloadBlocker(this, true);
			oldDownloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
		}
		DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", downloadManager.getEntity().getId());
		_fragmentDownloadManagers.push(downloadManager);
		downloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
		//notify the handler immediately with the new manager's current pending download state
		_cachingWindowHasDownloadsHandler.onDispatch(downloadManager.hasPendingDownloads());
	}

	public void removeFragmentDownloadManager(final AbstractEntityDownloadManager downloadManager) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
		}
		// Removing from an empty stack only logs an error and leaves state unchanged.
		if (_fragmentDownloadManagers.empty()) {
			DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager when there are none to remove.");
		} else if (_fragmentDownloadManagers.peek() == downloadManager) {
			_fragmentDownloadManagers.pop();
			downloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
			DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", downloadManager.getEntity().getId());
			// The newly exposed manager is resubscribed and its current state pushed to the
			// handler before its blocker is removed, so low-priority blocking reflects it before
			// it resumes.
			if (!_fragmentDownloadManagers.empty()) {
				final AbstractEntityDownloadManager oldDownloadManager = _fragmentDownloadManagers.peek();
				oldDownloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
				_cachingWindowHasDownloadsHandler.onDispatch(oldDownloadManager.hasPendingDownloads());
				DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", oldDownloadManager.getEntity().getId());
				oldDownloadManager.removeDownloadBlocker(this);
			} else {
				// With no managers left, forcing false lifts any blocker and resumes pinning left
				// over from the removed manager.
				_cachingWindowHasDownloadsHandler.onDispatch(false);
			}
		} else { //check that it was somewhere in the stack in case it was not at the top
			// A manager removed from below the top was never subscribed, so only the stack
			// changes; it keeps the blocker added when it was covered.
			if (_fragmentDownloadManagers.remove(downloadManager)) {
				DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
			} else {
				DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager that was not in the download manager stack.");
			}
		}
	}

	public void registerPendingGlideView(final View view) {
		synchronized(_pendingGlideViews) {
			// Registers the blocker only on the empty-to-one transition; a view already present
			// does not count twice, so with three views the block lifts only after all three are
			// unregistered.
			if (_pendingGlideViews.add(view)) {
				if (_pendingGlideViews.size() == 1) {
					_operationManager.registerBlockerOnLowPriorityOperations(this);
				}
			}
		}
	}

	public void unregisterPendingGlideView(final View view) {
		synchronized(_pendingGlideViews) {
			// Removing an unknown view does nothing; the blocker is released only when the set
			// becomes empty.
			if (_pendingGlideViews.remove(view)) {
				if (_pendingGlideViews.isEmpty()) {
					_operationManager.unregisterBlockerOnLowPriorityOperations(this);
				}
			}
		}
	}
}
