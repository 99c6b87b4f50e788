// Stand-in for the recorder helper code built on JavaCV (ffmpeg.RecorderSettings): the settings a
// recorder is set up with.
package ffmpeg;

public class RecorderSettings {

    private final String format;
    private final int sampleRate;
    private final int frameRate;
    private final int videoCodec;
    private final int videoQuality;
    private final int audioCodec;
    private final int videoBitrate;
    private final int audioBitrate;

    RecorderSettings(String format, int sampleRate, int frameRate, int videoCodec, int videoQuality,
                     int audioCodec, int videoBitrate, int audioBitrate) {
        this.format = format;
        this.sampleRate = sampleRate;
        this.frameRate = frameRate;
        this.videoCodec = videoCodec;
        this.videoQuality = videoQuality;
        this.audioCodec = audioCodec;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
    }

    public String getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getVideoCodec() {
        return videoCodec;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getAudioCodec() {
        return audioCodec;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }
}
