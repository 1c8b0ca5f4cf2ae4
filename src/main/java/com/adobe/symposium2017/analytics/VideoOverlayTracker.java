/*
 * Turns video-overlay playback into analytics media events. trackStart and trackStop use an atomic
 * flag so that start and stop alternate and are each forwarded once per cycle. Player callbacks
 * become "VideoStart", "VideoPause", "VideoResume" and "VideoStop" events, all sent through the
 * inherited _tracker with one shared _mediaMetrics map. The first trackVideoStart builds the
 * MediaSettings entry that the other three calls require; without it they log a warning and
 * return. A play state guarded by a lock suppresses repeated events, and positions arrive in
 * milliseconds but are reported as whole seconds rounded up.
 */
package com.adobe.symposium2017.analytics;

import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.joins.CollectionElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoOverlayTracker extends OverlayTracker {
    /**
     * Shared by every media event of this overlay and holds "progress", "videoName" and
     * "mediaSettings". It is a concurrent map because stop, pause and resume read it before taking
     * the lock.
     */
    protected Map<String, Object> _mediaMetrics = new ConcurrentHashMap<>();

    public enum VideoPlayState {
        UNINITIALIZED, PLAYING, PAUSED, STOPPED
    }

    /**
     * Leaves UNINITIALIZED only through trackVideoStart and never returns to it, so media settings
     * are built at most once per tracker.
     */
    private VideoPlayState _videoPlayState = VideoPlayState.UNINITIALIZED;
    private final Object _videoPlayStateLock = new Object();
    /**
     * Set by trackStart and cleared by trackStop. After a stop, a later start is forwarded again.
     */
    private AtomicBoolean _isOverlayStarted = new AtomicBoolean(false);

    public VideoOverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
        super(overlay, article, collectionElement);
        // Injects dependencies through the application graph after the superclass has set up the
        // overlay metrics.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void trackStart(boolean autoPlay) {
        // Make sure trackStart is only called once.
        if (_isOverlayStarted.compareAndSet(false, true)) {
            super.trackStart(autoPlay);
        }
    }

    @Override
    public void trackStop() {
        // Make sure trackStop is only called once.
        if (_isOverlayStarted.compareAndSet(true, false)) {
            super.trackStop();
        }
    }

    /**
     * From UNINITIALIZED, PAUSED or STOPPED this sends "VideoStart" and moves to PLAYING. A second
     * call while PLAYING sends nothing, so a repeated player callback is harmless.
     */
    public void trackVideoStart(final int totalVideoDuration, final int currentPlayerPosition) {
        synchronized (_videoPlayStateLock) {
            if (_videoPlayState == VideoPlayState.UNINITIALIZED) {
                // Must run before the event below, since the event carries the "mediaSettings"
                // entry that this call adds.
                initializeMediaSettings(totalVideoDuration);
            }
            if (_videoPlayState == VideoPlayState.PLAYING) {
                return;
            }
            // Uses floating division so the ceiling applies: 1500 ms gives ceil(1.5) = 2.0
            // seconds, while integer division would have truncated to 1 before rounding.
            _mediaMetrics.put("progress", Math.ceil(currentPlayerPosition / 1000.0));
            _tracker.trackMedia("VideoStart", _mediaMetrics);
            _videoPlayState = VideoPlayState.PLAYING;
        }
    }

    /**
     * Sends a stop from PLAYING or PAUSED; once STOPPED, further stops are ignored until start or
     * resume runs again.
     */
    public void trackVideoStop(final int currentPlayerPosition) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }
        synchronized (_videoPlayStateLock) {
            if (_videoPlayState == VideoPlayState.STOPPED) {
                return;
            }
            _mediaMetrics.put("progress", Math.ceil(currentPlayerPosition / 1000.0));
            _tracker.trackMedia("VideoStop", _mediaMetrics);
            _videoPlayState = VideoPlayState.STOPPED;
        }
    }

    public void trackVideoPause(final int currentPlayerPosition) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }
        synchronized (_videoPlayStateLock) {
            // A pause after a stop is dropped, so the reported sequence cannot show a pause
            // following the end of playback.
            if (_videoPlayState == VideoPlayState.PAUSED || _videoPlayState == VideoPlayState.STOPPED) {
                return;
            }
            _mediaMetrics.put("progress", Math.ceil(currentPlayerPosition / 1000.0));
            _tracker.trackMedia("VideoPause", _mediaMetrics);
            _videoPlayState = VideoPlayState.PAUSED;
        }
    }

    public void trackVideoResume(final int currentPlayerPosition) {
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has not yet been initialized. VideoStart was never called");
            return;
        }
        synchronized (_videoPlayStateLock) {
            // From PAUSED or STOPPED this sends "VideoResume", not a new "VideoStart". A resume
            // while PLAYING is ignored.
            if (_videoPlayState == VideoPlayState.PLAYING) {
                return;
            }
            _mediaMetrics.put("progress", Math.ceil(currentPlayerPosition / 1000.0));
            _tracker.trackMedia("VideoResume", _mediaMetrics);
            _videoPlayState = VideoPlayState.PLAYING;
        }
    }

    /**
     * Uses the overlay id from the inherited overlay metrics as the video name. It converts the
     * duration to whole seconds rounded down, so 65400 ms gives 65.0. The settings fields are
     * filled in before the object goes into the map that events read.
     */
    private void initializeMediaSettings(final int totalVideoDuration) {
        // Initialize MediaSettings object
        if (!_mediaMetrics.containsKey("mediaSettings")) {
            String videoName = (String) _overlayMetrics.getData("id");
            MediaSettings mediaSettings = Media.settingsWith(videoName, Math.floor(totalVideoDuration / 1000.0),
                    "Android Native Player", "Android Native Player Id");
            mediaSettings.milestones = "25,50,75";
            mediaSettings.segmentByMilestones = true;
            mediaSettings.completeCloseOffsetThreshold = 2;

            _mediaMetrics.put("videoName", videoName);
            _mediaMetrics.put("mediaSettings", mediaSettings);
        } else {
            DpsLog.w(DpsLogCategory.ANALYTICS, "MediaSettings has already been initialized. MediaSettings should only be initialized once");
        }
    }
}
