// Stand-in for GPUImage for Android (jp.co.cyberagent.android.gpuimage.GPUImageFilter). The
// real filters are OpenGL shaders; here each filter maps the colours of a bitmap on the CPU. The
// plain filter leaves them unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /** Returns a new bitmap with this filter applied to every pixel; alpha is kept. */
    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | (filterColor((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff) & 0xffffff);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Maps one colour given as 0..255 channels to 0xRRGGBB. */
    int filterColor(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
