// Stand-in for the app's native audio encoder (clib.AudioEncoder, a JNI wrapper). It encodes
// 16-bit little-endian mono PCM into 4-bit IMA ADPCM (two samples a byte, the first in the low
// nibble, starting from a prediction of 0 and step index 0), so the output is a quarter of the
// input. The work is done within encode.
package clib;

public class AudioEncoder {

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};

    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
            1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484,
            7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
            24623, 27086, 29794, 32767};

    private volatile int progress;

    public int open() {
        progress = 0;
        return 0;
    }

    /** Encodes len bytes of in into out (at least len / 4 bytes, rounded up); -1 if out is too short. */
    public int encode(byte[] in, int len, byte[] out) {
        int samples = len / 2;
        if (out.length < (samples + 1) / 2) {
            return -1;
        }
        int predicted = 0;
        int index = 0;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
            int step = STEP_TABLE[index];
            int diff = sample - predicted;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            int delta = step >> 3;
            if (diff >= step) {
                code |= 4;
                diff -= step;
                delta += step;
            }
            step >>= 1;
            if (diff >= step) {
                code |= 2;
                diff -= step;
                delta += step;
            }
            step >>= 1;
            if (diff >= step) {
                code |= 1;
                delta += step;
            }
            predicted += (code & 8) != 0 ? -delta : delta;
            predicted = Math.max(-32768, Math.min(32767, predicted));
            index = Math.max(0, Math.min(STEP_TABLE.length - 1, index + INDEX_TABLE[code & 7]));
            if ((i & 1) == 0) {
                out[i >> 1] = (byte) code;
            } else {
                out[i >> 1] |= (byte) (code << 4);
            }
        }
        progress = 100;
        return 0;
    }

    /** Percent done of the last encode. */
    public int progress() {
        return progress;
    }

    public void close() {
    }
}
