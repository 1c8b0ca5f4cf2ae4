package com.adobe.symposium2017.collectionview.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.browseview.view.UpdatePill;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.paywall.PaywallView;
import com.adobe.symposium2017.collectionview.view.EntityView;
import com.adobe.symposium2017.collectionview.view.SplashScreenView;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * This is a base view controller for a given content entity.
 */
public abstract class AbstractEntityViewController {
	/**
	 * Filled in by the members-injection adapter after construction, so these are still null while
	 * the constructor runs.
	 */
	@Inject
	AuthenticationModel _authenticationModel;
	@Inject
	PreferencesService _preferencesService;
	@Inject
	ChromeCustomization _chromeCustomization;

	/**
	 * The content element shown by this view controller.
	 */
	private ContentElement _contentElement = null;
	
	/**
	 * The window size of this controller.
	 */
	private WindowSize _windowSize = new WindowSize();
	
	/**
	 * Max dimension so we know how big this controller will be.
	 */
	protected Dimension _maxDimension = null;
	
	/**
	 * if we are visible or not.
	 */
	private boolean _isVisible = false;
	
	/**
	 * If we have been unloaded or not.
	 */
	protected volatile boolean _isDestroyed = false;
	
	/**
	 * When false, reaching distance 0 does not update the HUD's focus content.
	 */
	protected boolean _isFragmentAdded = true;
	
	/**
	 * Distance from current entity
	 * <p>
	 * Integer.MAX_VALUE is essentially unloaded state
	 */
	private int _distanceFromFocusElement = Integer.MAX_VALUE;
	
	/**
	 * The viewable element index is the view number relative to the parent collection entity.
	 * 
	 * The position of the view is determined by setting the left margin to the viewable element index times the max dimension width.
	 */
	private int _viewableElementIndex = -1;

	/**
	 * The splashscreen for this view controller.
	 */
	private SplashScreenView _splashScreenView = null;
	/**
	 * Ensures the title and content element are set on the splash screen only once.
	 */
	private boolean _splashScreenMetadataShown = false;
	/**
	 * The paywall restricting access to the content.
	 */
	private PaywallView _paywallView = null;
	/**
	 * The update pill to tell the user that a new version is available.
	 */
	protected UpdatePill _updatePill = null;
	/**
	 * Records the requested pill state before the UI-thread work runs, so repeated
	 * updateUpdatePill calls post at most one show or hide per change.
	 */
	protected boolean _isUpdatePillShown = false;

	protected volatile boolean _preventContentLoading = false;

	/**
	 * ViewFactory for creating views (shared by content views)
	 */
	protected final ViewFactory _viewFactory;

	protected final BackgroundExecutor _backgroundExecutor;

	/**
	 * ThreadUtils for running on UI/background threads (shared by content views)
	 */
	protected final ThreadUtils _threadUtils;

	/**
	 * DeviceUtils for information about device (shared by content views)
	 */
	protected final DeviceUtils _deviceUtils;
	
	/**
	 * The collection element at this view controller level.
	 */
	protected final CollectionElement _collectionElement;
	
	private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedDownloadingSignal;
	
	private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLoadingSignal;
	
	/**
	 * This signal gets dispatched when the paywall has been shown.
	 */
	protected final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLayoutSignal;

	protected final CollectionContext _collectionContext;
	
	public AbstractEntityViewController(final CollectionContext context,
										final CollectionElement collectionElement,
										final ContentElement contentElement, 
										final int distanceFromFocusCollectionElement, 
										final int viewableElementIndex, 
										final boolean preventContentLoading,
										final ViewFactory viewFactory,
										final BackgroundExecutor backgroundExecutor,
										final ThreadUtils threadUtils,
										final DeviceUtils deviceUtils,
										final SignalFactory signalFactory) {
		// The context is dereferenced by isFocused and the HUD calls, so fail here instead of
		// later.
		if(context == null){
			throw new IllegalArgumentException("Context must not be null");
		}
		_collectionContext = context;
		_distanceFromFocusElement = distanceFromFocusCollectionElement;
		_viewableElementIndex = viewableElementIndex;
		_preventContentLoading = preventContentLoading;
		_viewFactory = viewFactory;
		_backgroundExecutor = backgroundExecutor;
		_threadUtils = threadUtils;
		_deviceUtils = deviceUtils;
		_collectionElement = collectionElement;
		_finishedDownloadingSignal = signalFactory.createSignal();
		_finishedLoadingSignal = signalFactory.createSignal();
		_finishedLayoutSignal = signalFactory.createSignal();

		// Runs last so isFocused sees the final distance and context. A null contentElement equals
		// the initial null and is ignored.
		setContentElement(contentElement);
	}

