// Stand-in for JavaCV's OpenCV core binding (com.googlecode.javacv.cpp.opencv_core): an image is a
// plain byte array of width * height * channels samples.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {

    public static final int IPL_DEPTH_8U = 8;

    public static class IplImage {

        private final int width;
        private final int height;
        private final byte[] data;

        private IplImage(int width, int height, int depth, int channels) {
            this.width = width;
            this.height = height;
            // Rows are packed with no padding, unlike OpenCV, where each IplImage row (widthStep)
            // is aligned to 4 bytes, so a 3-channel image 5 pixels wide has 15 bytes a row here
            // but 16 in OpenCV.
            this.data = new byte[width * height * channels * (depth / 8)];
        }

        public static IplImage create(int width, int height, int depth, int channels) {
            return new IplImage(width, height, depth, channels);
        }

        /** A new view of the image's bytes on every call, positioned at 0. */
        public ByteBuffer getByteBuffer() {
            return ByteBuffer.wrap(data);
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }
    }
}
