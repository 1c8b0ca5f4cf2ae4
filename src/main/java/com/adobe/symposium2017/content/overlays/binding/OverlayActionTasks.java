/*
 * Turns overlay action models into Runnables that carry them out, picking a task class from the
 * action's runtime type. Group tasks (parallel and sequence) build their child tasks once,
 * recursively, with inParallel set to true, so any simple action inside a group gets a
 * BlockingDelegate and holds its thread until the target reports done or cancel. Cancellation
 * travels upward as a CancellationException: an interrupted sleep or wait, or a canceled delegate,
 * throws it, and the enclosing group catches it in run and stops all remaining loops. Link tasks
 * resolve scheme-less URIs against local HTML resources at construction and do all dispatching on
 * the UI thread. ParallelActionTask and OpenLinkActionTask get their helpers by injecting
 * themselves through the application graph.
 */
package com.adobe.symposium2017.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.articlemodel.BaseOverlayAction;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.OpenLinkAction;
import com.adobe.symposium2017.articlemodel.OverlayAction;
import com.adobe.symposium2017.articlemodel.OverlayActionGroup;
import com.adobe.symposium2017.articlemodel.SleepOverlayAction;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.content.overlays.ButtonOverlayView;
import com.adobe.symposium2017.content.overlays.IOverlayView;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.UriUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Utility class designed to create a runnable instance tied to one of the OverlayActions
 */
public class OverlayActionTasks
{
	/**
	 * Internal method called by recursively by the public method.
	 * Needed because we must accept an 'inParallel' parameter... we only
	 * want this to be visible by virtue of this top-level method
	 * @param action The action to create a task for
	 * @param viewSender The view requesting to run this action from
	 * @return new runnable that will run this action, or null if the action type is not supported.
	 */
	@SuppressWarnings("squid:S134")
	private static Runnable internalCreateTaskForAction(CollectionContext context, BaseOverlayAction action, IOverlayView viewSender,
												String viewSenderId, OnEventOverlayBinding.Type event, boolean inParallel)
	{
		// Stays null when no branch matches, for example a null action or a group whose type is
		// neither PARALLEL nor SEQUENCE; that case is logged below.
		Runnable task = null;

		if (action instanceof OverlayActionGroup)
		{
			OverlayActionGroup group = (OverlayActionGroup)action;
			if (group.type == OverlayActionGroup.Type.PARALLEL)
			{
				// A parallel group with exactly one action is unwrapped. Its child is built
				// directly and keeps the caller's inParallel flag, so at top level it gets a
				// non-blocking delegate rather than a ParallelActionTask.
				if (group.actions != null
						&& group.actions.size() == 1)
				{
					final BaseOverlayAction theAction = group.actions.get(0);
					//a parallel group with a single action is just that action
					task = internalCreateTaskForAction(context, theAction, viewSender, viewSenderId, event, inParallel);
					// The recursive call already logs a null result, so returning here avoids
					// logging it a second time.
					return task;
				}
				else
				{
					task = new ParallelActionTask(context, group, viewSender, viewSenderId, event);
				}
			}
			else if (group.type == OverlayActionGroup.Type.SEQUENCE)
			{
				task = new SequenceActionTask(context, group, viewSender, viewSenderId, event);
			}
		}
		else if (action instanceof SleepOverlayAction)
		{
			SleepOverlayAction importedAction = (SleepOverlayAction)action;
			// A loopCount of zero or less counts as one, and the loops become a single longer
			// sleep. For example, 500 ms with loopCount 3 sleeps 1500 ms once, and 500 ms with
			// loopCount 0 sleeps 500 ms.
			int loopCount = importedAction.loopCount > 0 ? importedAction.loopCount : 1;
			task = new SleepActionTask(importedAction.timeInMs * loopCount);
		}
		else if (action instanceof  OpenLinkAction)
		{
			task = new OpenLinkActionTask((OpenLinkAction) action, viewSender, viewSenderId, context.getNavigationController());
		}
		else if (action instanceof OverlayAction)
		{
			// inParallel decides which delegate SimpleActionTask uses. When it is true, as it is
			// for group children, the task blocks until the target finishes.
			task = new SimpleActionTask((OverlayAction)action, viewSender, event,
										context.getOverlayBindingActionService(),
										inParallel);
		}

		if (task == null)
		{
			//This action type is not yet supported
			DpsLog.d(DpsLogCategory.OVERLAYS,
					 "Asked to create unsupported action %s",
					 (action == null) ? "null" : action.getClass().getName());
		}

		return task;
	}

