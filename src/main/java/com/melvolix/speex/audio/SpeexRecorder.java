/*
 * Records 8000 Hz, 16-bit mono microphone input into a WAV file, on whatever thread runs it. run()
 * first blocks on mutex until setRecording(true). It then reads 160-sample blocks, writes them
 * little-endian after a placeholder header, and reports each block's level to the optional
 * listener. setRecording(false) ends the loop through the volatile flag. run() then rewrites the
 * header with the final data length through WavFormat and releases the recorder and the file.
 */
package com.melvolix.speex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a voice file. The recorder is a Runnable: a thread runs it, waits
 * until setRecording(true), records until setRecording(false) and then closes the file.
 * <p>
 * No Speex codec is at hand, so the file holds 16-bit mono PCM at 8000 Hz in a WAV container,
 * which SpeexPlayer reads back.
 */
public class SpeexRecorder implements Runnable {

    /** Reports the input level while recording, on the recording thread. */
    public interface VolumeListener {
        /**
         * @param volume mean amplitude of the last block, scaled to 0..500
         */
        void onVolumeChanged(int volume);
    }

    static final int SAMPLE_RATE = 8000;
    /** 20 ms of samples per read. */
    private static final int FRAME_SIZE = 160;

    /**
     * Guards the wait in run() and the notify in setRecording(), so a start signal cannot slip in
     * between the flag check and the wait.
     */
    private final Object mutex = new Object();
    private final String fileName;
    /**
     * Volatile so the recording loop sees a stop from another thread without taking mutex; run()
     * also clears it on failure and at its end, which isRecording() then reports.
     */
    private volatile boolean recording;
    private VolumeListener volumeListener;

    public SpeexRecorder(String fileName) {
        this.fileName = fileName;
    }

    public void setVolumeListener(VolumeListener listener) {
        volumeListener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Only a start needs a notify: a stop is seen at the loop's next check of the flag, and a stop
     * given before run() starts leaves run() waiting.
     */
    public void setRecording(boolean recording) {
        synchronized (mutex) {
            this.recording = recording;
            if (recording) {
                mutex.notify();
            }
        }
    }

    @Override
    public void run() {
        synchronized (mutex) {
            // The loop checks the flag again after each wakeup, so a spurious wakeup with
            // recording still false keeps the thread waiting.
            while (!recording) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    // Stopped before recording began.
                    return;
                }
            }
        }
        // Uses the platform minimum, but at least 1280 bytes: room for four 160-sample blocks of
        // two bytes each.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 2 * 4);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        RandomAccessFile out = null;
        try {
            // When the device refuses this configuration, nothing is written and the flag drops so
            // isRecording() reports the stop; the finally block still releases the recorder.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                recording = false;
                return;
            }
            out = new RandomAccessFile(fileName, "rw");
            // Truncates an older file, so a shorter recording leaves no stale bytes after its
            // data.
            out.setLength(0);
            // A header with length 0 reserves the first 44 bytes; the real length is written over
            // it once the loop ends.
            WavFormat.writeHeader(out, SAMPLE_RATE, 0);
            record.startRecording();
            short[] samples = new short[FRAME_SIZE];
            byte[] bytes = new byte[FRAME_SIZE * 2];
            int dataLength = 0;
            while (recording) {
                int n = record.read(samples, 0, FRAME_SIZE);
                if (n <= 0) {
                    continue;
                }
                long sum = 0;
                for (int i = 0; i < n; i++) {
                    short s = samples[i];
                    // Low byte first, as WAV sample data is little-endian: -2 (0xFFFE) is stored
                    // as FE then FF.
                    bytes[2 * i] = (byte) s;
                    bytes[2 * i + 1] = (byte) (s >> 8);
                    sum += Math.abs(s);
                }
                out.write(bytes, 0, 2 * n);
                dataLength += 2 * n;
                VolumeListener listener = volumeListener;
                if (listener != null) {
                    // The mean absolute amplitude is scaled so that full scale (32768) maps to
                    // 500; a mean of 16384 gives 16384 * 500 / 32768 = 250.
                    listener.onVolumeChanged((int) (sum / n * 500 / 32768));
                }
            }
            // Seeks back to offset 0 and rewrites the header with the byte count; after an
            // IOException this step is skipped and the header keeps length 0.
            WavFormat.writeHeader(out, SAMPLE_RATE, dataLength);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared on every exit path, so isRecording() turns false whether the loop ended
            // normally or through an error.
            recording = false;
            // stop() is called only when startRecording() took effect.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
            record.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
