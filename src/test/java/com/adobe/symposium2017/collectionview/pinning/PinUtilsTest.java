/*
 * Checks how PinUtils sorts download failures into recoverable and non-recoverable ones, using
 * DistributionExceptions that differ only in code and HTTP response code. It also checks that
 * decoding a thumbnail already at the requested size gives a bitmap that is not recycled. Both
 * helpers come from the application's object graph.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.graphics.Bitmap;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Which pin failures leave the pin to be resumed, and which mark the collection pinned with error.
 */
@RunWith(RobolectricTestRunner.class)
public class PinUtilsTest {

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    /**
     * Only the code and the response code vary; the message is empty and the other two constructor
     * arguments are null.
     */
    private static boolean recoverable(ViewerExceptionCode code, int responseCode) {
        PinUtils utils = MainApplication.getApplication().getApplicationGraph().get(PinUtils.class);
        return utils.isRecoverableException(new DistributionException(code, "", null, null, responseCode));
    }

    @Test
    public void networkSpaceAuthAndServerFailuresAreRecoverableMissingContentIsNot() {
        assertTrue(recoverable(ViewerExceptionCode.NETWORK_UNAVAILABLE, -1));
        assertTrue(recoverable(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, -1));
        // For BAD_RESPONSE the response code decides the result: 403 and 503 are recoverable,
        // while 404 is not.
        assertTrue(recoverable(ViewerExceptionCode.BAD_RESPONSE, 403));
        assertTrue(recoverable(ViewerExceptionCode.BAD_RESPONSE, 503));
        assertFalse(recoverable(ViewerExceptionCode.BAD_RESPONSE, 404));
    }

    /**
     * Native graphics mode makes Robolectric actually encode and decode the PNG, so a real bitmap
     * comes back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThumbnailAlreadyOfTheIconSizeIsReturnedUsable() throws Exception {
        File file = File.createTempFile("thumbnail", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 64 by 64 PNG, so the decode below asks for exactly the image's own size and
            // needs no scaling.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory factory = MainApplication.getApplication().getApplicationGraph().get(BitmapFactory.class);
        // A decode that needs no scaling must not return a recycled bitmap.
        assertFalse(factory.decodeFileWithoutBitmapPool(file, 64, 64).isRecycled());
    }
}