	/**
	 * Public method for creating a task... for external callers
	 */
	public static Runnable createTaskForAction(CollectionContext context, BaseOverlayAction action, IOverlayView viewSender,
											   String viewSenderId, OnEventOverlayBinding.Type event)
	{
		// External callers always start with inParallel false, so a top-level simple action
		// returns once the target has been asked to run it.
		return OverlayActionTasks.internalCreateTaskForAction(context, action, viewSender, viewSenderId, event, false);
	}

	/**
	 * Internal action task for parallel actions
	 */
	public static class ParallelActionTask implements Runnable
	{
		/**
		 * Set by the graph injection in the constructor and used only by runActions to start
		 * children on other threads.
		 */
		@Inject
		BackgroundExecutor _backgroundExecutor;

		private final OverlayActionGroup _group;
		/**
		 * Filled once at construction. Unsupported children are left out, so the list may be
		 * empty, and run then only logs.
		 */
		private final List<Runnable> _tasks = new ArrayList<>();

		ParallelActionTask(CollectionContext context,
						   final OverlayActionGroup group,
						   final IOverlayView viewSender,
						   final String viewSenderId,
						   final OnEventOverlayBinding.Type event)
		{
			// Injection comes first so that _backgroundExecutor is set before run can use it.
			MainApplication.getApplication().getApplicationGraph().inject(this);

			_group = group;

			for (BaseOverlayAction insideAction : _group.actions)
			{
				// Passing true makes each simple child block its worker thread until its target
				// finishes, so the latch in runActions counts real completions and not just
				// dispatches.
				Runnable task = internalCreateTaskForAction(context, insideAction, viewSender, viewSenderId, event, true);
				if (task != null)
				{
					_tasks.add(task);
				}
			}
		}

		@Override
		public void run()
		{
			if (!_tasks.isEmpty())
			{
				try
				{
					// A negative loopCount repeats until a child throws CancellationException.
					// Zero runs no passes. A value of 2 runs two full passes, and each pass waits
					// for every child to finish.
					if (_group.loopCount < 0)
					{
						// Infinite loop. Keep running until canceled.
						while (true)
						{
							runActions();
						}
					}
					else
					{
						// Loop actions loopCount times.
						int loopCount = _group.loopCount;
						while (loopCount > 0)
						{
							runActions();
							loopCount--;
						}
					}
				}
				catch (CancellationException e)
				{
				}
			}

			// Reached after a normal finish and after a cancellation alike, because the exception
			// is swallowed above.
			DpsLog.d(DpsLogCategory.OVERLAYS,
					 "Finished with parallel action %s",
					 _group.toString());

		}

