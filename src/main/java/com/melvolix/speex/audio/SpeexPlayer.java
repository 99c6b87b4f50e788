/*
 * play() sets isPlaying and starts a thread. That thread reads a WAV header through
 * WavFormat.readHeader, builds a 16-bit PCM AudioTrack from it, and copies the data section into
 * the track in chunks until the data, the file or isPlaying runs out. stop() only clears the
 * volatile flag, which both the copy loop and the final drain wait check. The finally blocks stop
 * and release the track, close the file, clear isPlaying and call onComplete(false). So the
 * callback runs once per play(), even after an IOException, which is only printed.
 */
package com.melvolix.speex.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melvolix.poppy.model.AppSettings;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a voice file written by SpeexRecorder through an AudioTrack on its own thread. The output
 * goes to the loudspeaker when the speaker setting is on, else to the earpiece.
 */
public class SpeexPlayer {

    /** Called on the playing thread. */
    public interface Callback {
        /** Playback is over, at the end of the file, on stop() or on an error. */
        void onComplete(boolean isPlaying);

        /** Whole seconds played so far. */
        void onProgress(int seconds);
    }

    /**
     * Volatile because the caller's thread writes it and the playing thread reads it.
     */
    public volatile boolean isPlaying = false;

    private final String fileName;
    private final Callback callback;
    private final Context context;

    public SpeexPlayer(String fileName, Context context) {
        this(fileName, null, context);
    }

    public SpeexPlayer(String fileName, Callback callback, Context context) {
        this.fileName = fileName;
        this.callback = callback;
        this.context = context;
    }

    public void play() {
        // Set before the thread starts, so isPlaying is already true when play returns.
        isPlaying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playFile();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    isPlaying = false;
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        }, "SpeexPlayer").start();
    }

    public void stop() {
        isPlaying = false;
    }

    private void playFile() throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
        AudioTrack track = null;
        try {
            WavFormat format = WavFormat.readHeader(in);
            int channelConfig = format.channels == 2
                    ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            // Bytes per frame are 2 bytes per sample times the channels, so 4 for stereo.
            int frameBytes = format.channels * 2;
            // Never less than 4096 bytes, even when the platform minimum is smaller.
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(format.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            // With no context, the earpiece stream is used.
            boolean speaker = context != null && AppSettings.getInstance(context).speaker;
            track = new AudioTrack(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL,
                    format.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
            track.play();
            // A data length of 0 or less means no limit, so reading goes on to the end of the
            // file.
            int remaining = format.dataLength > 0 ? format.dataLength : Integer.MAX_VALUE;
            // Half the track buffer, rounded down to whole frames so no frame is split. A
            // 4096-byte buffer gives 2048 bytes for both mono and stereo.
            byte[] buffer = new byte[bufferSize / 2 / frameBytes * frameBytes];
            long written = 0;
            int second = 0;
            while (isPlaying && remaining > 0) {
                // Never reads past the data section, so bytes after it are not played.
                int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
                if (n <= 0) {
                    break;
                }
                remaining -= n;
                int w = track.write(buffer, 0, n);
                // A negative result is an AudioTrack error code and ends the loop.
                if (w < 0) {
                    break;
                }
                written += w;
                // Seconds come from frames written. At 8000 Hz mono, 32000 bytes are 16000 frames,
                // or 2 s, and onProgress(2) fires once when the count changes.
                int s = (int) (written / frameBytes / format.sampleRate);
                if (s != second) {
                    second = s;
                    if (callback != null) {
                        callback.onProgress(second);
                    }
                }
            }
            // Lets the data still in the track's buffer play out before it is released.
            long frames = written / frameBytes;
            // The wait lasts at most one buffer's play time plus 500 ms. For 4096 bytes of mono at
            // 8000 Hz that is 256 + 500 = 756 ms.
            long deadline = System.currentTimeMillis() + bufferSize * 1000L / frameBytes / format.sampleRate + 500;
            // The head position is masked so it is read as an unsigned count.
            while (isPlaying && (track.getPlaybackHeadPosition() & 0xffffffffL) < frames
                    && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } finally {
            // track is still null if the header read or the track setup threw, so only the file is
            // closed then.
            if (track != null) {
                track.stop();
                track.release();
            }
            in.close();
        }
    }
}
