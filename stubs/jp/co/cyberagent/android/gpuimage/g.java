// Stand-in for GPUImage for Android, under the obfuscated name the app calls
// (jp.co.cyberagent.android.gpuimage.g): a grayscale filter, computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class g extends GPUImageFilter {

    @Override
    int filterColor(int r, int g, int b) {
        int luminance = clamp(0.2125f * r + 0.7154f * g + 0.0721f * b);
        return (luminance << 16) | (luminance << 8) | luminance;
    }
}