		private void runActions() throws CancellationException
		{
			// Each pass submits the tasks to the background executor and waits for all of them
			// to finish. A canceled child ends this pass and all later ones.
			final CountDownLatch latch = new CountDownLatch(_tasks.size());
			// A one-element array lets the anonymous runnables set the flag from executor threads.
			// Their countDown calls happen-before the return of latch.await, so the write is
			// visible when the flag is read.
			final boolean[] canceled = { false };
			for (final Runnable task : _tasks)
			{
				_backgroundExecutor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							task.run();
						}
						catch (CancellationException e)
						{
							canceled[0] = true;
						}
						finally
						{
							// Counting down in finally lets the latch reach zero even when a child
							// throws; otherwise await would block forever.
							latch.countDown();
						}
					}
				});
			}
			try
			{
				// An interrupt of the waiting thread is turned into a cancellation of the group.
				// Children already submitted keep running.
				latch.await();
			}
			catch (InterruptedException e)
			{
				throw new CancellationException();
			}
			// Checked only after the whole pass has finished, so one canceled child still lets its
			// siblings complete before the group stops.
			if (canceled[0])
			{
				throw new CancellationException();
			}
		}
	}

	/**
	 * Internal action task for sequence actions
	 */
	private static class SequenceActionTask implements Runnable
	{
		private final OverlayActionGroup _group;
		private final List<Runnable> _tasks = new ArrayList<>();

		SequenceActionTask(CollectionContext context,
						   final OverlayActionGroup group,
						   final IOverlayView viewSender,
						   final String viewSenderId,
						   final OnEventOverlayBinding.Type event)
		{
			_group = group;

			for (BaseOverlayAction insideAction : _group.actions)
			{
				// Passing true makes each simple child block until its target finishes, so the
				// children run one after another on the calling thread.
				Runnable task = internalCreateTaskForAction(context, insideAction, viewSender, viewSenderId, event, true);
				if (task != null)
				{
					_tasks.add(task);
				}
			}
		}

		@Override
		public void run()
		{
			if (!_tasks.isEmpty())
			{
				try
				{
					// Same loop rules as the parallel group: negative loops until canceled, zero
					// runs nothing, and a positive value runs that many passes.
					if (_group.loopCount < 0)
					{
						// Infinite loop. Keep running until canceled.
						while (true)
						{
							runActions();
						}
					}
					else
					{
						// Loop actions loopCount times.
						int loopCount = _group.loopCount;
						while (loopCount > 0)
						{
							runActions();
							loopCount--;
						}
					}
				}
				catch (CancellationException e)
				{
				}
			}

			DpsLog.d(DpsLogCategory.OVERLAYS,
					 "Finished with sequence action %s",
					 _group.toString());

		}

		/**
		 * A CancellationException from any child skips the rest of this pass and all later passes,
		 * because run catches it outside the loop.
		 */
		private void runActions() throws CancellationException
		{
			for (final Runnable task : _tasks)
			{
				task.run();
			}
		}
	}

	/**
	 * Internal action task for link actions with optional confirmation request.
	 */
	public static class OpenLinkActionTask implements  Runnable
	{
		@Inject
		FileUtils _fileUtils;
		@Inject
		SharedResourceUtils _sharedResourceUtils;
		@Inject
		ThreadUtils _threadUtils;

		/**
		 * Either action.uri as given or, for a scheme-less URI, the rewritten local file URI built
		 * in the constructor.
		 */
		private final Uri _uri;
		private final IOverlayView _sender;
		private final boolean _openInApp;
		private final String _overlayId;
		private final boolean _requestConfirmation;
		private final NavigationController _navController;

		OpenLinkActionTask(OpenLinkAction action,
						   final IOverlayView sender,
						   final String overlayId,
						   final NavigationController navController)
		{
			// Must run before the body below, which uses _fileUtils and _sharedResourceUtils right
			// away.
			MainApplication.getApplication().getApplicationGraph().inject(this);

			if (action.uri != null && action.uri.getScheme() == null)
			{
				DynamicContentContext contentContext = sender.getContentContext();

				File htmlResRoot = _fileUtils.appendPathToFile(
						contentContext.getDynamicContent().getRoot().getParentFile(), "HTMLResources");

				String origHtmlResourcePath = action.uri.getPath().replaceFirst("HTMLResources",
																				"file://" + htmlResRoot.getAbsolutePath());

				_uri = _sharedResourceUtils.convertSharedResourceUri(contentContext.getDynamicContent(),
																	 contentContext.getSharedResources(),
																	 Uri.parse(origHtmlResourcePath));
			}
			else
			{
				_uri = action.uri;
			}

			_sender = sender;
			_navController = navController;
			_openInApp = action.openInApp;
			_requestConfirmation = action.requestConfirmation;
			_overlayId = overlayId;
		}

		@Override
		public void run()
		{
			// All link handling is posted through runOnUiThread, since it may build an AlertDialog
			// and drive navigation.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A null URI, or one that still lacks a scheme after construction, is only
					// logged. navto and goto are matched ignoring case and sent to the navigation
					// controller.
					final String scheme = _uri != null ? _uri.getScheme() : null;
					if (scheme == null)
					{
						DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
					}
					else if (scheme.equalsIgnoreCase("navto"))
					{
						((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
						// Open URI for Navigation
						_navController.handleNavToUri(_uri);
					}
					else if (scheme.equalsIgnoreCase("goto"))
					{
						((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
						// Open URI for Navigation
						_navController.handleGoToUri(_uri);
					}
					else
					{
						// Only URIs that UriUtils.isHttpUri accepts are tracked as browser clicks;
						// other schemes are opened without tracking.
						if (UriUtils.isHttpUri(_uri))
						{
							((ButtonOverlayView) _sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER);
						}

						// Confirmation is asked only when the link leaves the app and the action
						// requests it. With openInApp true, the link opens directly even if
						// requestConfirmation is set.
						if (!_openInApp && _requestConfirmation)
						{
							final Activity currentActivity = MainApplication.getCurrentActivity();
							// Without a current activity no dialog can be built, so the link is
							// not opened at all.
							if (currentActivity != null)
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
								builder.setTitle(R.string.openExternalLinkDialogTitle);
								builder.setMessage(R.string.openExternalLinkDialogBody);
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int id)
									{
										openUri();
									}
								});
								// A null listener makes No simply dismiss the dialog, and the link
								// stays unopened.
								builder.setNegativeButton(R.string.no, null);

								final AlertDialog dialog = builder.create();
								dialog.show();
							}
							else
							{
								DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
							}
						}
						else
						{
							openUri();
						}
					}
				}
			});
		}

		private void openUri()
		{
			// Shared by the confirm button and the direct path. It reads the content context from
			// the sender at open time, not at construction.
			_navController.handleUri(_sender.getContentContext(), _uri, _openInApp);
		}
	}

	/**
	 * Internal action task for action which are a simple pause or sleep
	 */
	private static class SleepActionTask implements Runnable
	{
		/**
		 * Already holds the total time, because the factory multiplies it by the loop count.
		 */
		private int _timeInMs;

		SleepActionTask(int timeInMs)
		{
			_timeInMs = timeInMs;
		}

		@Override
		public void run()
		{
			try
			{
				Thread.sleep(_timeInMs);
			}
			catch (InterruptedException e)
			{
				// An interrupt becomes a CancellationException so that an enclosing group stops
				// its loops.
				throw new CancellationException();
			}
		}
	}

	/**
	 * Execution delegate that can be awaited and queried for cancellation
	 */
	private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate
	{
		/**
		 * await blocks until the target has finished or canceled. isCanceled is meant to be read
		 * after await returns.
		 */
		void await();
		boolean isCanceled();
	}

	/**
	 * ActionTaskDelegate variant which does not block.
	 * We will implement the interface, but as a null op.
	 */
	private static final class NonBlockingDelegate implements ActionTaskDelegate
	{
		/**
		 * done and cancel are ignored, await returns at once and isCanceled is always false, so a
		 * top-level simple action never throws cancellation.
		 */
		@Override
		public void done()
		{
		}

		@Override
		public void await()
		{
		}

		@Override
		public boolean isCanceled()
		{
			return false;
		}

		@Override
		public void cancel()
		{

		}
	}

	/**
	 * ActionTaskDelegate variant which requests a blocking.
	 * We only do this in cases that we require blocking to
	 * ensure serial processing to actions in a section.
	 */
	private static final class BlockingDelegate implements ActionTaskDelegate
	{
		private volatile boolean _canceled = false;
		/**
		 * A count of one: the first done or cancel releases await, and any later call has no
		 * effect.
		 */
		private final CountDownLatch _flag = new CountDownLatch(1);

		@Override
		public void done()
		{
			_flag.countDown();
		}

		@Override
		public void await()
		{
			try
			{
				_flag.await();
			}
			catch (InterruptedException e)
			{
				// An interrupt while waiting is reported as cancellation, just like a target
				// cancel.
				throw new CancellationException();
			}
		}

		@Override
		public void cancel()
		{
			// _canceled is set before the latch opens, so a thread leaving await after a cancel
			// sees true from isCanceled.
			synchronized(this)
			{
				_canceled = true;
				_flag.countDown();
			}
		}

		@Override
		public synchronized boolean isCanceled()
		{
			return _canceled;
		}
	}

	/**
	 * Internal action task for action which occur on a single target and no subsequent targets
	 */
	private static class SimpleActionTask implements Runnable
	{
		private final OverlayAction _action;
		private final IOverlayView _sender;
		private final OverlayBindingActionService _bindingService;
		/**
		 * Chooses a blocking delegate when true and a non-blocking one when false.
		 */
		private final boolean _forGroup;
		private final OnEventOverlayBinding.Type _event;

		SimpleActionTask(OverlayAction action, IOverlayView sender, OnEventOverlayBinding.Type event,
						 OverlayBindingActionService bindingService, boolean forGroup)
		{
			_bindingService = bindingService;
			_action = action;
			_sender = sender;
			_forGroup = forGroup;
			_event = event;
		}

		@Override
		public void run()
		{
			// With no target the action is skipped silently, and no cancellation is raised.
			IOverlayActionTarget target = resolveTarget();
			if (target != null)
			{
				invokeActionOnTarget(target);
			}
		}

		private void invokeActionOnTarget(final IOverlayActionTarget target)
		{
			final ActionTaskDelegate delegate;
			if (_forGroup)
			{
				delegate = new BlockingDelegate();
			}
			else
			{
				delegate = new NonBlockingDelegate();
			}
			target.executeAction(_action, delegate, _event);

			// Returns at once for a non-blocking delegate. Otherwise it waits until the target
			// calls done or cancel on the delegate.
			delegate.await();

			if (delegate.isCanceled())
			{
				// Lets an enclosing group end its current and remaining passes.
				throw new CancellationException();
			}
		}

		private IOverlayActionTarget resolveTarget()
		{
			IOverlayActionTarget target = null;
			// When the action names a target and a content context exists, the target is looked up
			// by id in that content cast to Article, and a failed lookup does not fall back to the
			// sender. The sender is used only when no target id is set or there is no content
			// context.
			if (_sender.getContentContext() != null
					&& _action.target != null)
			{
				//This action has a target that may not be itself
				View view = _bindingService.getOverlayById((Article)_sender.getContentContext().getDynamicContent(),
														   _action.target);
				if (view != null
						&& view instanceof IOverlayActionTarget)
				{
					target = (IOverlayActionTarget)view;
				}
			}
			else if (_sender instanceof IOverlayActionTarget)
			{
				//This action has the view of its sender as its target
				target = (IOverlayActionTarget)_sender;
			}

			// Null means run does nothing.
			return target;
		}
	}
}
