/*
 * Future task that runs an article download request: its callable resumes the request's operation,
 * waits for it to finish and returns it. An interrupt while waiting is swallowed, so the operation
 * is returned even if still incomplete. Because a FutureTask can run only once, clone builds a
 * fresh task around the same request, which lets a finished or cancelled task be queued again.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>> implements Cloneable {
	public final ArticleDownloadRequest request;

	private ArticleDownloadFutureTask(final ArticleDownloadRequest request, final Callable<Operation<OperationProgress>> callable) {
		super(callable);
		this.request = request;
	}

	@Override
	public String toString() {
		// Shows the article id, the element's chunk id joined to the current viewable index, and
		// the task type.
		return "[" + "article:" + request.article.getId() + ", articleIndex:" + request.collectionElement.getChunkId() + "." + request.viewableIndex + ", type:" + request.type + "]";
	}

	public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request) {
		final Callable<Operation<OperationProgress>> callable = new Callable<Operation<OperationProgress>>() {
			@Override
			public Operation<OperationProgress> call() throws Exception {
				try {
					request.operation.resume();
					request.operation.waitForCompletion();
				} catch (InterruptedException x) {
					//ignore
				}
				return request.operation;
			}
		};
		return new ArticleDownloadFutureTask(request, callable);
	}

	@Override
	public ArticleDownloadFutureTask clone() {
		return create(request);
	}

	public enum DownloadTaskType {
		ARTICLE
	}
}
