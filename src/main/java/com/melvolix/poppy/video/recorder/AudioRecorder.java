/*
 * Singleton microphone capture at 11025 Hz, mono, 16-bit, that collects raw samples in an
 * in-memory byte stream. prepareRecording opens the device and starts a background loop, and it
 * must be called before startWriting. startWriting and pauseWriting switch whether that loop reads
 * and keeps audio. getRecordedData copies the bytes collected so far, and release stops the loop
 * and frees the device.
 */
package com.melvolix.poppy.video.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;

public class AudioRecorder {
    public static AudioRecorder instance;
    private int bufferSize = 0;
    private Thread recordThread;
    private AudioRecord audioRecord;
    /**
     * Volatile because another thread flips this flag while the loop thread reads it.
     */
    private volatile boolean recording;
    /**
     * True from prepareRecording until release, and the record loop runs only while it holds.
     */
    private volatile boolean prepared;
    private int bytesWritten = 0;
    private ByteArrayOutputStream buffer = null;

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    private AudioRecorder() {

    }

    public void startWriting() {
        if (!prepared) {
            throw new RuntimeException("must call prepareRecording before this method");
        }

        this.recording = true;
    }

    public void prepareRecording(boolean reset) {
        // One second in this format is 11025 samples times 2 bytes, or 22050 bytes. Each read asks
        // for the minimum buffer size.
        bufferSize = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 11025, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord != null) {
            recordThread = new Thread(new RecordRunnable(this, reset));
            prepared = true;
            bytesWritten = 0;
            // The loop thread starts before the device does, but it reads nothing until
            // startWriting sets recording.
            recordThread.start();
            audioRecord.startRecording();
        }
    }

    public void pauseWriting() {
        this.recording = false;
    }

    final void recordLoop(boolean reset) {
        // The initial capacity is eight minimum-size reads. Without reset, a buffer left from an
        // earlier prepare keeps its bytes, and new audio is appended after them.
        if (this.buffer == null) {
            this.buffer = new ByteArrayOutputStream(bufferSize * 8);
        } else if (reset) {
            this.buffer.reset();
        }
        byte[] chunkBuffer;

        chunkBuffer = new byte[bufferSize];

        while (prepared) {
            // While paused, the loop keeps spinning without reading from the device.
            if (!this.recording) continue;
            AudioRecord record = this.audioRecord;
            // release sets audioRecord to null, which ends this loop.
            if (record == null) break;
            int bytesRead = record.read(chunkBuffer, 0, bufferSize);
            // Negative values are AudioRecord error codes, such as ERROR_INVALID_OPERATION.
            if (bytesRead < 0) continue;

            ByteArrayOutputStream out = this.buffer;
            // release nulls the buffer, and that also ends the loop.
            if (out == null) break;
            out.write(chunkBuffer, 0, bytesRead);

        }
        try {
            if (this.buffer != null)
                this.buffer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public byte[] getRecordedData() {
        if (buffer != null) {
            // toByteArray returns a copy, so later writes or clearBuffer calls do not change the
            // returned array.
            return buffer.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Empties the stream but leaves capture running, so the next reads begin a new recording in
     * the same buffer.
     */
    public void clearBuffer() {
        if (buffer != null) {
            try {
                buffer.reset();
            } catch (Exception ex) {
            }
        }
    }

    public void release() {
        this.prepared = false;
        this.recording = false;
        this.bytesWritten = 0;

        if (buffer != null) {
            try {
                this.buffer.reset();
                this.buffer.close();
                this.buffer = null;
            } catch (Exception ex) {
            }
        }
        if (this.audioRecord != null) {
            this.audioRecord.release();
            this.audioRecord = null;
        }
        this.recordThread = null;
    }

}
