/*
 * Shows a full-screen loading view for an article: a centred circular thumbnail, a progress wheel
 * and a retry button, with other children stacked above and below the wheel, plus a text line that
 * reports the bound operation's state. setOperation must run on the main thread; it swaps the
 * observed operation and attaches a child-state listener and a removed-signal handler. Their
 * callbacks post to the UI thread and turn paused, active, completed, cancelled or failed states
 * into messages through setProgressMessage. postConstruct looks up the child views once and is
 * forced by either setOperation or onLayout; onLayout also starts a one-time background thumbnail
 * load. animate dismisses the view with a circular reveal or a fade.
 */
package com.adobe.symposium2017.collectionview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeTextView;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.collectionview.gesture.HasOnDoubleTapListener;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.glide.DpsGlideUrl;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationChildItemListener;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.operation.exceptions.ModelObjectException;
import com.adobe.symposium2017.operation.refresh.SearchRefreshOperation;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Splash screen view for article.
 */
public class SplashScreenView extends ViewGroup implements HasOnDoubleTapListener, HasOnGestureListener {
    /**
     * These five fields are filled by the application graph injection in the constructor, so they
     * are usable from construction onward.
     */
    @Inject
    ThreadUtils _threadUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    BackgroundExecutor _backgroundExecutor;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    /**
     * The child views below stay null until postConstruct finds them by id among the inflated
     * children.
     */
    private ChromeTextView _operationProgressView = null;
    private ChromeTextView _titleView = null;
    private OperationProgressWheel _progressWheel = null;
    private CircularImageView _imageView = null;
    private TextView _downloadThrowableView = null;
    private InvalidateLifecycleButton _retryButton = null;
    /**
     * Built lazily once and then reused, so repeated failures show at most one preview hint dialog
     * at a time.
     */
    private AlertDialog _previewHintDialog = null;

    private ContentElement _contentElement = null;
    /**
     * Flipped by compareAndSet in loadImage, so the thumbnail fetch starts at most once per view
     * even though onLayout calls loadImage on every layout pass.
     */
    private AtomicBoolean _isImageLoaded = new AtomicBoolean(false);
    /**
     * Guards postConstruct so the view lookups and chrome registration run only once.
     */
    private boolean _hasPostConstructed = false;
    private Operation _operation = null;
    // Map of <Operation State> to <String Message>.
    private Map<OperationState, String> _operationStateTextMap = null;
    /**
     * Last message spoken to accessibility services. The retry click clears it so that the same
     * failure text can be announced again.
     */
    private String _previousAccessibilityMessage = null;
    /**
     * Set when the operation is removed in a failed state. While it is true, child pause and
     * resume updates don't overwrite the error message. setOperation resets it.
     */
    private boolean _hasOperationFailed = false;
    /**
     * Children of an OperationList or OperationBucket that are currently paused. The set is only
     * changed inside runnables posted to the UI thread, or by setOperation on the main thread.
     */
    private final Set<Operation> _pausedOperations = new HashSet<>();

    /**
     * Kept for the hint dialog and for Glide, and both paths cast it to Activity, so the view must
     * be inflated with an Activity context.
     */
    private Context _context;

