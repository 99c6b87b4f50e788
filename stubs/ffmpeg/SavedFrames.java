// Stand-in for the recorder helper code built on JavaCV (ffmpeg.SavedFrames): one camera preview
// frame (NV21) with its time in microseconds.
package ffmpeg;

public class SavedFrames {

    private final byte[] data;
    private final long timestamp;

    public SavedFrames(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getFrameData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
