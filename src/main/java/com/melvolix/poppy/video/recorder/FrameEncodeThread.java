/*
 * Turns queued camera frames into fixed-size images and writes them to an FFmpeg recorder on a
 * worker thread. Callers enqueue TimedFrames and then call start. The worker drains the queue in
 * order, cropping each frame into the one shared IplImage, setting its timestamp and recording it.
 * The worker stops as soon as the queue is empty.
 */
package com.melvolix.poppy.video.recorder;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.garlevel.util.recorder.YUV420SPUtil;

import ffmpeg.FFmpegRecorder;
import ffmpeg.SavedFrames;

import java.util.concurrent.ConcurrentLinkedQueue;

public class FrameEncodeThread implements Runnable {

    private FFmpegRecorder recorder;
    private IplImage frameImage;
    private Thread worker;
    private boolean running;
    /**
     * These defaults are always replaced by the constructor's values.
     */
    private int targetWidth = 480;
    private int targetHeight = 480;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * A concurrent queue, so producers can enqueue while the worker polls.
     */
    private ConcurrentLinkedQueue<TimedFrame> frameQueue = new ConcurrentLinkedQueue<TimedFrame>();

    public FrameEncodeThread(FFmpegRecorder recorder, IplImage frameImage, int sourceWidth, int sourceHeight,
                             int targetWidth, int targetHeight) {
        this.recorder = recorder;
        this.frameImage = frameImage;
        this.sourceHeight = sourceHeight;
        this.sourceWidth = sourceWidth;
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
    }

    public void enqueue(TimedFrame frame) {
        this.frameQueue.offer(frame);
    }

    public void start() {
        // A second start while the worker is still running does nothing.
        if (!this.running) {
            this.running = true;
            this.worker = new Thread(this);
            worker.start();
        }
    }

    @Override
    public void run() {
        byte[] yuvCutData;
        while (true) {
            TimedFrame frame = frameQueue.poll();
            // An empty queue ends the worker, so frames enqueued after that wait for the next
            // start.
            if (frame == null) break;
            SavedFrames frames = frame.getFrames();
            if (frames == null) continue;
            try {
                int rotation = frame.getRotation();
                // Rotation is in degrees. 90 and 270 crop and turn the frame, and any other value
                // is only cropped to targetWidth by targetHeight.
                if (rotation == 90) {
                    yuvCutData = YUV420SPUtil.cropRotate90(frames.getFrameData(),
                            sourceWidth, sourceHeight, targetWidth, targetHeight);
                    frameImage.getByteBuffer().put(yuvCutData);
                } else if (rotation == 270) {
                    yuvCutData = YUV420SPUtil.cropRotate270(frames.getFrameData(),
                            sourceWidth, sourceHeight, targetWidth, targetHeight);
                    frameImage.getByteBuffer().put(yuvCutData);
                } else {
                    yuvCutData = YUV420SPUtil.crop(frames.getFrameData(),
                            sourceWidth, sourceHeight, targetWidth, targetHeight);
                    frameImage.getByteBuffer().put(yuvCutData);
                }
                recorder.setTimestamp(frames.getTimestamp());
                recorder.record(frameImage);
            } catch (FrameRecorder.Exception ex) {
                ex.printStackTrace();
            }
        }
        this.running = false;
    }

    /**
     * This also returns true before start is ever called, because running begins false.
     */
    public boolean isFinished() {
        return !this.running;
    }
}
