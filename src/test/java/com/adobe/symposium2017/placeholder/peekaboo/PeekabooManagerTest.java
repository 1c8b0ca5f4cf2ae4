package com.adobe.symposium2017.placeholder.peekaboo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.browseview.view.ImageCardView;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.adobe.symposium2017.AppTestSupport.findText;
import static com.adobe.symposium2017.AppTestSupport.launch;
import static com.adobe.symposium2017.AppTestSupport.texts;
import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The peekaboo overlay that the EnablePeekabooView test setting puts over an article's
 * collection view: a slot per window around the focus, coloured by its download state.
 */
@RunWith(RobolectricTestRunner.class)
public class PeekabooManagerTest {
    @Rule
    public final ServerProcess _server = new ServerProcess();

    /** The overlay in the view's tree, or null. */
    static PeekabooController overlay(View view) {
        if (view instanceof PeekabooController) {
            return (PeekabooController) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PeekabooController found = overlay(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The colour that the slot draws in its top right corner, above its lines of text. */
    static int color(View slot) {
        Bitmap bitmap = Bitmap.createBitmap(slot.getWidth(), slot.getHeight(), Bitmap.Config.ARGB_8888);
        slot.draw(new Canvas(bitmap));
        return bitmap.getPixel(slot.getWidth() - 1, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSettingShowsTheWindowsOfTheArticlesAroundTheFocus() throws Exception {
        final PreferencesService preferences = MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class);
        preferences.setBoolean("EnablePeekabooView", true);
        final CollectionActivity activity = launch(CollectionActivity.class,
                MainApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(MainApplication.getAppContext().getPackageName())).get();
        waitUntil("the browse view", 30, () -> texts(activity.getWindow().getDecorView()).contains("PDF article"));
        View card = findText(activity.getWindow().getDecorView(), "PDF article");
        while (!(card instanceof ImageCardView)) {
            card = (View) card.getParent();
        }
        card.performClick();

        // The article in view turns green once downloaded; the one before it is near left, and
        // nothing is far left of the second article.
        waitUntil("the downloaded article in view", 30, () -> {
            PeekabooController overlay = overlay(activity.getFocusCollectionFragment().getView());
            return overlay != null && overlay.getChildAt(2).getWidth() > 0 && color(overlay.getChildAt(2)) == stored(PeekabooView.GREEN);
        });
        PeekabooController overlay = overlay(activity.getFocusCollectionFragment().getView());
        PeekabooInfo inView = ((PeekabooView) overlay.getChildAt(2)).getInfo();
        assertEquals(WindowLocation.IN_VIEW, inView.location);
        assertEquals("PDF article", inView.viewController.getCollectionElement().getContentElement().getTitle());
        assertEquals("HTML article", ((PeekabooView) overlay.getChildAt(1)).getInfo().viewController.getCollectionElement().getContentElement().getTitle());
        assertNull(((PeekabooView) overlay.getChildAt(0)).getInfo());
        // It stays on screen, over the page in view.
        int[] position = new int[2];
        overlay.getLocationOnScreen(position);
        assertEquals(0, position[0]);

        // Turned off, the overlay goes at the next lifecycle pass.
        preferences.setBoolean("EnablePeekabooView", false);
        activity.getFocusCollectionFragment().getCollectionContext().getNavigationController().handleGoToUri(Uri.parse("goto://previous"));
        waitUntil("the overlay gone", 30, () -> overlay(activity.getFocusCollectionFragment().getView()) == null);
    }

    /** The colour as a slot's bitmap holds it, after the round trip through premultiplied alpha. */
    static int stored(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap.getPixel(0, 0);
    }
}
