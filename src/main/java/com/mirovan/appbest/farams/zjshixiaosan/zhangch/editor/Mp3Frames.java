package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The MPEG audio Layer III frames of one file, found by their 4-byte headers. An ID3v2 tag at the
 * start, a Xing/Info frame and any bytes that are no frame are skipped. Each frame keeps its offset,
 * length and a level to draw (its largest global gain, 0 for a frame without audio data).
 */
class Mp3Frames {
    private static final int[][] BITRATES = {
        { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 },   // MPEG-1
        { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 } };     // MPEG-2, 2.5
    private static final int[] SAMPLE_RATES = { 44100, 48000, 32000, 0 };

    final byte[] data;
    int count;
    int[] offsets;
    int[] lengths;
    int[] levels;
    int sampleRate;
    int samplesPerFrame;

    private Mp3Frames(byte[] data) {
        this.data = data;
        this.offsets = new int[1024];
        this.lengths = new int[1024];
        this.levels = new int[1024];
    }

    /**
     * Throws IOException when the file can't be read or holds no MPEG audio frame.
     */
    static Mp3Frames read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int done = 0;
            while (done < data.length) {
                int read = in.read(data, done, data.length - done);
                if (read < 0) break;
                done += read;
            }
        } finally {
            in.close();
        }
        Mp3Frames frames = new Mp3Frames(data);
        frames.parse();
        if (frames.count == 0) {
            throw new IOException("No MPEG audio frames in " + file.getName());
        }
        return frames;
    }

    private void parse() {
        int i = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag size is synchsafe: 7 bits a byte; a footer adds another 10 bytes.
            i = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) i += 10;
        }
        while (i + 4 <= data.length) {
            int length = frameLength(i);
            if (length == 0 || i + length > data.length) {
                i++;
                continue;
            }
            if (!isInfoFrame(i)) {
                if (count == offsets.length) {
                    offsets = Arrays.copyOf(offsets, count * 2);
                    lengths = Arrays.copyOf(lengths, count * 2);
                    levels = Arrays.copyOf(levels, count * 2);
                }
                offsets[count] = i;
                lengths[count] = length;
                levels[count] = level(i);
                count++;
            }
            i += length;
        }
    }

    /**
     * The length of a Layer III frame whose header starts at i, or 0 when there is none.
     */
    private int frameLength(int i) {
        int b1 = data[i + 1] & 0xff, b2 = data[i + 2] & 0xff;
        int version = (b1 >> 3) & 3;   // 0 MPEG-2.5, 2 MPEG-2, 3 MPEG-1
        int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
        if ((data[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        if (count > 0 && rate != sampleRate) return 0;
        sampleRate = rate;
        samplesPerFrame = version == 3 ? 1152 : 576;
        int bitrate = BITRATES[version == 3 ? 0 : 1][bitrateIndex] * 1000;
        return (samplesPerFrame / 8) * bitrate / rate + ((b2 >> 1) & 1);
    }

    private boolean isMpeg1(int i) {
        return ((data[i + 1] >> 3) & 3) == 3;
    }

    private boolean isMono(int i) {
        return ((data[i + 3] & 0xff) >> 6) == 3;
    }

    /**
     * Where the side information of the frame at i starts (after the header and its CRC).
     */
    private int sideInfo(int i) {
        return i + 4 + ((data[i + 1] & 1) == 0 ? 2 : 0);
    }

    private boolean isInfoFrame(int i) {
        int at = sideInfo(i) + (isMpeg1(i) ? (isMono(i) ? 17 : 32) : (isMono(i) ? 9 : 17));
        if (at + 4 > data.length) return false;
        String tag = new String(data, at, 4, StandardCharsets.US_ASCII);
        return tag.equals("Xing") || tag.equals("Info");
    }

    /**
     * Reads each granule's part2_3_length and global_gain from the side information.
     */
    private int level(int i) {
        boolean mpeg1 = isMpeg1(i);
        int channels = isMono(i) ? 1 : 2;
        int bit = sideInfo(i) * 8;
        bit += mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + channels;
        int level = 0;
        for (int granule = 0; granule < (mpeg1 ? 2 : 1); granule++) {
            for (int channel = 0; channel < channels; channel++) {
                int dataBits = bits(bit, 12);
                int gain = bits(bit + 21, 8);
                if (dataBits > 0 && gain > level) level = gain;
                bit += mpeg1 ? 59 : 63;
            }
        }
        return level;
    }

    private int bits(int bit, int n) {
        int value = 0;
        for (int k = bit; k < bit + n; k++) {
            int at = k >> 3;
            int b = at < data.length ? (data[at] >> (7 - (k & 7))) & 1 : 0;
            value = value << 1 | b;
        }
        return value;
    }

    double getSeconds(int frames) {
        return frames * (double) samplesPerFrame / sampleRate;
    }

    /**
     * The frame nearest to the given time, from 0 to count.
     */
    int getFrame(double seconds) {
        long frame = Math.round(seconds * sampleRate / samplesPerFrame);
        return (int) Math.max(0, Math.min(count, frame));
    }

    /**
     * Writes frames start (included) to end (excluded), whole, into a new file.
     */
    void write(File file, int start, int end) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            for (int frame = start; frame < end; frame++) {
                out.write(data, offsets[frame], lengths[frame]);
            }
        } finally {
            out.close();
        }
    }
}
