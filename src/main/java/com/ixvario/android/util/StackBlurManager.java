package com.ixvario.android.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap (a book cover used as a page background) with a box blur, one pass along the rows
 * and one along the columns. A null bitmap is left alone and gives a null result.
 */
public class StackBlurManager {

	private final Bitmap image;
	private Bitmap result;

	public StackBlurManager(Bitmap image) {
		this.image = image;
	}

	/** Blurs a copy of the bitmap; each pixel becomes the mean of the (2*radius+1) square around it. */
	public void process(int radius) {
		if (image == null) {
			return;
		}
		result = image.copy(Bitmap.Config.ARGB_8888, true);
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		result.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs the rows and writes them as columns, so the second pass blurs the columns
		// and turns the picture back.
		blurRowsTurned(pixels, turned, w, h, radius);
		blurRowsTurned(turned, pixels, h, w, radius);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** The blurred bitmap, or null when there was no bitmap to blur. */
	public Bitmap returnBlurredImage() {
		return result;
	}

	private static void blurRowsTurned(int[] in, int[] out, int w, int h, int radius) {
		int div = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			// The window starts around x = 0; pixels past an edge repeat the edge pixel.
			for (int i = -radius; i <= radius; i++) {
				int c = in[row + Math.max(0, Math.min(i, w - 1))];
				a += c >>> 24;
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
				int cin = in[row + Math.min(x + radius + 1, w - 1)];
				int cout = in[row + Math.max(x - radius, 0)];
				a += (cin >>> 24) - (cout >>> 24);
				r += ((cin >> 16) & 0xff) - ((cout >> 16) & 0xff);
				g += ((cin >> 8) & 0xff) - ((cout >> 8) & 0xff);
				b += (cin & 0xff) - (cout & 0xff);
			}
		}
	}
}
