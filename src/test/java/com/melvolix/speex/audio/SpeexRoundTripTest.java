/*
 * Records about 1.3 s from a sine source through SpeexRecorder on its own thread, then plays the
 * file with SpeexPlayer and waits for its completion callback. The recorder's volume listener must
 * have reported a positive level, and the player's progress must reach at least one second.
 */
package com.melvolix.speex.audio;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.melvolix.poppy.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** A voice note recorded by SpeexRecorder plays back through SpeexPlayer to its end. */
@RunWith(AppTestRunner.class)
public class SpeexRoundTripTest {

    @Test
    public void recordedVoicePlaysToItsEnd() throws Exception {
        // The microphone: a tone, paced like a real device (20 ms a read).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                try {
                    // The 20 ms sleep per read keeps recorded audio close to wall time, so 1.3 s
                    // of recording yields roughly that much sound.
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                for (int i = 0; i < size; i++) {
                    // Amplitude 8000 with a period of about 31 samples (2π·5), restarting from
                    // zero at each read.
                    data[offset + i] = (short) (8000 * Math.sin(i / 5.0));
                }
                return size;
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.spx");
        SpeexRecorder recorder = new SpeexRecorder(file.getPath());
        AtomicInteger volume = new AtomicInteger(-1);
        recorder.setVolumeListener(volume::set);
        Thread recording = new Thread(recorder);
        recording.start();
        // Recording is switched on after the thread starts and off 1300 ms later; join waits at
        // most 2 s for the file to be finished.
        recorder.setRecording(true);
        Thread.sleep(1300);
        recorder.setRecording(false);
        recording.join(2000);
        assertTrue("volume reported: " + volume.get(), volume.get() > 0);

        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger seconds = new AtomicInteger();
        SpeexPlayer player = new SpeexPlayer(file.getPath(), new SpeexPlayer.Callback() {
            @Override
            public void onComplete(boolean isPlaying) {
                done.countDown();
            }

            @Override
            public void onProgress(int played) {
                seconds.set(played);
            }
        }, RuntimeEnvironment.getApplication());
        player.play();
        // Fails if onComplete has not fired within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue("seconds played: " + seconds.get(), seconds.get() >= 1);
    }
}
