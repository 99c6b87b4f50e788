// Stand-in for GPUImage for Android, under the obfuscated name the app calls
// (jp.co.cyberagent.android.gpuimage.d): a contrast filter, computed on the CPU. A contrast of 1
// leaves the colours unchanged; larger values spread them away from mid-grey.
package jp.co.cyberagent.android.gpuimage;

public class d extends GPUImageFilter {

    private float contrast = 1.0f;

    /** setContrast */
    public void a(float contrast) {
        this.contrast = contrast;
    }

    @Override
    int filterColor(int r, int g, int b) {
        return (adjust(r) << 16) | (adjust(g) << 8) | adjust(b);
    }

    private int adjust(int channel) {
        return clamp((channel - 127.5f) * contrast + 127.5f);
    }
}
