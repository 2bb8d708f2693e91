/*
 * Declares a source that hands over a list of bitmaps when asked.
 */
package com.syrovia.printer;

import android.graphics.Bitmap;

import java.util.List;

public interface BitmapProvider {
	List<Bitmap> getBitmaps();
}
