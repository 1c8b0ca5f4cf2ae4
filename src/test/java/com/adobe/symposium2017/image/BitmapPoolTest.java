package com.adobe.symposium2017.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.adobe.symposium2017.AppTestSupport.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Released page bitmaps are pooled for reuse and recycled when the reader closes.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {
    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void releasedBitmapsAreReusedAndRecycledWhenTheReaderCloses() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<CollectionActivity> reader = launch(CollectionActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        BitmapPool pool = MainApplication.getApplication().getApplicationGraph().get(BitmapPool.class);

        RefCountedBitmap first = pool.getBitmap(new Dimension(64, 32), Bitmap.Config.ARGB_8888, false);
        Bitmap bitmap = first.getBitmap();
        first.release();
        RefCountedBitmap again = pool.getBitmap(new Dimension(64, 32), Bitmap.Config.ARGB_8888, true);
        assertSame(bitmap, again.getBitmap());
        again.release();
        assertFalse(bitmap.isRecycled());

        reader.get().finish();
        reader.pause().stop().destroy();
        assertTrue(bitmap.isRecycled());
    }
}
