/*
 * Writes and parses the 44-byte RIFF/WAVE header of 16-bit PCM files, whose multi-byte fields are
 * all little-endian. writeHeader builds a fixed mono header in memory and writes it at offset 0 of
 * a random-access file. This lets the recorder write it once with a zero length and again with the
 * final length. readHeader walks the chunks of a stream, keeps the fmt chunk's values in a new
 * instance, and stops at the data chunk, leaving the stream at the first sample byte.
 */
package com.melvolix.speex.audio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The WAV (RIFF) container of the voice files: 16-bit mono PCM.
 */
final class WavFormat {

    static final int HEADER_SIZE = 44;

    /**
     * Filled only by readHeader; writeHeader takes its values as arguments.
     */
    int sampleRate;
    int channels;
    int bitsPerSample;
    /** Bytes of PCM data that follow the header. */
    int dataLength;

    private WavFormat() {
    }

    /** Writes the header for dataLength bytes of 16-bit mono samples at the start of the file. */
    static void writeHeader(RandomAccessFile out, int sampleRate, int dataLength) throws IOException {
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after this field, that is the remaining 36 header bytes
        // plus the data: 16000 data bytes give 16036.
        putInt(h, 4, 36 + dataLength);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // The size of the fmt chunk's body for plain PCM, which the 16 bytes written next fill
        // exactly.
        putInt(h, 16, 16);
        putShort(h, 20, 1); // PCM
        putShort(h, 22, 1); // mono
        putInt(h, 24, sampleRate);
        // At 2 bytes per mono 16-bit sample, 8000 Hz gives 16000 bytes per second.
        putInt(h, 28, sampleRate * 2); // byte rate
        putShort(h, 32, 2); // block align
        putShort(h, 34, 16);
        putAscii(h, 36, "data");
        putInt(h, 40, dataLength);
        out.seek(0);
        out.write(h);
    }

    /**
     * Reads the header up to the start of the PCM data.
     *
     * @throws IOException when the stream is not a PCM WAV file
     */
    static WavFormat readHeader(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            throw new IOException("not a WAV file");
        }
        // The RIFF size is read and dropped; the chunk walk below stops at the data chunk instead.
        readIntLE(in);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            throw new IOException("not a WAV file");
        }
        WavFormat format = null;
        // Chunks other than fmt and data are skipped by their declared size; a stream that ends
        // before any data chunk fails with an EOFException from readFully.
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "US-ASCII");
            int size = readIntLE(in);
            if ("fmt ".equals(chunk)) {
                format = new WavFormat();
                int encoding = readShortLE(in);
                format.channels = readShortLE(in);
                format.sampleRate = readIntLE(in);
                // The byte rate and the block align are read only to move the stream past them.
                readIntLE(in);
                readShortLE(in);
                format.bitsPerSample = readShortLE(in);
                // Only encoding 1 at 16 bits is accepted; channels and sample rate are returned
                // for the caller to check.
                if (encoding != 1 || format.bitsPerSample != 16) {
                    throw new IOException("unsupported WAV encoding");
                }
                // A fmt body longer than 16 bytes carries extra fields, and these are skipped.
                in.skipBytes(size - 16);
            } else if ("data".equals(chunk)) {
                if (format == null) {
                    throw new IOException("WAV data before format");
                }
                // The stream now sits at the first data byte, so the caller reads the next
                // dataLength bytes as samples.
                format.dataLength = size;
                return format;
            } else {
                in.skipBytes(size);
            }
        }
    }

    /**
     * Copies exactly four characters, each cut down to one byte; every tag written here is four
     * ASCII characters.
     */
    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian, so the bytes are swapped: bytes 40 1F 00 00 are read
        // as 0x401F0000 and become 8000.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        // Masked to 0..65535, so a field comes back unsigned rather than sign-extended.
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }
}