	/**
	 * This will set the local maxDimensions.
	 * @param maxDimensions
	 */
	void setMaxDimensions(final Dimension maxDimensions, int viewableElementIndex) {
		if(maxDimensions != null) {
			// The layout is rebuilt only when the size or index changes. Views sit side by side:
			// leftMargin = width × index, e.g. width 1024 at index 3 gives 3072.
			if( !maxDimensions.equals(_maxDimension) || 
				_viewableElementIndex != viewableElementIndex) {
				_maxDimension = maxDimensions;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(_maxDimension.width, _maxDimension.height);
				params.leftMargin = _maxDimension.width * viewableElementIndex;
				View view = getView();
				view.setLayoutParams(params);
			}
		}
		// With null maxDimensions the index is still recorded, but the view keeps its current
		// layout params.
		if(_viewableElementIndex != viewableElementIndex) {
			_viewableElementIndex = viewableElementIndex;
		}
	}

	/**
	 * This will set the local {@link #_distanceFromFocusElement} value , and mark the content element as the current position.
	 * <p>
	 * This has no affect on the viewable element index.
	 * 
	 * @param distanceFromFocusElement
	 */
	void setDistanceFromFocusCollectionElement(int distanceFromFocusElement, boolean visibleToUser) {
		// Visibility is stored on every call, even when the distance is unchanged.
		_isVisible = visibleToUser;
		if(distanceFromFocusElement != _distanceFromFocusElement) {
			_distanceFromFocusElement = distanceFromFocusElement;
			// The HUD is told only when this call moves the element to distance 0 and the fragment
			// is added. Staying at 0 does not notify it again.
			if(_distanceFromFocusElement == 0 && _isFragmentAdded) {
				_collectionContext.getHudViewController().setFocusContent(_collectionElement, _contentElement);
			}
		}
	}
	
	public void setFragmentAdded(final boolean isFragmentAdded) {
		_isFragmentAdded = isFragmentAdded;
	}

