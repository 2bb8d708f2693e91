package com.ixletro.zlport.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for printing logos as raster bytes.
 */
public class PicFromPrintUtil {

    /**
     * Scales the bitmap to the given width in pixels, keeping its aspect ratio, so a logo of any
     * size prints at that width.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Weighted luminance of a pixel, 0 (black) to 255 (white).
     */
    public static int RGB2Gray(int r, int g, int b) {
        return PrintUtils.RGB2Gray(r, g, b);
    }
}
