/*
 * Holds what one article download needs: the task type, the collection element and article it
 * belongs to, the viewable index and the operation that does the work. The only behavior is
 * attaching one handler to the operation's state-change signal.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.signal.Signal;

class ArticleDownloadRequest {
	public final ArticleDownloadFutureTask.DownloadTaskType type;
	public final CollectionElement collectionElement;
	public final Article article;
	/**
	 * Volatile because it can be updated after creation while other threads read it, for example
	 * in the task's toString.
	 */
	public volatile int viewableIndex;
	/**
	 * Shared with the future task, which resumes it and waits on it; the state-change handler is
	 * attached to this same operation.
	 */
	public final Operation<OperationProgress> operation;
	/**
	 * Set at most once; there is no way to detach it from the operation's signal here.
	 */
	private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

	public ArticleDownloadRequest(final ArticleDownloadFutureTask.DownloadTaskType type, final CollectionElement collectionElement, final Article article, final int viewableIndex, final Operation<OperationProgress> operation) {
		this.type = type;
		this.collectionElement = collectionElement;
		this.article = article;
		this.viewableIndex = viewableIndex;
		this.operation = operation;
	}

	public void setStateChangedHandler(final Signal.Handler<Operation<OperationProgress>> handler) {
		// The handler may be set only once. A second call throws, even with the same handler. It
		// follows the operation's state changes from here on.
		if (stateChangedHandler != null) {
			throw new IllegalStateException("Only set the state changed handler once");
		} else {
			stateChangedHandler = handler;
			operation.getStateChangeSignal().add(handler);
		}
	}
}