	protected void setContentElement(ContentElement contentElement) {
		// Reference comparison. A differing contentElement must be non-null, since its entity id
		// is logged.
		if(_contentElement != contentElement) {
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "%s(%x) setContentElement %s", this.getClass().getSimpleName(), this.hashCode(), contentElement.getEntityId());
			_contentElement = contentElement;
			if(isFocused()) {
				_collectionContext.getHudViewController().setFocusContent(_collectionElement, _contentElement);
			}
		}
	}

	public ContentElement getContentElement() {
		return _contentElement;
	}

	/**
	 * allows a view to set it's content scale to default. Default does nothing.
	 */
	void setArticleScaleToDefault() {};
	
	/**
	 * Allows a view to update it's position in the flattened hierarchy.
	 * @param index
	 */
	void updateFlattenedArticlePosition(int index) {};
	
	/**
	 * The default implementation simply updates the local "_isVisible" boolean
	 * @param visibleToUser
	 */
	void setImmediateVisibility(boolean visibleToUser) {
		_isVisible = visibleToUser;
	}

	void updateWindowSize(WindowSize maxSize) {
		_windowSize = maxSize;
		// Each entity consumes one vertical slice of the shared WindowSize passed down to it.
		maxSize.consumeVerticalSlice();
	}
	
	/**
	 * @return the view of this controller.
	 */
	public abstract EntityView getView();
	
	/**
	 * @param location
	 * @param state
	 */
	abstract void setContentLifecycle(final WindowLocation location, final IContentLifecycle.LifecycleState state);
	
	/**
	 * default implementation does nothing.
	 */
	void onLifecycleUpdateStarting() {};
	
	/**
	 * This will unload the content view controller so it can be re loaded later on.
	 * <p>
	 * Throws if the controller has already been unloaded.
	 */
	public void unloadController() {
		// A second unload throws, so double destruction surfaces at once.
		if(_isDestroyed){
			throw new IllegalStateException("Controller is already destroyed. Should not be destroyed twice.");
		}
		_isDestroyed = true;
		// MAX_VALUE marks the unloaded distance. Any later distance passed to
		// setDistanceFromFocusCollectionElement counts as a change.
		_distanceFromFocusElement = Integer.MAX_VALUE;
		_isVisible = false;
	}

	/**
	 * @return the window size of this controller.
	 */
	WindowSize getWindowSize() {
		return _windowSize;
	}

	/**
	 * 
	 * @return Zero-based index to indicate where it is in it's parent's children list.
	 */
	int getViewableElementIndex(){
		return _viewableElementIndex;
	}

	/**
	 * 
	 * @return method to indicate whether it is visible to the user.
	 */
	protected boolean isVisible() {
		return _isVisible;
	}
	
	/**
	 * @return true if this controller is the focus element and its fragment is the focus collection fragment.
	 */
	protected boolean isFocused() {
		// Distance 0 alone is not enough when a different collection fragment holds focus in the
		// activity.
		return _distanceFromFocusElement == 0 && _collectionContext.getFragment() == _collectionContext.getActivity().getFocusCollectionFragment();
	}
	
	/**
	 * Will indicate whether we have finished downloading or not.
	 */
	abstract boolean hasFinishedDownloading();
	
	/**
	 * Will indicate whether we have finished loading or not.
	 */
	abstract boolean hasFinishedLoading();
	
	/**
	 * Base implementation adds nothing and returns true.
	 */
	boolean addMemoryEstimate(WindowLocation location) {return true;}
	
	/**
	 * Prevent the content view controller from loading the contents of this content view.
	 */
	void setPreventContentLoading(boolean preventContentLoading) {
		_preventContentLoading = preventContentLoading;
	}
	
	/**
	 * Sub-class controller's should call this method once they finished downloading.
	 */
	protected final void onFinishedDownloading(){
		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished downloading: %s", _contentElement == null ? null : _contentElement.getName());
		_finishedDownloadingSignal.dispatch(this);
	}
	
	/**
	 * Sub-class controller's should call this method once they finished loading.
	 */
	protected final void onFinishedLoading(){
		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished loading: %s", _contentElement == null ? null : _contentElement.getName());
		_finishedLoadingSignal.dispatch(this);
	}
	
	/**
	 * @return A signal that is dispatched when loading has completed for this entity.
	 */
	Signal<AbstractEntityViewController> getFinishedLoadingSignal() {
		return _finishedLoadingSignal;
	}
	
	/**
	 * @return A signal that is dispatched when this entity has finished layout.
	 */
	Signal<AbstractEntityViewController> getFinishedLayoutSignal(){
		return _finishedLayoutSignal;
	}


	/**
	 * @return The splash screen title. Sub-classes may override it.
	 */
	protected String getSplashScreenTitle() {
		return null;
	}

	/**
	 * @return The paywall title. This allows the sub-classes be able to set the correct title for the paywall.
	 */
	protected String getPaywallTitle() {
		return null;
	}

	/**
	 * @return The author name.
	 */
	protected String getAuthor() {
		return null;
	}

	/**
	 * Show the spash screen view, creating it if needed.
	 * <p>
	 * The title and content element are set once, the first time this is called with allowMetadataChanges true.
	 * @param allowMetadataChanges Indicates whether meta data about the content should be set on the splash screen.
	 */
	protected void showSplashScreen(final boolean allowMetadataChanges) {
		if(_splashScreenView == null) {
			_splashScreenView = _viewFactory.createSplashScreenView(_collectionContext.getActivity(), getView());
			// Inserted at the paywall's index, so the paywall stays drawn above the splash screen.
			// -1 appends at the end.
			getView().addView(_splashScreenView, _paywallView == null ? -1 : getView().indexOfChild(_paywallView));
		} else {
			_splashScreenView.setVisibility(View.VISIBLE);
		}
		
		// Metadata is applied once. Later calls only make the view visible again.
		if(allowMetadataChanges && !_splashScreenMetadataShown) {
			_splashScreenMetadataShown = true;
			_splashScreenView.setTitle(getSplashScreenTitle());
			_splashScreenView.setContentElement(_contentElement);
		}
	}
	
	
	/**
	 * Hide the spash screen view.
	 * 
	 * It is animated if visible and attached to a window, otherwise it just disappears.
	 * 
	 * @param animationType the animation to play.
	 */
	protected void hideSplashScreen(final SplashScreenView.AnimationType animationType) {
		if(_splashScreenView != null && _splashScreenView.getVisibility() == View.VISIBLE) {
			// Animates only when the view can be seen. Otherwise it is set to GONE immediately.
			if(_isVisible && _splashScreenView.isAttachedToWindow()) {
				_splashScreenView.animate(animationType);
			} else {
				_splashScreenView.setVisibility(View.GONE);
			}
		}
	}
	
	protected SplashScreenView getSplashScreenView() {
		return _splashScreenView;
	}

	/**
	 * Show the paywall based on the user's authentication state.
	 */
	protected void showPaywall() {
		if(_paywallView == null) {
			// Requires a non-null content element, since its id is logged and passed to the
			// paywall.
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "%s(%x).showPaywall for %s", this.getClass().getSimpleName(), this.hashCode(), _contentElement.getEntityId());
			_paywallView = _viewFactory.createPaywallView(_collectionContext.getActivity(), getView(), _collectionElement.getCollection(), _contentElement);
			_paywallView.setTitle(getPaywallTitle());
			_paywallView.setAuthor(getAuthor());
			_paywallView.setContentElement(_contentElement);
			// Appended last, so it draws over the splash screen.
			getView().addView(_paywallView, -1);

			// Fades in over 500 ms only when visible, hiding the splash screen once the fade ends.
			// When not visible, the splash screen is hidden at once.
			if(_isVisible) {
				AlphaAnimation fadeInAnimation = new AlphaAnimation((float)0, (float)1);
				fadeInAnimation.setDuration(500L);
				// Keeps full opacity after the fade until onAnimationEnd clears the animation.
				fadeInAnimation.setFillAfter(true);
				fadeInAnimation.setRepeatCount(0);
				fadeInAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
				fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						_paywallView.clearAnimation();
						//Hide the splashscreen here because the animation does not effect the visibility of the view.
						if(_splashScreenView != null) {
							hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}
				});
				_paywallView.setAnimation(fadeInAnimation);
			} else {
				if (_splashScreenView != null) {
					_splashScreenView.setVisibility(View.GONE);
				}
			}
		} else {
			_paywallView.setVisibility(View.VISIBLE);
		}
		
		// Runs on both first show and re-show, so the paywall reflects the current authentication
		// state.
		_paywallView.updateAuthenticationState();
		_collectionElement.setPaywallShown(true);
		
		// Dispatched on every call, re-shows included.
		_finishedLayoutSignal.dispatch(this);
	}

	/**
	 * Remove the paywall from view.
	 */
	protected void hidePaywall() {
		if(_paywallView != null && _paywallView.getVisibility() == View.VISIBLE) {
			if(_isVisible && _paywallView.isAttachedToWindow()) {
				_paywallView.hidePaywall();
			} else {
				_paywallView.setVisibility(View.GONE);
			}
		}
		// The flag is cleared even when no paywall was ever created.
		_collectionElement.setPaywallShown(false);
	}

	/**
	 * Show the update pill, below the action and status bars when the HUD is shown by default.
	 */
	private void showUpdatePill() {
		if(_updatePill == null){
			_updatePill = _viewFactory.createUpdatePill(_collectionContext.getActivity(), getView());
			_updatePill.setViewController(this);
			getView().addView(_updatePill, -1);
			// This branch runs only on creation, so the extra top margin is added once. The pill
			// clears the action and status bars only in DEFAULT HUD visibility; other modes keep
			// its own top margin.
			final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _updatePill.getLayoutParams();
			int extraTopMargin = 0;
			if(_chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.DEFAULT) {
				extraTopMargin += _deviceUtils.getActionBarHeight(_collectionContext.getActivity()) + _deviceUtils.getStatusBarHeight();
			}
			mlp.setMargins(mlp.leftMargin, mlp.topMargin + extraTopMargin, mlp.rightMargin, mlp.bottomMargin);
			_updatePill.setVisibility(View.VISIBLE);
		} else {
			_updatePill.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Remove the update pill from view.
	 */
	private void hideUpdatePill() {
		if(_updatePill != null) {
			_updatePill.setVisibility(View.GONE);
		}
	}

	protected boolean needsUpdatePill() {
		return hasAppliableUpdate();
	}

	protected boolean hasAppliableUpdate() {
		return _collectionContext.isTopLevelElement()&&
				(_collectionContext.getPublication().canUpdate() || _collectionContext.getDrawerCollectionElement().canUpdate());
	}

	/**
	 * Synchronized so the check and update of _isUpdatePillShown happen together across callers.
	 * View changes are posted to the UI thread.
	 */
	protected synchronized void updateUpdatePill() {
		final boolean needsPill = needsUpdatePill();
		// With "AutoApplyUpdate" on (default false), the update is applied directly and no pill is
		// shown.
		if(needsPill && _preferencesService.getBoolean("AutoApplyUpdate", false)){
			applyUpdate();
		} else if(needsPill && _isUpdatePillShown == false) {
			_isUpdatePillShown = true;
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showUpdatePill();
				}
			});
		} else if(!needsPill && _isUpdatePillShown == true) {
			_isUpdatePillShown = false;
			_threadUtils.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					hideUpdatePill();
				}
			});
		}
	}

	public void onUpdatePillTapped(final UpdatePill pill) {
		if(pill == _updatePill) {
			applyUpdate();
		}
	}

	private void applyUpdate(){
		// Repeats the hasAppliableUpdate conditions, so a tap or auto-apply does nothing once no
		// update applies.
		if(_collectionContext.isTopLevelElement() && (_collectionContext.getPublication().canUpdate() || _collectionContext.getDrawerCollectionElement().canUpdate())){
			// Both the publication and the drawer reference are updated, whichever of them
			// reported the update.
			_collectionContext.getPublication().update(true);
			_collectionContext.getDrawerCollectionElement().getUnversionedReference().update(true);
			_threadUtils.runOnUiThread(_resetWorld);
		}
	}

	/**
	 * Restarts the collection activity in a new task at the top level content.
	 */
	private final Runnable _resetWorld = new Runnable(){

		@Override
		public void run() {
			final Publication publication = (Publication) MainApplication.getPublication().getCurrent();
			final CollectionElement topLevelContent = publication.getTopLevelContent();
			topLevelContent.resetScrollPosition();
			// The scroll position is reset, so the new activity opens at the start of the
			// top-level content.
			final LoadAt newLoadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevelContent.getId());
			final Intent intent = new Intent(_collectionContext.getActivity(), CollectionActivity.class);
			intent.putExtra("load_at", newLoadAt);
			// NEW_TASK with CLEAR_TASK discards the existing task, so the collection activity
			// restarts as the only one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			_collectionContext.getActivity().startActivity(intent);
		}
		
	};

	protected final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _tlcCanUpdateChangeHandler =
			new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>() {
				@Override
				public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> payload) {
					for(PropertyChange<UnversionedReference<ContentElement>> change : payload){
						// Only version changes affect whether an update applies. Other property
						// changes are ignored.
						if("latestVersion".equals(change.getPropertyName()) || "currentVersion".equals(change.getPropertyName())){
							updateUpdatePill();
						}
					}
				}};

	protected final Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>  _publicationCanUpdateChangeHandler =
			new Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>() {
				@Override
				public void onDispatch(List<PropertyChange<UnversionedReference<Publication>>> payload) {
					for(PropertyChange<UnversionedReference<Publication>> change : payload){
						if("latestVersion".equals(change.getPropertyName()) || "currentVersion".equals(change.getPropertyName())){
							updateUpdatePill();
						}
					}
				}};

	
	/*
	 * Returns the CollectionElement object that is associated with this view controller.
	 */
	public CollectionElement getCollectionElement() {
		return _collectionElement;
	}

	public Bundle onSaveInstanceState() {
		// A bundle is created only when a paywall exists. Null means nothing to save.
		final Bundle savedInstanceState = (_paywallView != null) ? new Bundle() : null;
		if(savedInstanceState != null) {
			savedInstanceState.putParcelable("paywall_view_saved_state", _paywallView.onSaveInstanceState());
		}
		
		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "AbstractEntityViewController(%s@%x).onSaveInstanceState(%x)", this.getClass().getSimpleName(), this.hashCode(), savedInstanceState != null ? savedInstanceState.hashCode() : 0);
		
		return savedInstanceState;
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "AbstractEntityViewController(%s@%x).onRestoreInstanceState(%x)", this.getClass().getSimpleName(), this.hashCode(), savedInstanceState != null ? savedInstanceState.hashCode() : 0);
		
		// Saved paywall state is applied only if the paywall already exists at restore time.
		// Otherwise it is dropped.
		if(_paywallView != null && savedInstanceState != null) {
			_paywallView.onRestoreInstanceState(savedInstanceState.getParcelable("paywall_view_saved_state"));
		}
	}
}
