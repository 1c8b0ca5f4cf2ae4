/*
 * Shows a collection's pin (offline download) state as a round button with an icon and a progress
 * wheel, and starts a pin or opens the pin dialog when tapped. Once the view is inflated,
 * postConstruct wires in the manager, thread helper, analytics and colors; setCollection comes
 * after it because it uses the manager. setCollection binds a collection and calls
 * updateOperation, which either follows the manager's pin operation for it or falls back to the
 * collection's stored pin state. Three signal handlers (operation added, operation state change,
 * pinState property change) post their work through runOnUiThread and redraw via the four set*
 * methods, with _collection read and swapped under the view's monitor.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.collectionview.view.OperationProgressWheel;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.pinning.PinCollectionOperationList;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.List;

public class PinView extends FrameLayout {
    /**
     * Content descriptions applied by the set* methods, one per visual state.
     */
    private final String UNPINNED = "unpinned";
    private final String IN_PROGRESS = "pin in progress";
    private final String ERROR = "error pinning";
    private final String PINNED = "pinned";
    /**
     * Cast to Activity when the pin dialog is shown, so the view has to be inflated with an
     * Activity context.
     */
    private Context _context = null;
    private PinManager _pinManager = null;
    private ThreadUtils _threadUtils = null;
    private ChromeStyleDescriptor _styleDescriptor = null;
    /**
     * Passed along unchanged to pinCollection and to the pin dialog alongside _collection.
     */
    private CollectionElement _collectionElement = null;
    /**
     * Guarded by this view's monitor; null means nothing is bound and updateOperation draws the
     * unpinned state.
     */
    private FilteredCollection _collection = null;
    private CircleButton _circleButton = null;
    private OperationProgressWheel _progressWheel = null;
    private ImageView _imageView = null;
    private CollectionEvents _collectionEvents;

    public PinView(Context context, AttributeSet set) {
        super(context, set);

        _context = context;
        // make invisible to accessibility
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void postConstruct(final PinManager pinManager,
                              final ThreadUtils threadUtils,
                              final CollectionEvents collectionEvents,
                              ChromeStyleDescriptor styleDescriptor) {
        _pinManager = pinManager;
        _threadUtils = threadUtils;
        _collectionEvents = collectionEvents;
        _styleDescriptor = styleDescriptor;

        // Subscribed here so that an operation the manager adds after binding still triggers a
        // redraw; the handler ignores operations for other collections.
        _pinManager.getOperationAddedSignal().add(_collectionAddedHandler);

        // The layout must contain these three children, since each lookup result is used right
        // away without a null check.
        _circleButton = (CircleButton)dpsFindViewById(R.id.pin_circle_button);
        _circleButton.setOnClickListener(_pinButtonClickListener);

        _progressWheel = (OperationProgressWheel)dpsFindViewById(R.id.pin_progress_wheel);
        // Starts empty; the real state is drawn once setCollection runs updateOperation.
        _progressWheel.setImmediateProgress(0.0f);

        _imageView = (ImageView)dpsFindViewById(R.id.pin_icon);
        // The style and each of its colors are optional; any color left null keeps the layout's
        // default.
        if (null != _styleDescriptor) {
            if (null != _styleDescriptor.primaryColor) {
                _circleButton.setColor(_styleDescriptor.primaryColor);
            }
            if (null != _styleDescriptor.backgroundColor) {
                _imageView.setColorFilter(_styleDescriptor.backgroundColor);
            }
            if (null != _styleDescriptor.secondaryColor) {
                _progressWheel.setBarColor(_styleDescriptor.secondaryColor);
            }
        }

        // The PinView itself is hidden from accessibility, so the button carries spoken text
        // describing the current state, rebuilt each time its node info is requested.
        ViewCompat.setAccessibilityDelegate(_circleButton, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                FilteredCollection collection;
                // The reference is copied under the lock so that the manager calls below run
                // without holding the view's monitor.
                synchronized (PinView.this) {
                    collection = _collection;
                }

                // When the view is hidden or unbound, the node info keeps only the defaults set by
                // super.
                if (getVisibility() != View.VISIBLE || collection == null)
                {
                    return;
                }

                // A live operation takes precedence over the collection's stored pin state, the
                // same order updateOperation uses.
                PinCollectionOperationList pinOp = _pinManager.getPinOperation(collection);

                String accessibilityStr = null;
                Context appContext = MainApplication.getAppContext();

                // if we don't have a pin operation yet
                if(pinOp == null)
                {
                    // if we've been pinned
                    if(collection.isPinStateSet(FilteredCollection.PinState.PINNED))
                    {
                        accessibilityStr = appContext.getString(R.string.pin_button_finished_downloading);
                    }
                    // if an error occurred on previous pin attempt
                    else if(collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
                    {
                        accessibilityStr = appContext.getString(R.string.pin_button_error_downloading_retry);
                    }
                    // if we have started pinning
                    else if(collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                            || collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT))
                    {
                        // we'll be starting from zero
                        accessibilityStr = appContext.getString(R.string.pin_button_percent_downloaded, 0);
                    }
                    // if we haven't started pinning yet
                    else if(collection.isPinStateSet(FilteredCollection.PinState.NONE))
                    {
                        accessibilityStr = appContext.getString(R.string.pin_button_download);
                    }
                    else
                    {
                        DpsLog.e(DpsLogCategory.PINNING, "Unable to determine pin state of collection for accessibility");
                    }
                }
                else
                {
                    // determine what text to present based on pin operation state
                    switch(pinOp.getState())
                    {
                        // if the operation failed
                        case FAILED:
                            accessibilityStr = appContext.getString(R.string.pin_button_error_downloading_retry);
                            break;
                        // if the operation has finished
                        case COMPLETED:
                            accessibilityStr = appContext.getString(R.string.pin_button_finished_downloading);
                            break;
                        // if the operation was cancelled, the view shows unpinned
                        case CANCELLED:
                            accessibilityStr = appContext.getString(R.string.pin_button_download);
                            break;
                        // otherwise report the operation's progress
                        default:
                            OperationProgress progress = pinOp.getProgress();
                            // Treats the progress as a fraction and truncates: a value of 0.375
                            // gives 37.5, which is cast to 37; a missing progress object counts as
                            // 0.
                            int pinPercentComplete = progress == null ? 0 : (int)(progress.getProgressPercent() * 100.0);

                            accessibilityStr = appContext.getString(R.string.pin_button_percent_downloaded, pinPercentComplete);
                    }
                }

                // Empty only when no pin state matched above, in which case the text is left
                // unchanged.
                if(!TextUtils.isEmpty(accessibilityStr))
                {
                    info.setText(accessibilityStr);
                }
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    View dpsFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Has to be called on the main thread after postConstruct, since updateOperation throws off
     * the main thread and uses _pinManager. The handler is taken off the old collection before
     * being added to the new one, so the view listens to at most the bound collection; passing
     * null unbinds and shows unpinned.
     */
    public synchronized void setCollection(CollectionElement collectionElement, FilteredCollection collection) {
        _collectionElement = collectionElement;
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }

        _collection = collection;
        if (_collection != null) {
            DpsLog.d(DpsLogCategory.PINNING, "Setting collection to PinView %s", _collection.getName());
            _collection.getChangedSignal().add(_collectionChangedHandler);

            // collection is in a pin in progress state, so trigger a pin operation
            if (_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                    || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT)) {
                // A collection already marked in progress has its pin requested again on binding,
                // so the wheel has an operation to follow.
                _pinManager.pinCollection(collectionElement, collection, false);
            }
        }
        updateOperation();
    }

    /**
     * Called by the manager when a pin operation is added; it redraws only when that operation's
     * collection is the bound one, and posts the work because updateOperation requires the main
     * thread.
     */
    private final Signal.Handler<FilteredCollection> _collectionAddedHandler = new Signal.Handler<FilteredCollection>() {
        @Override
        public void onDispatch(FilteredCollection collection) {
            synchronized(PinView.this)
            {
                if (collection == PinView.this._collection) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateOperation();
                        }
                    });
                }
            }
        }
    };

    /**
     * Registered on an operation by updateOperation. The cast assumes every operation delivered
     * here is a PinCollectionOperationList. The state is read inside the posted runnable, so the
     * view draws the state at run time, not at dispatch time.
     */
    private final Signal.Handler<Operation<OperationProgress>> _operationStateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            if (operation.isDone()) {
                // Once the operation is done the handler detaches itself so it gets no more calls;
                // the final state is still drawn by the runnable posted below.
                operation.getStateChangeSignal().remove(this);
            }

            final PinCollectionOperationList pinOperation = (PinCollectionOperationList) operation;
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (PinView.this) {
                        // Identity comparison: if the view has been rebound to another collection
                        // since the post, the update is dropped.
                        if (pinOperation.getCollection() == _collection) {
                            OperationState state = pinOperation.getState();

                            DpsLog.v(DpsLogCategory.PINNING, "PinView Operation state changed to %s", state);

                            switch (state) {
                                case FAILED:
                                    setFailed();
                                    // Only failure and completion are announced; a cancel silently
                                    // returns the view to unpinned.
                                    _circleButton.announceForAccessibility(MainApplication.getAppContext().getString(R.string.pin_button_error_downloading));
                                    break;
                                case COMPLETED:
                                    setPinned();
                                    _circleButton.announceForAccessibility(MainApplication.getAppContext().getString(R.string.pin_button_finished_downloading));
                                    break;
                                case CANCELLED:
                                    setUnpinned();
                                    break;
                                default:
                                    // Any other state binds the wheel to the operation so it can
                                    // show live progress.
                                    setPinInProgress(pinOperation);
                                    break;
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Reacts only to changes named "pinState"; each such entry in the list posts its own runnable.
     */
    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            for (PropertyChange<Collection> change : changes) {
                if ( "pinState".equals(change.getPropertyName()) ) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (PinView.this) {
                                if (_collection != null) {
                                    DpsLog.v(DpsLogCategory.PINNING, "PinView PIN_STATE changed");

                                    // The in-progress states fall through every branch and change
                                    // nothing here, leaving progress display to the operation
                                    // handler.
                                    if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
                                        setPinned();
                                    } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
                                        setFailed();
                                    } else if (!_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) &&
                                                !_collection.isPinStateSet((FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT))) {
                                        setUnpinned();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * An unpinned collection (NONE) is pinned and a download start is tracked; any other state
     * opens the pin dialog instead of starting another pin.
     */
    private final View.OnClickListener _pinButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_collection == null) {
                DpsLog.e(DpsLogCategory.PINNING, "Collection was null when pin icon was clicked.");
            } else if (!_collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                // Not in NONE state so must be pinned or pinning, show the pin dialog.
                PinCollectionDialogFragment.showDialog((Activity) _context,
                        _collectionElement,
                        _collection);
            } else {
                // otherwise if collection is unpinned, try to pin it.
                _pinManager.pinCollection(_collectionElement, _collection, false);
                // Tracked only after the pin request, and only from this unpinned branch.
                _collectionEvents.trackDownloadStart(_collection);
            }
        }
    };

    /**
     * The checks run in a fixed order: live operation, then PINNED, then PINNED_WITH_ERROR,
     * otherwise unpinned. A collection flagged in progress with no operation in the manager is
     * therefore drawn as unpinned.
     */
    private synchronized void updateOperation() {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called from main thread.");
        }

        DpsLog.v(DpsLogCategory.PINNING, "PinView updateOperation");

        if (_collection == null) {
            setUnpinned();
        } else {
            PinCollectionOperationList operation = _pinManager.getPinOperation(_collection);
            if (operation != null) {
                // Attaching and then invoking the handler by hand draws the operation's current
                // state now, since the signal would report only later changes.
                operation.getStateChangeSignal().add(_operationStateChangeHandler);

                // forcing so ready events that were missed get processed
                _operationStateChangeHandler.onDispatch(operation);
            } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
                setPinned();
            } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
                setFailed();
            } else {
                setUnpinned();
            }
        }
    }

    /**
     * Like the other set* methods it touches views, and it is reached only from updateOperation or
     * from runnables posted to the UI thread. It also detaches the wheel from any operation before
     * resetting it to zero.
     */
    private void setUnpinned() {
        DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to unpinned.");

        _imageView.setImageResource(R.drawable.toolbar_download_normal);
        _progressWheel.setOperation(null);
        _progressWheel.setImmediateProgress(0.0f);
        setContentDescription(UNPINNED);
    }

    /**
     * The wheel's progress is not reset here; the wheel takes it from the operation it is given.
     */
    private void setPinInProgress(Operation operation) {
        DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to pin in progress.");

        _imageView.setImageResource(R.drawable.toolbar_download_downloading);
        _progressWheel.setOperation(operation);

        setContentDescription(IN_PROGRESS);
    }

    /**
     * Detaches the wheel and fills it completely at 1.0.
     */
    private void setPinned() {
        DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to pinned.");

        _imageView.setImageResource(R.drawable.toolbar_download_downloaded);
        _progressWheel.setOperation(null);
        _progressWheel.setImmediateProgress(1.0f);

        setContentDescription(PINNED);
    }

    /**
     * Shows the error icon over an empty wheel; the next tap finds a state other than NONE and
     * opens the dialog rather than retrying directly.
     */
    private void setFailed() {
        DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to failed.");

        _imageView.setImageResource(R.drawable.toolbar_download_error);
        _progressWheel.setOperation(null);
        _progressWheel.setImmediateProgress(0.0f);

        setContentDescription(ERROR);
    }
}
