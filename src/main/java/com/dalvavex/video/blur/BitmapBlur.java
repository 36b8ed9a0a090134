/*
 * Blurs a bitmap with repeated box blurs. The pixels are copied into an int array, and each of
 * three rounds runs a horizontal pass into a scratch array and a vertical pass back. The result
 * goes into a new ARGB_8888 bitmap, so the source is only read.
 */
package com.dalvavex.video.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture (the poster background): three box-blur passes in each direction, which come
 * close to a Gaussian blur of the given radius. Works on a copy; the input stays as it is.
 */
public class BitmapBlur {

    private static final int PASSES = 3;

    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        // The radius is shared among the passes and kept at least 1; a radius of 10 gives r = 3, a
        // seven-pixel window.
        int r = Math.max(1, Math.round(radius / PASSES));
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One pass of a running-sum box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            // The first window is summed with clamped positions, so pixels beyond an edge count as
            // copies of the edge pixel.
            for (int k = -r; k <= r; k++) {
                int p = in[index(line, clamp(k, length), w, horizontal)];
                // The unsigned shift keeps the alpha sum positive even when the alpha byte's top
                // bit is set.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = (int) ((a / window) << 24 | (red / window) << 16
                        | (g / window) << 8 | (b / window));
                // Slides the window one step: the pixel at i - r leaves and the one at i + r + 1
                // enters, so each output costs constant work.
                int pOut = in[index(line, clamp(i - r, length), w, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // A line is a row when horizontal, otherwise a column, with i running along it.
        return horizontal ? line * w + i : i * w + line;
    }
}
