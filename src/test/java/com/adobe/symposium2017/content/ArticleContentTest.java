/*
 * Robolectric tests that start the reader activity, open an article by clicking its card in the
 * browse view, and then check the visible view tree. Each test first polls with waitUntil until a
 * page's lifecycle delegate reports a FULL ready state, because loading and rendering finish
 * asynchronously. The tap helpers turn PDF user-space points into screen or window pixels. They
 * scale by the page's pixel width over its 768-point width and flip y against the 1024-point
 * height. The static helpers open, openPdf, find and shownState are public so other test classes
 * can build on this flow.
 */
package com.adobe.symposium2017.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.mobile.Analytics;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.browseview.view.ImageCardView;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.overlays.ButtonOverlayView;
import com.adobe.symposium2017.content.overlays.ImageOverlayView;
import com.adobe.symposium2017.content.overlays.MultiStateOverlayView;
import com.adobe.symposium2017.content.overlays.StateView;
import com.adobe.symposium2017.utils.ServerProcess;
import com.adobe.symposium2017.webview.InAppBrowserFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.adobe.symposium2017.AppTestSupport.launch;
import static com.adobe.symposium2017.AppTestSupport.texts;
import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample publication's articles as the reader opens them from their cards: the PDF article's
 * pages as tiles with their overlays, pinch zoom, links, the slideshow and overlay analytics, and a
 * side-loaded raster page.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleContentTest {
    /**
     * A JUnit rule, so its setup and teardown wrap every test in this class.
     */
    @Rule
    public final ServerProcess _server = new ServerProcess();

    /** Starts the reader, opens the card with this title and returns the activity. */
    public static CollectionActivity open(String title) throws Exception {
        // The package's own launch intent starts the activity the same way the launcher would.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final CollectionActivity activity = launch(CollectionActivity.class, intent).get();
        // Cards are searched only once the title shows somewhere in the window; an earlier search
        // could find no card and click nothing.
        waitUntil("the browse view", 30, () -> texts(activity.getWindow().getDecorView()).contains(title));
        for (ImageCardView card : find(activity.getWindow().getDecorView(), ImageCardView.class)) {
            // The title must be the card text's whole first line: "PDF article\n" does not match a
            // card whose text begins "PDF article 2\n". Every matching card is clicked, not just
            // the first.
            if (texts(card).startsWith(title + "\n")) {
                card.performClick();
            }
        }
        // Returns as soon as the click is made; each caller waits for its own ready condition.
        return activity;
    }

    /** The visible views of this type under the view. */
    public static <T> List<T> find(View view, Class<T> type) {
        // Depth-first and parent before children in child-index order, so get(0) is the first
        // match in that order.
        List<T> found = new ArrayList<>();
        // An INVISIBLE or GONE view is skipped together with its whole subtree, even if visible
        // children sit under it.
        if (view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(find(((ViewGroup) view).getChildAt(i), type));
                }
            }
        }
        return found;
    }

    /** Starts the reader and opens the PDF article until its page is rendered. */
    public static CollectionActivity openPdf() throws Exception {
        final CollectionActivity activity = open("PDF article");
        // Both a visible page and a FULL ready state are required; a page that is laid out but not
        // yet rendered keeps the wait going.
        waitUntil("the rendered PDF page", 30, () -> pdfPage(activity) != null
                && pdfPage(activity).getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL);
        return activity;
    }

    /**
     * Returns the first visible PdfAssetView in tree order, or null when none is visible; callers
     * use null to detect that the page view was unloaded.
     */
    static PdfAssetView pdfPage(CollectionActivity activity) {
        List<PdfAssetView> pages = find(activity.getWindow().getDecorView(), PdfAssetView.class);
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** The URIs shown by the in-app browsers now open. */
    static List<String> browsed(CollectionActivity activity) {
        List<String> uris = new ArrayList<>();
        // Reads the platform fragment manager (android.app.Fragment), which is where the in-app
        // browser fragments are looked up.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof InAppBrowserFragment) {
                uris.add(((InAppBrowserFragment) fragment).getUri().toString());
            }
        }
        return uris;
    }

    @Test
    public void pdfArticleShowsItsPageWithItsOverlays() throws Exception {
        // The counts below depend on the sample PDF page and count only views that are visible
        // now.
        CollectionActivity activity = openPdf();
        View root = activity.getWindow().getDecorView();
        assertEquals(2, find(root, ImageOverlayView.class).size()); // the photo and the image of the slide shown
        assertEquals(1, find(root, MultiStateOverlayView.class).size());
        assertEquals(2, find(root, ButtonOverlayView.class).size()); // the button and the hyperlink
    }

    @Test
    public void pdfLinkAndHyperlinkOverlayOpenTheirUris() throws Exception {
        final CollectionActivity activity = openPdf();
        // The page's link annotation: [90 690 300 725] on a 768 x 1024 page, tapped at its centre.
        PdfAssetView page = pdfPage(activity);
        // Pixels per PDF point. For a 1536 px wide page this is 2, so the link centre (195, 707.5)
        // lands at x 390 and at y (1024 − 707.5) × 2 = 633 below the page's top.
        float scale = page.getWidth() / 768f;
        int[] at = new int[2];
        page.getLocationOnScreen(at);
        // The tap goes straight to the page's double-tap listener instead of through a gesture
        // detector, so the test checks only the hit testing and the link it opens.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 195 * scale, at[1] + (1024 - 707.5f) * scale, 0);
        assertTrue(page.getOnDoubleTapListener().onSingleTapConfirmed(tap));
        // A point 5 px inside the page's top-left corner lies outside the link, so the listener
        // must not consume it.
        MotionEvent miss = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0);
        assertFalse(page.getOnDoubleTapListener().onSingleTapConfirmed(miss));
        // The browser fragment appears asynchronously, so the test polls for its URI rather than
        // checking at once.
        waitUntil("the PDF link", 10, () -> browsed(activity).contains("https://example.com/"));

        ButtonOverlayView link = null;
        for (ButtonOverlayView button : find(activity.getWindow().getDecorView(), ButtonOverlayView.class)) {
            // Picks the button overlay whose data id is "more"; if several match, the last one in
            // tree order wins.
            if ("more".equals(button.getData().id)) {
                link = button;
            }
        }
        link.performClick();
        waitUntil("the hyperlink", 10, () -> browsed(activity).contains("https://example.com/more"));
    }

    /** Sends the activity a touch event: the action, then x and y of each finger in the window. */
    static void touch(CollectionActivity activity, int action, float... xy) {
        // Each pair of values is one finger, so xy.length / 2 pointers are built.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, … in argument order, so a later event keeps each finger's id
            // as long as the same argument order is used.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with precision 1 and source touchscreen.
        // Dispatching through the activity sends the event down the whole view hierarchy, as real
        // input would be.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void pinchZoomsThePdfPagesAndTheirLinksFollow() throws Exception {
        CollectionActivity activity = openPdf();
        PdfAssetView page = pdfPage(activity);
        // The page's grandparent is the container whose scale the pinch changes and whose scale is
        // asserted.
        View pages = (View) page.getParent().getParent();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // Two fingers spread apart vertically, right of the overlays (the left edge opens the drawer).
        float x = at[0] + page.getWidth() - 10, y = at[1] + page.getHeight() / 2f;
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(activity, MotionEvent.ACTION_DOWN, x, y - 100);
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | second, x, y - 100, x, y + 100);
        // The finger span grows from 200 px through 220 … 320 in steps of 20; 320 / 200 is a ratio
        // of 1.6, and the test requires only a scale above 1.3.
        for (int d = 110; d <= 160; d += 10) {
            touch(activity, MotionEvent.ACTION_MOVE, x, y - d, x, y + d);
        }
        touch(activity, MotionEvent.ACTION_POINTER_UP | second, x, y - 160, x, y + 160);
        touch(activity, MotionEvent.ACTION_UP, x, y - 160);
        assertTrue(pages.getScaleX() > 1.3f);

        // The URI link's centre (195, 316.5 on the 768 x 1024 page), only hit where the zoomed page shows it.
        float scale = page.getWidth() / 768f * pages.getScaleX();
        page.getLocationOnScreen(at);
        // Passing means the listener maps a screen point back through the zoom to the right PDF
        // point.
        assertTrue(page.getOnDoubleTapListener().onSingleTapConfirmed(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 195 * scale, at[1] + 316.5f * scale, 0)));
    }

    @Test
    public void internalPdfLinkScrollsToItsPage() throws Exception {
        CollectionActivity activity = openPdf();
        PdfAssetView page = pdfPage(activity);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // The GoTo link [90 250 300 285] of the first page, to the second, tapped at its centre.
        float scale = page.getWidth() / 768f, x = at[0] + 195 * scale, y = at[1] + (1024 - 267.5f) * scale;
        // Unlike the other link test, this tap is a real DOWN/UP pair dispatched through the
        // activity, so it goes through the page's gesture handling.
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        // Advances the main looper clock 400 ms, so delayed messages posted by the tap and by the
        // scroll get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The second visible CrossfadeView in tree order is the second page.
        final View second = find(activity.getWindow().getDecorView(), CrossfadeView.class).get(1);
        final View pages = (View) second.getParent();
        // The expected scroll is the second page's top, or less when that would leave blank space
        // below it. For top 1024, bottom 2048 and viewport 800 this is min(1024, 1248) = 1024.
        assertEquals(Math.min(second.getTop(), second.getBottom() - pages.getHeight()), pages.getScrollY());
        assertTrue(pages.getScrollY() > 0);
    }

    /**
     * The collection context of the fragment in focus; the nested-collection test uses it for
     * navigation and for the element in focus.
     */
    public static CollectionContext context(CollectionActivity activity) {
        return activity.getFocusCollectionFragment().getCollectionContext();
    }

    @Test
    public void aPdfArticleComesBackAtItsPageAfterItsViewWasUnloaded() throws Exception {
        // In the nested collection the PDF article is fourth: a link to the first unloads its view.
        final CollectionActivity activity = open("More stories");
        // (?s) lets .* cross line breaks, so this checks only that "Premium article" comes before
        // "PDF article" somewhere in the focused fragment's text.
        waitUntil("the nested PDF card", 30, () -> texts(activity.getFocusCollectionFragment().getView())
                .matches("(?s).*Premium article.*PDF article.*"));
        // Searching only the focused fragment's view means a card with the same title in the outer
        // collection is not clicked.
        for (ImageCardView card : find(activity.getFocusCollectionFragment().getView(), ImageCardView.class)) {
            if (texts(card).startsWith("PDF article\n")) {
                card.performClick();
            }
        }
        // Also waits until the focused element's content element is named "pdf-1", so the
        // navigation below starts from the PDF article.
        waitUntil("the rendered PDF page in focus", 30, () -> pdfPage(activity) != null
                && pdfPage(activity).getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL
                && "pdf-1".equals(context(activity).getCollectionElementInFocus().getContentElement().getName()));
        // A link to the second page, then one to the first article and back.
        NavigationController navigation = context(activity).getNavigationController();
        // The scroll is read right after this call, with no wait, and must already be positive.
        navigation.handleNavToUri(Uri.parse("navto://relative/current#1"));
        final int scrolled = ((View) pdfPage(activity).getParent().getParent()).getScrollY();
        assertTrue(scrolled > 0);
        // Leaves for another article; the wait below confirms that the PDF page view has been
        // unloaded.
        navigation.handleNavToUri(Uri.parse("navto://html-1"));
        waitUntil("the PDF page's unload", 30, () -> pdfPage(activity) == null);
        navigation.handleBackNavigation();
        waitUntil("the PDF page again", 30, () -> pdfPage(activity) != null && pdfPage(activity).getWidth() > 0);
        // The restored scroll must equal the recorded value exactly.
        assertEquals(scrolled, ((View) pdfPage(activity).getParent().getParent()).getScrollY());
    }

    static boolean tracked(String action) {
        // HITS is copied into an array before streaming, so the check runs over a snapshot. A hit
        // matches only when its type is "action" and its name equals the given action.
        return Arrays.stream(Analytics.HITS.toArray(new Analytics.Hit[0])).anyMatch(hit -> "action".equals(hit.type) && action.equals(hit.name));
    }

    @Test
    public void overlayStartAndStopReachTheAnalytics() throws Exception {
        CollectionActivity activity = openPdf();
        waitUntil("the slideshow's start", 10, () -> tracked("OverlayStart"));
        // Back navigation leaves the article, and leaving is what produces the stop hit.
        activity.onBackPressed();
        waitUntil("its stop on leaving the article", 10, () -> tracked("OverlayStop"));
    }

    /** Decoding into a pooled bitmap needs native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRasterPageGetsItsBitmap() throws Exception {
        // Builds a side-load folder from the sample article's files, but with its own article.xml
        // whose single tile is a PNG, so the page is a raster page with no PDF.
        Path sample = Paths.get("stubs/server/data/eds/publication/demo/article/pdf-1/folio");
        // createDirectories on "raster/img" also creates "raster" itself.
        Path folder = Files.createTempDirectory("sideload").resolve("raster");
        Files.createDirectories(folder.resolve("img"));
        for (String file : new String[]{"manifest.xml", "overlays.xml", "img/photo.png"}) {
            Files.copy(sample.resolve(file), folder.resolve(file));
        }
        Files.write(folder.resolve("article.xml"),
                "<article width='768' height='1024'><tile><content source='img/photo.png'/></tile></article>".getBytes("UTF-8"));
        // Launched with the sideload_dir extra instead of the launcher intent; no card is clicked.
        final CollectionActivity activity = launch(CollectionActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("sideload_dir", folder.toString())).get();
        waitUntil("the raster page's bitmap", 30, () -> {
            List<CrossfadeView> pages = find(activity.getWindow().getDecorView(), CrossfadeView.class);
            // Requires exactly one visible CrossfadeView and that it is FULL.
            return pages.size() == 1 && pages.get(0).getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
        });
        // The page must be rendered without any PdfAssetView.
        assertTrue(find(activity.getWindow().getDecorView(), PdfAssetView.class).isEmpty());
    }

    /** The id of the state that the multi-state overlay shows. */
    public static String shownState(MultiStateOverlayView slides) {
        // Returns the id of the first visible StateView under the overlay, or null while none is
        // visible.
        List<StateView> shown = find(slides, StateView.class);
        return shown.isEmpty() ? null : shown.get(0).getState().id;
    }

    @Test
    public void slideshowAutoPlays() throws Exception {
        CollectionActivity activity = openPdf();
        final MultiStateOverlayView slides = find(activity.getWindow().getDecorView(), MultiStateOverlayView.class).get(0);
        // The state changes from its first one to "two" without any input, within the 10-unit wait
        // limit.
        waitUntil("the slideshow's next slide", 10, () -> "two".equals(shownState(slides)));
    }

    /** Memory trimming: an out-of-memory error shrinks the windows, so the next article's page frees its bitmap. */
    @Test
    public void outOfMemoryFreesTheNextArticlesPageBitmaps() throws Exception {
        // Only the HTML article's card is clicked; the wait below then finds a rendered PDF page
        // belonging to the article after it.
        final CollectionActivity activity = open("HTML article");
        waitUntil("the next article's rendered page", 30, () -> pdfPage(activity) != null
                && pdfPage(activity).getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL);
        final PdfAssetView page = pdfPage(activity);
        final List<Bitmap> drawn = new ArrayList<>();
        // onDraw is called directly with a Canvas that records the bitmaps instead of drawing
        // them, so drawn.get(0) is the page's bitmap. Only this drawBitmap overload is captured.
        page.onDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }
        });
        MemoryManager memory = MainApplication.getApplication().getApplicationGraph().get(MemoryManager.class);
        try {
            // Reports the error for this page at the NEAR lifecycle state; the page must then drop
            // to ready state NONE.
            memory.onOutOfMemory(page, IContentLifecycle.LifecycleState.NEAR);
            waitUntil("the page's unload", 10, () -> page.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.NONE);
            assertTrue(drawn.get(0).isRecycled());
        } finally {
            // In a finally block, so the manager is told the windows are invalidated even when the
            // wait or the assertion throws.
            memory.onLifecycleWindowsInvalidated();
        }
    }

}
