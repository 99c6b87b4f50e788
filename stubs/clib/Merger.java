// Stand-in for the app's native merger (clib.Merger, a JNI wrapper). It writes the output as a
// copy of the recorded video (ffmpeg.FFmpegRecorder's container) followed by one audio record
// holding the encoded audio. The work is done within encode; status is then 1 (done).
package clib;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Merger {

    private volatile int status;

    public int open() {
        status = 0;
        return 0;
    }

    /** Returns 0 when the output is written, -1 when it could not be. */
    public int encode(String videoIn, String videoOut, byte[] audio, int len) {
        try {
            InputStream in = new FileInputStream(videoIn);
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(videoOut)));
                try {
                    byte[] buffer = new byte[65536];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.writeByte('A');
                    out.writeInt(len);
                    out.write(audio, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return -1;
        }
        status = 1;
        return 0;
    }

    /** 0 while a merge runs, 1 once it is done. */
    public int status() {
        return status;
    }

    public void close() {
    }
}
