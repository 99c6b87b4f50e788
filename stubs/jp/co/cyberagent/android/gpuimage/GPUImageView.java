// Stand-in for GPUImage for Android (jp.co.cyberagent.android.gpuimage.GPUImageView). The real
// view renders with OpenGL; here a bitmap is filtered on the CPU, off the main thread, and the
// result is handed to the callback on the main thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.a_2.e;

public class GPUImageView extends FrameLayout {

    private final GPUImage gpuImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No GL surface is added here, so the view draws nothing; the library's view holds one and
        // renders its image into it.
        gpuImage = new GPUImage(context);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    /** Renders the bitmap with the current filter and hands the new bitmap to the callback. */
    public void a(final Bitmap bitmap, final e callback) {
        final GPUImageFilter filter = gpuImage.filter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = filter.apply(bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(result);
                    }
                });
            }
        }).start();
    }
}
