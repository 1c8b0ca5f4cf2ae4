package com.adobe.symposium2017.content;

import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.BitmapUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton that is responsible for managing and updating the memory profile for IContent.
 */
@Singleton
public class MemoryManager
{

    /* Injected dependencies*/
    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject BitmapUtils _bitmapUtils;
    @Inject PreferencesService _preferencesService;
    /**
     * _accessibilityStateChangeListener This is called when the accessibility state changes. While accessibility is
     * enabled, all windows except IN_VIEW are disabled.
     */
    private static final AccessibilityManager.AccessibilityStateChangeListener _accessibilityStateChangeListener = new AccessibilityManager.AccessibilityStateChangeListener()
    {
        @Override
        public void onAccessibilityStateChanged(final boolean enabled)
        {
            // The listener is static and WindowLocation values are shared, so this state is global
            // to every instance; disabling accessibility enables the windows again.
            for (WindowLocation windowLocation : WindowLocation.values())
            {
                if (WindowLocation.IN_VIEW != windowLocation)
                {
                    windowLocation.setEnabled(!enabled);
                }
            }
        }
    };

    /* Delay in milliseconds before retrying an IN_VIEW load after an out of memory error */
    private static final long OUT_OF_MEMORY_RETRY_DELAY = 3000L;

