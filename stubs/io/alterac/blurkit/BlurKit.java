// Stand-in for the BlurKit library, which no registry serves; written from the app's calls. The library blurs with
// RenderScript; this one blurs the bitmap in place on the CPU with a box blur of the given radius (rows, then columns).
package io.alterac.blurkit;

import android.graphics.Bitmap;

public class BlurKit {
    private static BlurKit instance;

    public static synchronized BlurKit getInstance() {
        if (instance == null) instance = new BlurKit();
        return instance;
    }

    /** Blurs the (mutable) bitmap in place and returns it. */
    public Bitmap blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        boxBlur(pixels, blurred, width, height, radius, 1, width);
        boxBlur(blurred, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Averages each pixel with its neighbours within the radius along one axis (step), line by line (lineStep). */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