    /**
     * One listener instance is returned both as the double-tap listener and as the gesture
     * listener.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        // Returning true from onDown claims the whole gesture, so touches don't reach views behind
        // the splash screen.
        @Override
        public boolean onDown(MotionEvent e) {
            // Make sure we eat all of the events.
            return true;
        }
    };

    // Listener that handles updating state text whenever an Operation's child item state changes.
    private final OperationChildItemListener _operationChildItemStateListener =
            new OperationChildItemListener() {
                // Only PAUSED and ACTIVE child states are handled, and that work is posted to the
                // UI thread. Every other state falls through to the default case and is ignored.
                @Override
                public void onOperationChildItemStateChange(final Operation<OperationProgress> operation, final OperationState state) {
                    switch (state) {
                        case PAUSED:
                        case ACTIVE:
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: children A and B pause, so the set is {A, B}. When
                                    // A resumes the set is {B} and nothing is updated. When B
                                    // resumes the set is empty and the ACTIVE text is shown.
                                    if (state == OperationState.PAUSED) {
                                        _pausedOperations.add(operation);
                                    } else {
                                        _pausedOperations.remove(operation);
                                        // Only update the state if there are no paused operations
                                        if (!_pausedOperations.isEmpty()) {
                                            return;
                                        }
                                    }
                                    // Check to make sure there's state text to show and no known failures
                                    if (_operationStateTextMap != null && !_hasOperationFailed) {
                                        setProgressMessage(_operationStateTextMap.get(state), false);
                                    }
                                }});

                        default:
                            break;
                    }
                }
            };

    /**
     * Lets the progress text become visible only once the wheel starts drawing determinate
     * progress.
     */
    private final ProgressWheel.ProgressCallback _progressCallback = new ProgressWheel.ProgressCallback() {
        @Override
        public void onProgressUpdate(float progressValue) {
            // no-op
        }

        @Override
        public void onStartedDrawingDeterminateProgress() {
            _operationProgressView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs when the operation is removed, and once directly from setOperation, to show the
     * operation's end state. The UI changes are posted to the UI thread.
     */
    private final Signal.Handler<Operation<OperationProgress>> _operationRemovedHandler =
            new Signal.Handler<Operation<OperationProgress>>() {
                @Override
                public void onDispatch(final Operation<OperationProgress> operation) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OperationState state = operation.getState();
                            switch (state) {
                                case FAILED:
                                    // Stops later child-state updates from replacing the error
                                    // text.
                                    _hasOperationFailed = true;
                                    _operationProgressView.setVisibility(View.VISIBLE);

                                    // An indeterminate wheel is hidden on failure; a determinate
                                    // one stays visible and shows how far the download got.
                                    if (!_progressWheel.isDeterminate()) {
                                        _progressWheel.setVisibility(View.INVISIBLE);
                                    }

                                    // The retry button and the image highlight are shown together.
                                    _retryButton.setVisibility(View.VISIBLE);
                                    _imageView.setHightlightEnabled(true);

                                    Throwable throwable = operation.getThrowable();
                                    // Message priority: an unknown host gets the no-internet text.
                                    // A distribution error may also open the preview hint. A model
                                    // error from a search refresh shows its own text without a
                                    // retry button. Anything else gets the generic download-failed
                                    // text.
                                    if (throwable instanceof UnknownHostException) {
                                        setProgressMessage(MainApplication.getResourceString(R.string.loading_no_internet), true);
                                    } else if (throwable instanceof DistributionException) {
                                        DistributionException distributionException = (DistributionException) throwable;
                                        if (isErrorFromNonExistingPreviewPublication(distributionException)) {
                                            showPreviewHintDialog();
                                        }
                                        // A distribution error with the network-unavailable code
                                        // shares the no-internet text; any other code uses the
                                        // exception's own user-facing message.
                                        if (distributionException.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                                            setProgressMessage(MainApplication.getResourceString(R.string.loading_no_internet), true);
                                        } else {
                                            setProgressMessage(distributionException.getUserFacingErrorMessage(), true);
                                        }
                                    } else if (throwable instanceof ModelObjectException && operation instanceof SearchRefreshOperation) {
                                        setProgressMessage(((ModelObjectException) throwable).getUserFacingErrorMessage(), true);
                                        // Search refresh failures offer no retry button
                                        _retryButton.setVisibility(View.INVISIBLE);
                                        _imageView.setHightlightEnabled(false);
                                    } else {
                                        setProgressMessage(MainApplication.getResourceString(R.string.download_failed), true);
                                    }
                                    break;

                                // Completed and cancelled states change the text only when a state
                                // map was supplied. The wheel and retry button keep their current
                                // visibility.
                                case COMPLETED:
                                case CANCELLED:
                                    if (_operationStateTextMap != null) {
                                        setProgressMessage(_operationStateTextMap.get(state), false);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                }
            };

    /**
     * Injection happens first because the listeners and postConstruct use the injected services.
     */
    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
    }

    /**
     * Runs its body only once: it applies the loading chrome style to this view's background,
     * looks up the children by id, and registers the title, wheel and progress text for loading
     * styling. It also swaps in a custom retry drawable when one exists. The children must already
     * be inflated; otherwise the progress text lookup returns null and setTextType throws.
     */
    public void postConstruct() {
        if (!_hasPostConstructed) {
            ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.LOADING_STYLE);
            // Either style value may be absent. Each value that is present overrides the
            // background colour or the alpha on its own.
            if (ccsd != null) {
                if (ccsd.backgroundColor != null) {
                    this.setBackgroundColor(ccsd.backgroundColor);
                }

                if (ccsd.backgroundOpacity != null) {
                    this.setAlpha(ccsd.backgroundOpacity);
                }
            }

            this._titleView = (ChromeTextView) dpsFindViewById(R.id.splash_screen_title);
            this._progressWheel = (OperationProgressWheel) dpsFindViewById(R.id.splash_screen_progress_wheel);
            this._imageView = (CircularImageView) dpsFindViewById(R.id.splash_screen_circular_image_view);
            this._operationProgressView = (ChromeTextView) dpsFindViewById(R.id.splash_screen_operation_progress);
            this._operationProgressView.setTextType(ChromeTextView.TYPE_HIGHLIGHT);
            _chromeCustomization.registerViews(ChromeViewType.LOADING_STYLE, _titleView, _progressWheel, _operationProgressView);

            this._retryButton = (InvalidateLifecycleButton) dpsFindViewById(R.id.splash_screen_retry_button);

            Drawable customRetry = _chromeCustomization.getCustomDrawable(
                    ChromeViewType.LOADING_STYLE,
                    R.drawable.loading_retry,
                    false);
            if (customRetry != null) {
                this._retryButton.setImageDrawable(customRetry);
            }

            // This click handler only resets the announcement memory, so the next failure message
            // is spoken even if it is unchanged.
            this._retryButton.addOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _previousAccessibilityMessage = null;
                }
            });