    /* Instance Variables*/
    private boolean                   _memoryUpdateActive     = false;
    private boolean                   _loadWindowsDecreased   = false;
    private int                       _reservedMemory         = 0;
    private boolean                   _inViewContentCanFit    = true;
    private final List<Bitmap>        _simulateLowMemoryList  = new ArrayList<>();
    private final Set<Object>         _outOfMemoryContent     = new HashSet<>();
    /**
     * Signals are dispatched from these runnables posted to the UI thread, so listeners run there.
     */
    private final Runnable            _invalidateReservedMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };
    private final Runnable            _lowMemoryRunnable      = new Runnable() {
        @Override
        public void run() {
            _lowMemorySignal.dispatch(null);
        }
    };
    private final Runnable            _outOfMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _outOfMemorySignal.dispatch(null);
        }
    };

    /* Internal variables*/
    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;
    private final SignalFactory.SignalImpl<Void> _outOfMemorySignal;
    private final SignalFactory.SignalImpl<Void> _lowMemorySignal;
    private final int                  _maxDeviceMemory;
    private final int                  _maxReservedMemory;
    private final int                  _maxInUseMemory;

    @Inject
    public MemoryManager(final SignalFactory signalFactory)
    {
        // Fields must be injected here, before _deviceUtils is read below; the adapter only sets
        // fields after this constructor returns, so without this call the memory limits would be
        // computed against a null _deviceUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _invalidateReservedMemorySignal = signalFactory.createSignal();
        _outOfMemorySignal = signalFactory.createSignal();
        _lowMemorySignal = signalFactory.createSignal();

        // _maxDeviceMemory is in bytes
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;

        // hard limit for reserved memory to 40% of device memory.
        _maxReservedMemory = (int) (_maxDeviceMemory * 0.4f);

        //max inuse memory is 80% of the available memory.
        _maxInUseMemory  = (int) (_deviceUtils.getMaxMemory() * 1024 * 1024 * 0.8f);
        // Disable the non in view windows while accessibility is enabled.
        final AccessibilityManager am = _deviceUtils.getAccessibilityManager();
        if (am != null)
        {
            am.addAccessibilityStateChangeListener(_accessibilityStateChangeListener);
            // immediately notify.
            _accessibilityStateChangeListener.onAccessibilityStateChanged(am.isEnabled());
        }
    }

    /**
     * provide this signal to monitor invalidate events through the memory manager
     * @return the internal signal that can be monitored
     */
    public Signal<Void> getInvalidateReservedMemorySignal() {
        return _invalidateReservedMemorySignal;
    }


    public Signal<Void> getOutOfMemorySignal()
    {
        return _outOfMemorySignal;
    }

    /**
     * @return the signal dispatched when the app memory has reached the threshold
     */
    public Signal<Void> getLowMemorySignal()
    {
        return _lowMemorySignal;
    }
    /**
     * Starts a memory 'pass'. Every pass must match an equivalent call to endMemoryPass.
     */
    public synchronized void startMemoryPass()
    {
        // Passes cannot nest; a second start without endMemoryPass throws.
        if (_memoryUpdateActive)
        {
            throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
        }
        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");
        // Initialize pass which will clear the potential content to load.
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Adds requested content to the current pass
     * @param content the content being added
     * @param location the lifecycle window that the content belongs to (in view, behind, ahead, etc)
     * @param requestedState the requested lifecycle state for the content to be loaded (ready, active, etc if the app is
     *                      stable or quiesce if the app is in the process of leaving
     * @return true if the content can be added to memory. IN VIEW content will never return true when memory pass total
     * exceeds reserved memory. Content for other windows will return true/false based on whether the memory limits were
     * crossed before calling add.
     */
    public boolean addContent(final IContent content, final WindowLocation location, final IContentLifecycle.LifecycleState requestedState)
    {
        boolean canLoad = false;

        // once in view content can no longer fit, the app should not asking for other content to be added to memory.
        // generally this should be guaranteed by the app view controller code, but let's throw an exception to catch
        // anyone that breaks our assumption
        if (!_inViewContentCanFit && requestedState != IContentLifecycle.LifecycleState.IN_VIEW)
        {
            throw new IllegalStateException("We should not be adding additional content when the IN_VIEW " +
                    "content could not fit");
        }

        // calculate memory profile
        final int memory = content.getMemoryEstimate(requestedState);
        // The estimate stays counted even when false is returned, so once the total passes the
        // limit every later add in the pass also returns false. Example with a limit of 100:
        // adding 60 then 50 gives 110, so the second call returns false.
        _reservedMemory += memory;
        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory, _maxReservedMemory,
                location, requestedState, content.getClass().getSimpleName(), memory);
        // check if we can safely load the content
        if (_reservedMemory > _maxReservedMemory)
        {
            if (requestedState == IContentLifecycle.LifecycleState.IN_VIEW)
            {
                // we must load all the in view CMs even if we're above the reserved memory threshold, but this tells the
                // MM to stop taking additional content to load.
                _inViewContentCanFit = false;
            }
        }
        else
        {
            canLoad = true;
        }
        return canLoad;
    }

    /**
     * Removes the specified content from the memory profile.
     * @param content the content to be removed.
     * @param location the lifecycle window that the content belongs to (in view, behind, ahead, etc)
     * @param requestedState the lifecycle state for the content
     */
    public void removeContent(final IContent content, final WindowLocation location, final IContentLifecycle.LifecycleState requestedState)
    {
        final int memory = content.getMemoryEstimate(requestedState);
        // Callers must pass the same requestedState used in addContent, or the subtracted estimate
        // differs and the running total drifts; removing content never added can push it below
        // zero.
        _reservedMemory -= memory;
        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory, _maxReservedMemory,
                location, requestedState, content.getClass().getSimpleName(), memory);
    }

    /**
     * Ends memory pass. Every call to start memory pass must match a call to end memory pass.
     */
    public synchronized void endMemoryPass()
    {
        if (!_memoryUpdateActive)
        {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory, _maxReservedMemory);
        _memoryUpdateActive = false;
        // Low memory is judged by real heap usage against _maxInUseMemory, not by the reserved
        // estimate of this pass.
        final boolean dispatchLowMemoryEvent = isLowMemory();
        if (dispatchLowMemoryEvent)
        {
            DpsLog.w(DpsLogCategory.MEMORY, "Low memory signal is dispatched.");
            _threadUtils.postOnUiThread(_lowMemoryRunnable, 0, true);
        }
    }

    /**
     * Check if the memory pass is active
     * @return true if it is in the active pass, false otherwise.
     */
    public synchronized boolean isMemoryPassActive() {
        return _memoryUpdateActive;
    }
    /**
     * Checks to see if the app is running out of heap memory.
     * @return true if if we are in a low memory state, false otherwise
     */
    public boolean isLowMemory()
    {
        final int inUseMemory = _deviceUtils.getCurrentMemoryUsage();
        // At exactly the limit this already counts as low memory.
        return inUseMemory >= _maxInUseMemory;
    }

    /**
     * In the case we hit an out of memory exception this call needs to be made to shrink the loading windows and
     * dispatch the out of memory signal.
     * @param content the content that was being loaded while the OOM error occurred
     * @param lifecycleState the lifecycle of the content when it was loaded.
     */
    public synchronized void onOutOfMemory(final Object content, final IContentLifecycle.LifecycleState lifecycleState)
    {
        if (_outOfMemoryContent.contains(content))
        {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for " +
                    "this content.", lifecycleState, content);
            // we've reported this one already. Ignore for now.
            return;
        }
        // Content is tracked by equals/hashCode, so each piece is reported once until
        // onLifecycleWindowsInvalidated clears the set.
        _outOfMemoryContent.add(content);

        // only decrease the loading windows one time. All other attempts will retry potentially under the current
        // level.
        if (!_loadWindowsDecreased)
        {
            // adjust the load windows size immediately.
            // subsequent OOM events will simply be added to the OOM content list
            _loadWindowsDecreased = true;
            DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", lifecycleState,
                    content);
            for (final WindowLocation windowLocation : WindowLocation.values())
            {
                if (WindowLocation.IN_VIEW != windowLocation)
                {
                    windowLocation.setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE);
                }
            }
            _threadUtils.postOnUiThread(_outOfMemoryRunnable, 0, true);
        }
        else if (lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW)
        {
            // retry in a few seconds on the off chance we can allocate the required memory now
            DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.",
                    lifecycleState, content.getClass().getSimpleName(), OUT_OF_MEMORY_RETRY_DELAY);

            _threadUtils.postOnUiThread(_outOfMemoryRunnable, OUT_OF_MEMORY_RETRY_DELAY, true);
        }
        else
        {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW",
                    lifecycleState, content);
        }
    }

    /**
     * If the window locations are invalidate we need to also invalidatethe reserved memory. Subsequent content requests
     * will have to be re-calculated.
     */
    public synchronized void onLifecycleWindowsInvalidated()
    {
        // reset the loading windows since the content window was invalidated.
        for(final WindowLocation location : WindowLocation.values())
            location.reset();
        // Clearing these lets the next OOM shrink the windows again and lets already reported
        // content report again.
        _loadWindowsDecreased = false;
        _outOfMemoryContent.clear();
        DpsLog.d(DpsLogCategory.MEMORY, "onLifecycleWindowsInvalidated");
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }

    public void simulateLowMemoryCondition(final boolean isLowMemory)
    {
        if (isLowMemory)
        {
            final int width = 500;
            final int height = 500;
            final int maxOds = _maxInUseMemory;
            final int inUseMemory = _deviceUtils.getCurrentMemoryUsage();
            int memToAllocate = maxOds - inUseMemory;
            final Bitmap.Config config = Bitmap.Config.ARGB_8888;
            final int estimatedSize = _bitmapUtils.getEstimatedBitmapSizeInBytes(width, height, config);
            // Allocates 500x500 ARGB_8888 bitmaps until usage reaches _maxInUseMemory, making
            // isLowMemory return true; if usage is already at or above the limit nothing is
            // allocated. Example: a gap of 3,500,000 bytes with 1,000,000-byte bitmaps allocates
            // four.
            while (memToAllocate > 0)
            {
                // Keeping the bitmaps in the list prevents them from being collected.
                _simulateLowMemoryList.add(Bitmap.createBitmap(width, height, config));
                memToAllocate -= estimatedSize;
            }
        }
        else
        {
            // Dropping the references lets the simulated allocations be collected.
            _simulateLowMemoryList.clear();
        }
    }
}
