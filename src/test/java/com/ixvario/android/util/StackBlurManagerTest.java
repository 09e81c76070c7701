package com.ixvario.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The blur of the detail's background cover: each pixel the mean of the square around it. */
@RunWith(RobolectricTestRunner.class)
public class StackBlurManagerTest {

	@Test
	public void blursRowsAndColumnsAndLeavesTheCoverAsItIs() {
		int b = Color.BLACK, w = Color.WHITE;
		Bitmap cover = Bitmap.createBitmap(new int[] {w, b, b, b, b, b, b, b, b}, 3, 3, Bitmap.Config.ARGB_8888);
		StackBlurManager blur = new StackBlurManager(cover);
		blur.process(1);
		Bitmap blurred = blur.returnBlurredImage();
		// Edges repeat: the white corner counts four times of nine in its own square, once in the middle's.
		assertEquals(0xFF717171, blurred.getPixel(0, 0));
		assertEquals(0xFF383838, blurred.getPixel(1, 0));
		assertEquals(0xFF1C1C1C, blurred.getPixel(1, 1));
		assertEquals(b, blurred.getPixel(2, 2));
		assertEquals(w, cover.getPixel(0, 0));

		StackBlurManager none = new StackBlurManager(null);
		none.process(10);
		assertNull(none.returnBlurredImage());
	}
}
