/*
 * Shrinks a copy of the bitmap and blurs it with two separable box passes: rows go into a scratch
 * array, then columns go back. Together the passes match a square (2r+1) x (2r+1) average while
 * reading only 2r+1 pixels per pixel in each pass.
 */
package com.elvavel.scratchcar.util;

import android.graphics.Bitmap;

/**
 * A plain box blur of a copy of a bitmap.
 */
public class FastBlur {
	/**
	 * @param source the bitmap to blur, left as it is
	 * @param scale the copy is shrunk by this factor before blurring (1 keeps its size)
	 * @param radius how many pixels on each side are averaged
	 */
	public static Bitmap doBlur(Bitmap source, int scale, int radius) {
		// Integer division can reach 0 for small images, so max keeps at least one pixel; a
		// 300x200 source at scale 4 gives 75x50.
		int w = Math.max(1, source.getWidth() / scale);
		int h = Math.max(1, source.getHeight() / scale);
		// copy(..., true) yields a mutable ARGB_8888 bitmap, which setPixels at the end requires.
		Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		int[] pass = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The horizontal pass reads pixels and writes pass; the vertical pass reads pass and
		// writes back into pixels, which are then stored.
		blurPass(pixels, pass, w, h, radius, true);
		blurPass(pass, pixels, w, h, radius, false);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = -radius; k <= radius; k++) {
					int px = horizontal ? x + k : x;
					int py = horizontal ? y : y + k;
					// Samples past the edge are skipped, not clamped, so n drops near borders:
					// with radius 2, the pixel at x = 0 averages only x 0..2, three samples.
					if (px < 0 || py < 0 || px >= w || py >= h)
						continue;
					int c = in[py * w + px];
					// The unsigned shift keeps alpha in 0..255; >> would sign-extend any alpha
					// above 127.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each channel average stays within 0..255, so the four shifted bytes never
				// overlap.
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
