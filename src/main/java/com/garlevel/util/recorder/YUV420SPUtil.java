/*
 * Crops and rotates NV21 frames held in byte arrays into new arrays of cropWidth*cropHeight*3/2
 * bytes: the luma plane first, then half as many rows of interleaved chroma pairs. Each method
 * fills the luma plane and then the chroma plane. The rotating versions pick a source window whose
 * top row is made even by even(), so the chroma row y0/2 matches luma row y0. The crop must fit
 * inside the frame, or an array index exception is thrown.
 */
package com.garlevel.util.recorder;

/**
 * Crops and rotates NV21 (YUV420SP) frames: a full-size Y plane followed by interleaved V/U
 * samples at half resolution. Sizes and offsets must be even.
 */
public class YUV420SPUtil {

    /**
     * Cuts the top-left cropWidth x cropHeight part of a width x height frame.
     */
    public static byte[] crop(byte[] data, int width, int height, int cropWidth, int cropHeight) {
        // Example: a 480x360 crop needs 172800 luma bytes plus 86400 chroma bytes, 259200 in all.
        byte[] out = new byte[cropWidth * cropHeight * 3 / 2];
        for (int y = 0; y < cropHeight; y++) {
            // Row y starts y*width bytes into the source but y*cropWidth bytes into the output, so
            // the stride shrinks from width to cropWidth.
            System.arraycopy(data, y * width, out, y * cropWidth, cropWidth);
        }
        // Chroma begins right after the full luma plane in the source, and right after the cropped
        // luma plane in the output.
        int srcUv = width * height;
        int dstUv = cropWidth * cropHeight;
        for (int y = 0; y < cropHeight / 2; y++) {
            // Each source chroma row is width bytes long and covers two luma rows. Copying
            // cropWidth bytes keeps cropWidth/2 V/U pairs, one pair for each two kept columns.
            System.arraycopy(data, srcUv + y * width, out, dstUv + y * cropWidth, cropWidth);
        }
        return out;
    }

    /**
     * Turns the frame 90 degrees clockwise and keeps a cropWidth x cropHeight result. The kept
     * part is the one shown at the top of a portrait screen for the back camera: the left
     * columns of the frame, vertically centred.
     */
    public static byte[] cropRotate90(byte[] data, int width, int height, int cropWidth, int cropHeight) {
        // The source region is cropHeight columns wide and cropWidth rows high.
        int x0 = 0;
        // Centres the kept rows. For height 480 and cropWidth 350, (480-350)/2 = 65 becomes 64.
        int y0 = even((height - cropWidth) / 2);
        byte[] out = new byte[cropWidth * cropHeight * 3 / 2];
        int i = 0;
        for (int oy = 0; oy < cropHeight; oy++) {
            for (int ox = 0; ox < cropWidth; ox++) {
                // Output row oy is source column x0+oy, read from the bottom of the window upward.
                // For ox = 0 the source row is y0+cropWidth-1, the last kept row, which gives the
                // clockwise turn.
                out[i++] = data[(y0 + cropWidth - 1 - ox) * width + x0 + oy];
            }
        }
        int srcUv = width * height;
        for (int oy = 0; oy < cropHeight / 2; oy++) {
            for (int ox = 0; ox < cropWidth / 2; ox++) {
                // Same mapping at half resolution: chroma row y0/2+cropWidth/2-1-ox and pair
                // column oy, whose bytes start at 2*oy. The V byte and the U byte are copied
                // together so the pair keeps its order.
                int src = srcUv + (y0 / 2 + cropWidth / 2 - 1 - ox) * width + x0 + 2 * oy;
                out[i++] = data[src];
                out[i++] = data[src + 1];
            }
        }
        return out;
    }

    /**
     * Turns the frame 270 degrees clockwise and keeps a cropWidth x cropHeight result. The kept
     * part is the one shown at the top of a portrait screen for the front camera: the right
     * columns of the frame, vertically centred.
     */
    public static byte[] cropRotate270(byte[] data, int width, int height, int cropWidth, int cropHeight) {
        // Keeps the right-hand cropHeight columns: for width 640 and cropHeight 480, x0 is 160. x0
        // must be even so chroma offsets land on a V byte.
        int x0 = width - cropHeight;
        int y0 = even((height - cropWidth) / 2);
        byte[] out = new byte[cropWidth * cropHeight * 3 / 2];
        int i = 0;
        for (int oy = 0; oy < cropHeight; oy++) {
            for (int ox = 0; ox < cropWidth; ox++) {
                // Output row oy reads source column x0+cropHeight-1-oy, so row 0 is the rightmost
                // column (639 in the example). ox walks down the rows from y0, which gives the
                // counter-clockwise turn.
                out[i++] = data[(y0 + ox) * width + x0 + cropHeight - 1 - oy];
            }
        }
        int srcUv = width * height;
        for (int oy = 0; oy < cropHeight / 2; oy++) {
            for (int ox = 0; ox < cropWidth / 2; ox++) {
                // Chroma uses chroma row y0/2+ox and pair column cropHeight/2-1-oy, mirroring the
                // luma mapping at half size.
                int src = srcUv + (y0 / 2 + ox) * width + x0 + 2 * (cropHeight / 2 - 1 - oy);
                out[i++] = data[src];
                out[i++] = data[src + 1];
            }
        }
        return out;
    }

    /**
     * Clears the lowest bit, which rounds a non-negative value down to even: 65 gives 64, and 60
     * stays 60.
     */
    private static int even(int v) {
        return v & ~1;
    }
}
