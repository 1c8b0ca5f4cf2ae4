package com.adobe.symposium2017.utils;

import android.graphics.Bitmap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmap sizing and decode options.
 */
@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }

    public int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }

    public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config config) {
        return width * height * getBytesPerPixel(config);
    }

    /**
     * Options that decode mutably at the given sample size, into bitmapToRecycle when it is given.
     */
    public android.graphics.BitmapFactory.Options createOptionsToRecycle(Bitmap bitmapToRecycle, int inSampleSize) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = inSampleSize;
        options.inBitmap = bitmapToRecycle;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Decodes a file scaled down by powers of two to be no larger than maxWidth x maxHeight; null
     * when it can't be read.
     */
    public Bitmap decodeSampledFile(String path, int maxWidth, int maxHeight) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0 && (options.outWidth > maxWidth * sample || options.outHeight > maxHeight * sample)) {
            sample *= 2;
        }
        options = createOptionsToRecycle(null, sample);
        return android.graphics.BitmapFactory.decodeFile(path, options);
    }
}
