/*
 * Base for per-entity download managers that publish, through a Boolean signal, whether their
 * entity has pending downloads. Subclasses report state with setHasPendingDownloads, and the
 * signal fires only when the value flips, so listeners see transitions rather than repeats. The
 * package-private blocker hooks let a coordinator pause and resume a manager.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

abstract public class AbstractEntityDownloadManager {

	private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;
	private boolean _hasPendingDownloads;

	protected AbstractEntityDownloadManager(final SignalFactory signalFactory) {
		_hasPendingDownloads = false;
		_hasDownloadsSignal = signalFactory.createSignal();
	}

	abstract Entity getEntity();

	abstract void addDownloadBlocker(final Object blocker, final boolean pauseActiveDownloads);

	abstract void removeDownloadBlocker(final Object blocker);

	public Signal<Boolean> getHasDownloadsSignal() {
		return _hasDownloadsSignal;
	}

	/**
	 * Synchronized together with hasPendingDownloads so a reader never sees a value that differs
	 * from the one last dispatched.
	 */
	protected synchronized void setHasPendingDownloads(final boolean hasPendingDownloads) {
		if (_hasPendingDownloads != hasPendingDownloads) {
			_hasPendingDownloads = hasPendingDownloads;
			_hasDownloadsSignal.dispatch(_hasPendingDownloads);
		}
	}

	synchronized boolean hasPendingDownloads() {
		return _hasPendingDownloads;
	}

}
