/*
 * Writes a square JPEG thumbnail of one camera preview frame to the activity's thumbnail path on a
 * background thread. It crops a squareSize by squareSize region out of the preview bytes and turns
 * it when the rotation is 90 or 270. It then wraps the result in a YuvImage and compresses it into
 * the file.
 */
package com.melvolix.poppy.video;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.garlevel.util.recorder.YUV420SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveJpegThread extends Thread {

    final RecordVideoNewActivity activity;
    final int rotation;
    final byte[] frameData;
    final Camera.Size previewSize;
    final Camera.Parameters parameters;

    SaveJpegThread(RecordVideoNewActivity activity, int rotation, byte[] frameData,
                   Camera.Size previewSize, Camera.Parameters parameters) {
        this.activity = activity;
        this.rotation = rotation;
        this.frameData = frameData;
        this.previewSize = previewSize;
        this.parameters = parameters;
    }

    @Override
    public void run() {

        File file = new File(activity.thumbFileName);
        File fParent = file.getParentFile();
        // Missing parent directories are created first, so that createNewFile below does not fail
        // with an IOException.
        if (!(fParent.exists() && fParent.isDirectory())) {
            fParent.mkdirs();
        }
        try {
            // Any earlier thumbnail at this path is removed before the new one is written.
            if (file.exists())
                file.delete();
            file.createNewFile();
            byte[] yuvCutData;
            // Any rotation other than 90 or 270, including 0 and 180, gets a plain crop with no
            // turn.
            if (rotation == 90) {
                yuvCutData = YUV420SPUtil.cropRotate90(frameData,
                        previewSize.width, previewSize.height,
                        activity.squareSize, activity.squareSize);
            } else if (rotation == 270) {
                yuvCutData = YUV420SPUtil.cropRotate270(frameData,
                        previewSize.width, previewSize.height,
                        activity.squareSize, activity.squareSize);
            } else {
                yuvCutData = YUV420SPUtil.crop(frameData,
                        previewSize.width, previewSize.height,
                        activity.squareSize, activity.squareSize);
            }
            // The cropped bytes keep the camera's preview layout, so the preview format is passed
            // as it is. The null strides let YuvImage work out the row sizes itself.
            YuvImage yuvimage = new YuvImage(yuvCutData, parameters.getPreviewFormat(),
                    activity.squareSize, activity.squareSize, null);
            FileOutputStream outputStream = new FileOutputStream(file);
            // The whole square is compressed at quality 90, on JPEG's 0 to 100 scale.
            yuvimage.compressToJpeg(new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight()), 90, outputStream);
            outputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