            this._hasPostConstructed = true;
        }
    }

    /**
     * Package-visible wrapper around findViewById, used for every child lookup in postConstruct.
     */
    View dpsFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Requires postConstruct to have run, because the title view is null before that.
     */
    public void setTitle(String title) {
        this._titleView.setText(title);
    }

    public void setContentElement(ContentElement contentElement) {
        _contentElement = contentElement;
    }

    public void setThrowable(Throwable throwable) {
    }

    /**
     * Rebinds the view to a new operation or to none. The state map, failure flag and paused set
     * are reset first so nothing from the previous operation carries over.
     */
    public void setOperation(Operation operation, Map<OperationState, String> operationStateTextMap) {
        // Main thread only, because this method changes views and the paused set that the
        // UI-thread callbacks also use.
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must set Operation from main thread.");
        }

        // Makes sure the child views exist before they are used below.
        postConstruct();

        _operationStateTextMap = operationStateTextMap;
        _hasOperationFailed = false;
        _pausedOperations.clear();

        // The old child listener and removed handler are detached so later callbacks from the
        // previous operation no longer change this view.
        if (_operation != null) {
            if (_operation instanceof OperationList) {
                ((OperationList) _operation).removeOperationChildItemListener(this);
            } else if (_operation instanceof OperationBucket) {
                ((OperationBucket) _operation).removeOperationChildItemListener(this);
            }

            _operation.getRemovedSignal().remove(_operationRemovedHandler);
        }

        _operation = operation;

        // A null operation leaves the text and visibility as they are, but the wheel below still
        // receives null.
        if (_operation != null) {
            // Clears the text, shows the wheel and hides the retry button, which is the starting
            // look for a fresh operation.
            setProgressMessage(null, false);
            _progressWheel.setVisibility(View.VISIBLE);
            _retryButton.setVisibility(View.INVISIBLE);
            _imageView.setHightlightEnabled(false);

            if (operation instanceof OperationList) {
                ((OperationList) _operation).addOperationChildItemListener(this, _operationChildItemStateListener);
            } else if (_operation instanceof OperationBucket) {
                ((OperationBucket) _operation).addOperationChildItemListener(this, _operationChildItemStateListener);
            }

            _operation.getRemovedSignal().add(_operationRemovedHandler);
            // Dispatching right away shows the result of an operation that already failed,
            // completed or was cancelled before the handler was attached. For other states the
            // handler does nothing.
            _operationRemovedHandler.onDispatch(_operation);
        }

        _progressWheel.setCallback(_progressCallback);
        _progressWheel.setOperation(_operation);
    }

    /**
     * A null message always clears the text. A non-null message is written only if it differs from
     * the current text, and it is spoken only when requested and different from the last spoken
     * message. Example: two identical failure messages in a row are spoken once; after a retry
     * click clears the memory and setOperation clears the text, the same message is spoken again.
     */
    private void setProgressMessage(String message, boolean announceForAccessibility) {
        if (message == null || !message.equals(_operationProgressView.getText())) {
            _operationProgressView.setText(message);

            if (message != null) {
                // To avoid repeats of the same message, compare it with the last announced message
                if (announceForAccessibility && !message.equals(_previousAccessibilityMessage)) {
                    _previousAccessibilityMessage = message;
                    _operationProgressView.announceForAccessibility(message);
                }
            }
        }
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return this._gestureListener;
    }

    /**
     * Ways animate can dismiss the splash screen; each path sets the view GONE when its animation
     * ends.
     */
    public enum AnimationType {
        REVEAL_AND_HIDE,
        FADE_AND_HIDE,
        TWO_STAGE_FADE_AND_HIDE
    }

    @SuppressLint("NewApi")
    public void animate(SplashScreenView.AnimationType animationType) {
        switch (animationType) {
            case FADE_AND_HIDE: {
                // Fades the whole view from opaque to transparent over 150 ms and then removes it
                // from layout.
                ObjectAnimator animation = ObjectAnimator.ofFloat(this, View.ALPHA, 1F, 0F);
                animation.setDuration(150);
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setVisibility(View.GONE);
                    }
                });
                animation.start();
                break;
            }

            case REVEAL_AND_HIDE: {
                // Circular reveal needs API 21; older devices fall back to the two-stage fade.
                if (Build.VERSION.SDK_INT >= 21) {
                    // Shrinks a circle centred on the view from half the longer side down to zero.
                    // For a 1080x1920 view the circle starts at a radius of 960.
                    int maxRadius = Math.max(getMeasuredWidth(), getMeasuredHeight()) / 2;
                    Animator animation = ViewAnimationUtils.createCircularReveal(this, getMeasuredWidth() / 2, getMeasuredHeight() / 2, maxRadius, 0F);
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            setVisibility(View.GONE);
                        }
                    });
                    animation.start();
                } else {
                    animate(AnimationType.TWO_STAGE_FADE_AND_HIDE);
                }
                break;
            }

            case TWO_STAGE_FADE_AND_HIDE: {
                // The first stage fades only the children from 1 to 0 over 150 ms and leaves the
                // background visible. Its end starts the whole-view fade, so the dismissal takes
                // about 300 ms in total.
                ValueAnimator contentFadeOutAnimator = ValueAnimator.ofFloat(1F, 0F);
                contentFadeOutAnimator.setDuration(150);
                contentFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();

                        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
                            View childView = getChildAt(childIndex);
                            childView.setAlpha(alpha);
                        }
                    }
                });
                contentFadeOutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // onAnimationEnd also fires after a cancel, so a cancelled first stage
                        // still leads to the view being hidden.
                        animate(AnimationType.FADE_AND_HIDE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                contentFadeOutAnimator.start();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Children get MarginLayoutParams, which onLayout casts to when it reads the stacking margins.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Takes the full size offered by the parent and measures each visible child from its layout
     * params. Match-parent gets AT_MOST the parent size, wrap-content gets UNSPECIFIED, and a
     * fixed size gets EXACTLY that size. Example: in a 1080-wide view, a 200-wide child is
     * measured at EXACTLY 200 and a match-parent child at AT_MOST 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(selfWidth, selfHeight);

        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View childView = getChildAt(childIndex);
            // Gone children are not measured, and the stacking loops in onLayout skip them as
            // well.
            if (childView.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams childLayoutParams = childView.getLayoutParams();

            int widthMeasureSpecSize = (childLayoutParams.width == LayoutParams.MATCH_PARENT) ? selfWidth : childLayoutParams.width;
            int heightMeasureSpecSize = (childLayoutParams.height == LayoutParams.MATCH_PARENT) ? selfHeight : childLayoutParams.height;

            int widthMeasureSpecMode;
            if (childLayoutParams.width == LayoutParams.MATCH_PARENT) {
                widthMeasureSpecMode = MeasureSpec.AT_MOST;
            } else if (childLayoutParams.width == LayoutParams.WRAP_CONTENT) {
                widthMeasureSpecMode = MeasureSpec.UNSPECIFIED;
            } else {
                widthMeasureSpecMode = MeasureSpec.EXACTLY;
            }

            int heightMeasureSpecMode;
            if (childLayoutParams.height == LayoutParams.MATCH_PARENT) {
                heightMeasureSpecMode = MeasureSpec.AT_MOST;
            } else if (childLayoutParams.height == LayoutParams.WRAP_CONTENT) {
                heightMeasureSpecMode = MeasureSpec.UNSPECIFIED;
            } else {
                heightMeasureSpecMode = MeasureSpec.EXACTLY;
            }

            int measureSpecWidth = MeasureSpec.makeMeasureSpec(
                    widthMeasureSpecSize,
                    widthMeasureSpecMode);

            int measureSpecHeight = MeasureSpec.makeMeasureSpec(
                    heightMeasureSpecSize,
                    heightMeasureSpecMode);

            childView.measure(measureSpecWidth, measureSpecHeight);
        }
    }

    /**
     * Centres the wheel, the image and the retry button on top of each other. It then stacks the
     * children before the wheel upwards from the wheel's top, and the children after the retry
     * button downwards from the wheel's bottom. The child order in the layout therefore decides
     * whether a child appears above or below.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!_hasPostConstructed) {
            // postConstruct may not have run yet
            postConstruct();
        }

        int selfWidth = getMeasuredWidth();
        int selfHeight = getMeasuredHeight();

        // The progress wheel
        {
            // Example: in a 1080x1920 view, a 200x200 wheel gets left 440, top 860 and bottom
            // 1060.
            int childWidth = _progressWheel.getMeasuredWidth();
            int childHeight = _progressWheel.getMeasuredHeight();

            int childLeft = Math.round((selfWidth - childWidth) / 2);

            int childTop = Math.round((selfHeight - childHeight) / 2);
            int childBottom = childTop + childHeight;

            _progressWheel.layout(childLeft, childTop, childLeft + childWidth, childBottom);
        }

        // The image for article
        {
            int childWidth = _imageView.getMeasuredWidth();
            int childHeight = _imageView.getMeasuredHeight();
            int childLeft = Math.round((selfWidth - childWidth) / 2);
            int childTop = Math.round((selfHeight - childHeight) / 2);
            int childBottom = childTop + childHeight;
            _imageView.layout(childLeft, childTop, childLeft + childWidth, childBottom);
        }

        // The retry button
        {
            // Padding is added to the measured size before centring, so the button's bounds are
            // larger than its measured size by its padding.
            int childWidth = _retryButton.getMeasuredWidth() + _retryButton.getPaddingLeft() + _retryButton.getPaddingRight();
            int childHeight = _retryButton.getMeasuredHeight() + _retryButton.getPaddingTop() + _retryButton.getPaddingBottom();

            int childLeft = Math.round((selfWidth - childWidth) / 2);

            int childTop = Math.round((selfHeight - childHeight) / 2);
            int childBottom = childTop + childHeight;

            _retryButton.layout(childLeft, childTop, childLeft + childWidth, childBottom);
        }

        // Children before the progress wheel are stacked upwards from its top
        {
            // Example: with the wheel's top at 860, a child 50 tall with a bottom margin of 10
            // becomes 60 tall and is laid out from 800 to 860. The next child up then ends at 800.
            int previousChildBottom = _progressWheel.getTop();
            // Walks backwards from the child just before the wheel, so the nearest child in index
            // order sits closest to the wheel.
            for (int childIndex = indexOfChild(_progressWheel) - 1; childIndex >= 0; --childIndex) {
                View childView = getChildAt(childIndex);
                if (childView.getVisibility() == View.GONE) {
                    continue;
                }

                // This cast relies on generateLayoutParams having produced MarginLayoutParams.
                MarginLayoutParams childMarginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();

                int childLeft = Math.round((selfWidth - childWidth) / 2);

                childHeight += childMarginLayoutParams.bottomMargin;
                int childTop = previousChildBottom - childHeight;
                int childBottom = childTop + childHeight;

                childView.layout(childLeft, childTop, childLeft + childWidth, childBottom);

                previousChildBottom = childTop;
            }
        }

        // Children after the retry button are stacked downwards from the progress wheel's bottom
        {
            // Starts from the wheel's bottom rather than the retry button's, because the three
            // centred views overlap.
            int previousChildBottom = _progressWheel.getBottom();
            for (int childIndex = indexOfChild(_retryButton) + 1; childIndex < getChildCount(); ++childIndex) {
                View childView = getChildAt(childIndex);
                if (childView.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams childMarginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();

                int childLeft = Math.round((selfWidth - childWidth) / 2);

                // Example: with the wheel's bottom at 1060, a child with a top margin of 20 and a
                // height of 40 spans 1080 to 1120, and the next child starts below 1120.
                int childTop = previousChildBottom + childMarginLayoutParams.topMargin;
                int childBottom = childHeight + childTop;

                childView.layout(childLeft, childTop, childLeft + childWidth, childBottom);

                previousChildBottom = childBottom;
            }
        }

        // Runs on every layout pass, but the atomic flag inside loadImage limits the fetch to
        // once. By this point the image view has its size, which the sized URL uses.
        loadImage();

    }

    /**
     * @return True if the User is actively in preview mode for a publication that doesn't exist
     */
    private boolean isErrorFromNonExistingPreviewPublication(DistributionException exception) {
        // All four must hold: preview mode is on, the server answered 404, the failing URL ends
        // with the configured publication href, and the current publication is a shell.
        return _settingsService.isPreview()
                && exception.getResponseCode() == 404
                && exception.getUrl().endsWith(_settingsService.getPublicationHref())
                && ((Publication) MainApplication.getPublication().getCurrent()).isShell();
    }

    /**
     * Creates the hint dialog on first use and shows it unless the activity is destroyed or the
     * dialog is already showing.
     */
    private void showPreviewHintDialog() {

        Activity activity = (Activity) _context;
        if (!activity.isDestroyed()) {
            if (_previewHintDialog == null) {
                // @formatter:off
                _previewHintDialog = new AlertDialog.Builder(_context)
                        .setTitle(R.string.alert_no_preview_content_found_title)
                        .setMessage(R.string.alert_no_preview_content_found)
                        .setPositiveButton(android.R.string.yes, null)
                        .create();
                // @formatter:on
            }

            if (!_previewHintDialog.isShowing()) {
                _previewHintDialog.show();
            }
        }
    }

    /**
     * Fetches the thumbnail only for an Article that has a dynamic thumbnail href. The
     * compare-and-set is evaluated last, so a missing or non-article element never uses up the
     * one-time flag, and a later layout can still load the image.
     */
    private void loadImage() {
        if (!(_contentElement instanceof Article) ||
                _contentElement.getDynamicThumbnailHref() == null ||
                !_isImageLoaded.compareAndSet(false, true)) {
            // no-op
        } else {
            // URL building may throw IOException and runs on the background executor; Glide is
            // started back on the UI thread.
            _backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Requests a thumbnail sized to the image view's current width and height,
                        // scaled by the device's image-size percent.
                        String downSampledUrl = _settingsService.createDeliveryUrl(_contentElement.getSelfHref(),
                                _contentElement.getDynamicThumbnailHref().getHrefForSize(_imageView.getWidth(), _imageView.getHeight(), _deviceUtils.getImageSizePercent()));

                        DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "splashscreen size %s x %s url: %s", _imageView.getWidth(), _imageView.getHeight(), downSampledUrl);

                        String thumbnailUrl = _settingsService.createDeliveryUrl(_contentElement.getSelfHref(), _contentElement.getDynamicThumbnailHref().getDefaultHref());
                        // The default URL is passed as a fallback only when it differs from the
                        // sized URL; otherwise the fallback is null.
                        final String defaultUrl = thumbnailUrl.equals(downSampledUrl) ? null : thumbnailUrl;

                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Fetching splash screen icon %s", downSampledUrl);
                                // A null sized URL skips the load, and so does a destroyed
                                // activity.
                                if (downSampledUrl != null) {
                                    Activity activity = (Activity) _context;
                                    if (!activity.isDestroyed()) {
                                        // The image is centre-cropped with a cross-fade. SOURCE
                                        // disk caching stores the downloaded original rather than
                                        // the transformed result.
                                        Glide.with(activity)
                                                .load(new DpsGlideUrl(_contentElement, null, downSampledUrl, defaultUrl))
                                                .centerCrop()
                                                .crossFade()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(_imageView);
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        // A failed URL build is only logged. The loaded flag stays set, so this
                        // view never tries the fetch again.
                        DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Failed to get splashscreen thumbnail url");
                    }
                }
            });
        }
    }

}
