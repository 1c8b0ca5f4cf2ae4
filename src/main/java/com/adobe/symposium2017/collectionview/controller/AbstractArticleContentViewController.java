package com.adobe.symposium2017.collectionview.controller;

import android.os.Bundle;
import android.view.View;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AbstractArticleContentViewController is responsible for drawing and maintaining state for the content of an article.
 */
public abstract class AbstractArticleContentViewController {
	/**
	 * Mirrors the signal's handlers, so each handler is added to or removed from the signal at
	 * most once and duplicates are ignored.
	 */
	private final Set<Signal.Handler<Boolean>> _readyToDisplayHandlers = new HashSet<Signal.Handler<Boolean>>();
	private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;
	/**
	 * Atomic so that setReadyToDisplay dispatches only on a real change, even when two threads set
	 * the same value at once.
	 */
	private final AtomicBoolean _isReadyToDisplay = new AtomicBoolean(false);
	/**
	 * The viewable element index is the view number relative to the parent collection entity.
	 */
	private int _viewableElementIndex = -1;
	
	protected boolean _visibleToUser = false;
	
	protected boolean _isFragmentAdded = true;
	
	protected final CollectionContext _collectionContext;
	
	public AbstractArticleContentViewController(final CollectionContext context, final SignalFactory signalFactory) {
		_collectionContext = context;
		_readyToDisplaySignal = signalFactory.createSignal();
	}
	
	abstract boolean addMemoryEstimate(WindowLocation location);
	
	abstract void setDistanceFromFocusArticle(int distanceFromFocusElement, boolean visibleToUser);
	
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
		_viewableElementIndex = viewableElementIndex;
	}

	abstract void updateWindowSize(WindowSize maxSize);
	
	public void setFragmentAdded(final boolean isFragmentAdded) {
		_isFragmentAdded = isFragmentAdded;
	}
	
	/**
	 * @param handler This will be added to the Signal's handlers.
	 */
	public void addReadyToDisplayHandler(final Signal.Handler<Boolean> handler) {
		// Set.add returns false for a handler already present, so the signal never holds it twice.
		if(_readyToDisplayHandlers.add(handler)){
			_readyToDisplaySignal.add(handler);
		}
	}
	
	/**
	 * @param handler This will be removed from the Signal's handlers.
	 */
	public void removeReadyToDisplayHandler(final Signal.Handler<Boolean> handler) {
		// Only handlers added through this controller are removed from the signal.
		if(_readyToDisplayHandlers.remove(handler)){
			_readyToDisplaySignal.remove(handler);
		}
	}
	
	public boolean isReadyToDisplay() {
		return _isReadyToDisplay.get();
	}

	protected void setReadyToDisplay(boolean isReady) {
		// Succeeds only when the value flips. For example, false to true dispatches true once, and
		// a second call with true does nothing.
		if(_isReadyToDisplay.compareAndSet(!isReady, isReady)) {
			_readyToDisplaySignal.dispatch(isReady);
		}
	}

	/**
	 * Sets whether the content is visible to the user.
	 */
	abstract void setImmediateVisibility(boolean visibleToUser);
	
	
	abstract void setContentLifecycle(final WindowLocation location, IContentLifecycle.LifecycleState state);

	abstract void onLifecycleUpdateStarting();
	
	/**
	 * This returns the view to be shown in the UI. 
	 * 
	 * @return the view of this controller
	 */
	abstract View getView();
	
	/**
	 * Sets the scale of all content back to default
	 */
	public abstract void setContentScaleToDefault();
	
	/**
	 * Content Views should unload anything that takes up memory so the view can be loaded up later.
	 */
	abstract void unloadController();
	
	/**
	 * Returns null, meaning there is no state to save.
	 */
	public Bundle onSaveInstanceState() {
		return null;
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
