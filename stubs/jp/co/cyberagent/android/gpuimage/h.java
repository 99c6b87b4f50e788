// Stand-in for GPUImage for Android, under the obfuscated name the app calls
// (jp.co.cyberagent.android.gpuimage.h): the "no effect" filter, which leaves the colours as they are.
package jp.co.cyberagent.android.gpuimage;

public class h extends GPUImageFilter {
}
