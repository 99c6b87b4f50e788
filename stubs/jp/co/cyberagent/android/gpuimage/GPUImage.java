// Stand-in for GPUImage for Android (jp.co.cyberagent.android.gpuimage.GPUImage). The real one
// renders the camera preview through its OpenGL filters; here the GL view only gets a renderer
// that clears it, the camera preview runs without being drawn (so that pictures can be taken),
// and the filter is kept for GPUImageView, which applies it on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    GPUImageFilter filter = new GPUImageFilter();
    private SurfaceTexture previewTexture;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** Starts the camera preview; rotation and flips only concern the drawing, which is not done. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Made here on the caller's thread and never drawn, unlike the library, which binds the
        // preview to a GL texture and renders it rotated and flipped.
        previewTexture = new SurfaceTexture(0);
        try {
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        // Only kept here; the library also hands the filter to its renderer and redraws with it.
        this.filter = filter;
    }

    /** deleteImage: no image is kept here, so there is nothing to drop. */
    public void b() {
    }
}
