// Stand-in for GPUImage for Android, under the obfuscated name the app implements
// (jp.co.cyberagent.android.gpuimage.a_2.e): receives the bitmap rendered with a filter.
package jp.co.cyberagent.android.gpuimage.a_2;

import android.graphics.Bitmap;

public interface e {

    void a(Bitmap bitmap);
}
