package com.adobe.symposium2017.content;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.browseview.view.ImageCardView;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.overlays.ButtonOverlayView;
import com.adobe.symposium2017.content.overlays.ImageOverlayView;
import com.adobe.symposium2017.content.overlays.MultiStateOverlayView;
import com.adobe.symposium2017.utils.CoreTestSupport;
import com.adobe.symposium2017.webview.DpsSystemWebView;
import com.adobe.symposium2017.webview.InAppBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;

import static com.adobe.symposium2017.AppTestSupport.launch;
import static com.adobe.symposium2017.AppTestSupport.texts;
import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample publication's articles as the reader opens them from their cards: the PDF article's
 * page as tiles with its overlays, and the HTML article in its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleContentTest {
    private ContentServer _server;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.endProcess();
        MainApplication.setPublication(null);
        _server = ContentServer.start();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    /** Starts the reader, opens the card with this title and returns the activity. */
    public static CollectionActivity open(String title) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final CollectionActivity activity = launch(CollectionActivity.class, intent).get();
        waitUntil("the browse view", 30, () -> texts(activity.getWindow().getDecorView()).contains(title));
        for (ImageCardView card : find(activity.getWindow().getDecorView(), ImageCardView.class)) {
            if (texts(card).startsWith(title + "\n")) {
                card.performClick();
            }
        }
        return activity;
    }

    /** The visible views of this type under the view. */
    public static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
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
        waitUntil("the rendered PDF page", 30, () -> pdfPage(activity) != null
                && pdfPage(activity).getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL);
        return activity;
    }

    static PdfAssetView pdfPage(CollectionActivity activity) {
        List<PdfAssetView> pages = find(activity.getWindow().getDecorView(), PdfAssetView.class);
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** The URIs shown by the in-app browsers now open. */
    static List<String> browsed(CollectionActivity activity) {
        List<String> uris = new ArrayList<>();
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof InAppBrowserFragment) {
                uris.add(((InAppBrowserFragment) fragment).getUri().toString());
            }
        }
        return uris;
    }

    @Test
    public void pdfArticleShowsItsPageWithItsOverlays() throws Exception {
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
        float scale = page.getWidth() / 768f;
        int[] at = new int[2];
        page.getLocationOnScreen(at);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 195 * scale, at[1] + (1024 - 707.5f) * scale, 0);
        assertTrue(page.getOnDoubleTapListener().onSingleTapConfirmed(tap));
        MotionEvent miss = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0);
        assertFalse(page.getOnDoubleTapListener().onSingleTapConfirmed(miss));
        waitUntil("the PDF link", 10, () -> browsed(activity).contains("https://example.com/"));

        ButtonOverlayView link = null;
        for (ButtonOverlayView button : find(activity.getWindow().getDecorView(), ButtonOverlayView.class)) {
            if ("more".equals(button.getData().id)) {
                link = button;
            }
        }
        link.performClick();
        waitUntil("the hyperlink", 10, () -> browsed(activity).contains("https://example.com/more"));
    }

    @Test
    public void slideshowAutoPlaysAndTheButtonGoesToTheNextState() throws Exception {
        CollectionActivity activity = openPdf();
        final MultiStateOverlayView slides = find(activity.getWindow().getDecorView(), MultiStateOverlayView.class).get(0);
        waitUntil("the slideshow's next slide", 10, () -> "two".equals(slides.getCurrentStateId()));
        slides.stopSlideshow();
        slides.goToState("one");
        for (ButtonOverlayView button : find(activity.getWindow().getDecorView(), ButtonOverlayView.class)) {
            if ("next".equals(button.getData().id)) {
                button.performClick();
            }
        }
        waitUntil("the button's next state", 10, () -> "two".equals(slides.getCurrentStateId()));
    }

    @Test
    public void htmlArticleLoadsItsIndexInItsWebView() throws Exception {
        final CollectionActivity activity = open("HTML article");
        waitUntil("the HTML page", 30, () -> {
            for (DpsSystemWebView web : find(activity.getWindow().getDecorView(), DpsSystemWebView.class)) {
                String url = shadowOf(web).getLastLoadedUrl();
                if (url != null && url.startsWith("file:") && url.endsWith("/index.html")) {
                    return true;
                }
            }
            return false;
        });
    }

}
