/*
 * Robolectric tests that build one view for each overlay type. setUp opens the sample PDF article
 * and borrows the collection context and a content context from it. It then reads a test article
 * xml with the app's ArticleXmlReader and has the OverlayFactory make a view for each overlay.
 * Each view goes into a full-window FrameLayout at its overlay's size, is moved IN_VIEW and given
 * focus. _views keeps the order the reader returned the overlays in, so tests pick views by index
 * (2 is the button, 3 the multi-state overlay, 5 and 10 the videos, 6 the audio). Each test then
 * drives its views directly.
 */
package com.adobe.symposium2017.content.overlays;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.FrameLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.OverlayActionGroup;
import com.adobe.symposium2017.articlemodel.SleepOverlayAction;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.articlemodel.parser.ArticleXmlReader;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.CollectionFragment;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.content.ArticleContentTest;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.content.overlays.binding.OverlayActionTasks;
import com.adobe.symposium2017.content.overlays.web.WebOverlayView;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An article xml with one overlay of each type, read by the app's reader and turned into views by
 * the OverlayFactory inside the open PDF article of the sample publication.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayFactoryTest {
    @Rule
    public final ServerProcess _server = new ServerProcess();
    private CollectionActivity _activity;
    /**
     * Filled in setUp in overlay order; tests index it by position, so reordering the test article
     * xml changes which view each index names.
     */
    private final List<IOverlayView> _views = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        _activity = ArticleContentTest.openPdf();
        CollectionContext context = null;
        // Reads the support fragment manager; if several CollectionFragments are present, the last
        // one's context is used.
        for (Object fragment : _activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectionFragment) {
                context = ((CollectionFragment) fragment).getCollectionContext();
            }
        }
        // The content context is taken from the first visible image overlay of the open PDF page.
        DynamicContentContext content = ArticleContentTest.find(_activity.getWindow().getDecorView(), ImageOverlayView.class).get(0).getContentContext();
        // The test resource's folder is passed as the root for the article's relative paths.
        File root = new File(getClass().getResource("/content/all-overlays/article.xml").toURI()).getParentFile();
        // Only the overlays of the parsed article are kept.
        List<Overlay> overlays = MainApplication.getApplication().getApplicationGraph().get(ArticleXmlReader.class)
                .readArticleXml(null, new FileInputStream(new File(root, "article.xml")), null, root, false).overlays;
        OverlayFactory factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
        FrameLayout host = new FrameLayout(_activity);
        _activity.addContentView(host, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        for (Overlay overlay : overlays) {
            // Built at scale 1; the pan test later lays one view out at twice this size.
            IOverlayView view = factory.contentForOverlay(context, content, overlay, 1f, null);
            _views.add(view);
            // Each view is sized to its overlay's bounds, which fixes the scroll limits the pan
            // and frame checks rely on.
            host.addView(view.getView(), new FrameLayout.LayoutParams(overlay.bounds.width(), overlay.bounds.height()));
            // The view is moved IN_VIEW before onFocus, in the order listed here.
            view.getLifecycleDelegate().setLifecycleState(IContentLifecycle.LifecycleState.IN_VIEW, 0, WindowLocation.IN_VIEW);
            view.getLifecycleDelegate().onFocus();
        }
        // Runs the work the lifecycle calls posted to the main looper before any test starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void eachOverlayTypeBecomesItsViewAndAButtonRunsItsActions() throws Exception {
        List<Class<?>> types = new ArrayList<>();
        for (IOverlayView view : _views) {
            types.add(view.getClass());
        }
        // The expected order lists one class per overlay in the xml; both buttons and both videos
        // share a class.
        assertEquals(Arrays.<Class<?>>asList(ImageOverlayView.class, ButtonOverlayView.class, ButtonOverlayView.class,
                MultiStateOverlayView.class, WebOverlayView.class, VideoOverlayView.class, AudioOverlayView.class,
                ScrollableFrameOverlayView.class, ImageSequenceOverlayView.class, ImagePanOverlayView.class, VideoOverlayView.class), types);

        // The button: goToState two, then (sleep, goToNextState) twice in a looped sequence.
        final MultiStateOverlayView slides = (MultiStateOverlayView) _views.get(3);
        assertEquals("one", ArticleContentTest.shownState(slides));
        _views.get(2).getView().performClick();
        // From "one", going to state two and then advancing twice reaches "four" (two → three →
        // four); the wait allows 20 units for the sleeps in between.
        waitUntil("the last state", 20, () -> "four".equals(ArticleContentTest.shownState(slides)));
    }

    @Test
    public void videoPlaysFullScreenAndAudioInTheBackground() throws Exception {
        // Without media info for its URI the shadow player could not open the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_activity, ((VideoOverlay) _views.get(5).getData()).uri),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((VideoOverlayView) _views.get(5)).play();
        // play() launches the full-screen activity instead of playing inline, and the manager
        // keeps the overlay as its full-screen video.
        Intent started = shadowOf(_activity).getNextStartedActivity();
        assertEquals(FullscreenVideoActivity.class.getName(), started.getComponent().getClassName());
        MediaPlaybackManager media = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class);
        assertNotNull(media.getFullscreenVideoOverlay());
        // setup() drives the activity through create, start and resume; after the looper runs it
        // must still not be finishing.
        FullscreenVideoActivity fullscreen = Robolectric.buildActivity(FullscreenVideoActivity.class, started).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(fullscreen.isFinishing());

        AudioOverlay audio = (AudioOverlay) _views.get(6).getData();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_activity, audio.uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        _views.get(6).getView().performClick();
        // The click hands the audio to the manager as its background playable; the wait lasts
        // until it reports PLAYING.
        waitUntil("the background audio", 10, () -> media.getBackgroundAudioPlayable() != null
                && media.getBackgroundAudioPlayable().getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING);

        // Its notification, and the notification's play/pause button.
        Intent update = shadowOf(_activity.getApplication()).getNextStartedService();
        assertEquals("UPDATE_BACKGROUND_AUDIO_NOTIFICATION", update.getAction());
        // The service is built from the update intent and started with start id 1; the toggle
        // below uses start id 2.
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, update).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.onStartCommand(new Intent("TOGGLE_BACKGROUND_AUDIO"), 0, 2);
        // The toggle pauses the manager's background playable directly.
        assertEquals(IPlayable.PlayState.PAUSED, media.getBackgroundAudioPlayable().getPlayDelegate().getPlayState());
    }

    @Test
    public void aVideoPlayingInlinePlaysOnInFullScreenAndInlineAgainAfter() throws Exception {
        final VideoOverlayView inline = (VideoOverlayView) _views.get(10);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_activity, ((VideoOverlay) inline.getData()).uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        inline.release(); // its first load had no media to open
        // The inline view's play button starts playback in place.
        inline.findViewById(R.id.buttonTogglePlay).performClick();
        waitUntil("the inline video", 10, () -> inline.getPlayState() == IPlayable.PlayState.PLAYING);

        inline.findViewById(R.id.buttonFullscreen).performClick();
        // The full-screen activity is built from the intent that the full-screen button launched.
        ActivityController<FullscreenVideoActivity> fullscreen =
                Robolectric.buildActivity(FullscreenVideoActivity.class, shadowOf(_activity).getNextStartedActivity()).setup();
        final CustomVideoView video = (CustomVideoView) fullscreen.get().findViewById(R.id.videoView);
        waitUntil("the full-screen video", 10, video::isPlaying);

        // The same button id in the full-screen activity leaves full screen; the activity is then
        // taken through pause, stop and destroy.
        fullscreen.get().findViewById(R.id.buttonFullscreen).performClick();
        fullscreen.pause().stop().destroy();
        // Playback continues inline afterwards.
        waitUntil("the inline video again", 10, () -> inline.getPlayState() == IPlayable.PlayState.PLAYING);
    }

    @Test
    public void aParallelGroupEndsOnlyOnceAllItsActionsHave() {
        // So the step after it in a sequence starts only then.
        OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.PARALLEL);
        // Two sleeps of 300 ms each run side by side in one parallel group.
        group.actions.add(new SleepOverlayAction(300, 1));
        group.actions.add(new SleepOverlayAction(300, 1));
        long start = System.nanoTime();
        // run() blocks this thread until the group ends; the null arguments are enough for a group
        // made only of sleeps.
        OverlayActionTasks.createTaskForAction(null, group, null, null, OnEventOverlayBinding.Type.CLICK).run();
        // At least 300 000 000 ns, that is 300 ms, must pass.
        assertTrue(System.nanoTime() - start >= 300_000_000L);
    }

    /** Drags the overlay by (x, y) in scroll terms through its gesture listener, as the page's gestures do. */
    private void drag(IOverlayView view, int x, int y) {
        // The same delta is passed as both vectors, with canScroll's answer for it, as a page's
        // gesture handling would pass them.
        OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
        OnGestureListener.Vector2D delta = new OnGestureListener.Vector2D(x, y);
        listener.doScroll(delta, delta, listener.canScroll(delta));
    }

    private Bitmap frameShown(ImageView image, int afterMs) {
        // Advances the main looper clock by afterMs before reading the shown frame, which must be
        // a BitmapDrawable.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMs));
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void webPageLoadsFrameAndPanScrollAndTheSequencePlays() throws Exception {
        // The web overlay auto-starts: its local page loads in its web view, which then shows.
        final WebView web = (WebView) _views.get(4).getView();
        // String.valueOf turns a null last URL into "null", so the wait keeps polling instead of
        // throwing.
        waitUntil("the web overlay's page", 10, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/web/page.html"));
        assertEquals(View.VISIBLE, web.getVisibility());

        // The frame scrolls its 300 high content within its 100 x 100 bounds; the 300 x 300 image pans from its offset to its edges.
        drag(_views.get(7), 0, 500);
        // The 300-high content in 100-high bounds can scroll at most 300 − 100 = 200, so a drag of
        // 500 stops at 200.
        assertEquals(200, _views.get(7).getView().getScrollY());
        View pan = _views.get(9).getView();
        assertEquals(10, pan.getScrollX());
        // x clamps from 10 − 50 to 0, and y from 500 to 300 − 100 = 200.
        drag(_views.get(9), -50, 500);
        assertEquals(0, pan.getScrollX());
        assertEquals(200, pan.getScrollY());
        // Laid out by a page at twice the scale it was built at, the image scales with it: offset and edges double.
        pan.layout(0, 0, 200, 200);
        // At twice the size the offset becomes 10 × 2 = 20, and the largest y scroll becomes 600 −
        // 200 = 400.
        assertEquals(20, pan.getScrollX());
        drag(_views.get(9), 1000, 1000);
        assertEquals(400, pan.getScrollY());

        // The sequence: a tap plays its two frames in a loop at 20 fps, another tap stops it, a drag of half its width steps a frame.
        final ImageView image = (ImageView) ((ViewGroup) _views.get(8).getView()).getChildAt(0);
        // Waits until the sequence has a frame to show.
        waitUntil("the frames", 10, () -> image.getDrawable() != null);
        Bitmap first = frameShown(image, 0);
        OnGestureListener sequence = ((HasOnGestureListener) _views.get(8)).getOnGestureListener();
        sequence.onSingleTapUp(null);
        // At 20 fps a frame lasts 1000 / 20 = 50 ms, so one frame's time after the tap the second
        // frame shows.
        Bitmap second = frameShown(image, 50);
        assertFalse(first == second);
        // With two frames in the loop, another 50 ms brings back the first.
        assertSame(first, frameShown(image, 50));
        sequence.onSingleTapUp(null);
        // After the second tap the frame stays the same even 200 ms later.
        assertSame(first, frameShown(image, 200));
        // A 50 px drag, half the view's width by the comment above, steps one frame forward.
        drag(_views.get(8), 50, 0);
        assertSame(second, frameShown(image, 0));
    }
}
