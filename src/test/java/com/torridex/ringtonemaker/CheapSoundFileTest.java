/*
 * Checks how CheapSoundFile reads, counts and cuts MP3 and WAV files. Every input is assembled
 * byte by byte in a temporary folder through write, so each header field under test is set
 * explicitly. The file is read through create, and cut then writes a frame range to memory to
 * compare the exact output bytes.
 */
package com.torridex.ringtonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reading rules of CheapSoundFile, on files built byte by byte. */
@RunWith(RobolectricTestRunner.class)
public class CheapSoundFileTest {

    /**
     * Gives each test a fresh folder that is deleted after it, so file names may repeat across
     * tests.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Concatenates the parts in order into one new file and returns its path for
     * CheapSoundFile.create.
     */
    private String write(String name, byte[]... parts) throws IOException {
        File f = mTmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (byte[] p : parts) {
                out.write(p);
            }
        }
        return f.getPath();
    }

    /** A layer III frame of the given length; its body is filled with fill. */
    private static byte[] frame(int b1, int b2, int length, int fill) {
        byte[] f = new byte[length];
        Arrays.fill(f, (byte) fill);
        // Byte 0 is all sync bits. b1 carries the rest of the sync, the version and the layer. b2
        // carries the bit rate index, the sample rate index and, as 0x02, the padding bit.
        f[0] = (byte) 0xff;
        f[1] = (byte) b1;
        f[2] = (byte) b2;
        f[3] = 0; // stereo
        return f;
    }

    /**
     * Cuts n frames starting at frame start into memory and returns the bytes written.
     */
    private static byte[] cut(CheapSoundFile f, int start, int n) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        f.writeFile(out, start, n);
        return out.toByteArray();
    }

    @Test
    public void mp3HeadersOfEachVersionWithPaddingAfterId3AndInfoFrame() throws IOException {
        // {byte 1 (version, layer III), byte 2 (bit rate, sample rate index), sample rate, samples
        // per frame, frame bytes without padding, where a stereo frame's Xing/Info tag sits}
        int[][] cases = {
            {0xfb, 0x90, 44100, 1152, 417, 36}, // MPEG 1, 128 kbps
            {0xf3, 0x80, 22050, 576, 208, 21},  // MPEG 2, 64 kbps
            {0xe3, 0x18, 8000, 576, 72, 21},    // MPEG 2.5, 8 kbps
        };
        // An ID3v2 tag of 200 bytes (size 1 * 128 + 72 in 7-bit bytes) that holds a frame header.
        byte[] id3 = new byte[210];
        // ID3 header: version 3, no flags, then a 7-bit size of 1 * 128 + 72 = 200, so the tag
        // spans 10 + 200 = 210 bytes. The frame header planted inside it is not counted, which
        // shows the tag is skipped by its size rather than scanned.
        byte[] head = {'I', 'D', '3', 3, 0, 0, 0, 0, 1, 72, (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0};
        System.arraycopy(head, 0, id3, 0, head.length);
        for (int[] c : cases) {
            // Frame lengths follow the layer III rule: 144 * 128000 / 44100 = 417 for MPEG 1, and
            // 72 * bit rate / sample rate for MPEG 2 and 2.5, giving 208 and 72. The Info offset
            // is 4 header bytes plus stereo side info: 32 bytes for MPEG 1, 17 otherwise.
            byte[] info = frame(c[0], c[1], c[4], 0);
            System.arraycopy("Info".getBytes(), 0, info, c[5], 4);
            byte[] plain = frame(c[0], c[1], c[4], 1);
            // Setting the padding bit adds one byte to the frame length, so this frame is c[4] + 1
            // bytes long.
            byte[] padded = frame(c[0], c[1] | 2, c[4] + 1, 2);
            CheapSoundFile f = CheapSoundFile.create(write(c[2] + ".mp3", id3, info, plain, padded, plain));
            // Three frames, plain, padded and plain again; the Info frame is not counted.
            assertEquals(3, f.getNumFrames());
            assertEquals(c[2], f.getSampleRate());
            assertEquals(c[3], f.getSamplesPerFrame());
            // Frame 1 is the padded frame, and its full length, padding byte included, must come
            // out.
            assertArrayEquals(padded, cut(f, 1, 1));
            // Asking for five frames from 0 is clipped to the three there are: 2 * c[4] + (c[4] +
            // 1), which is 1252 bytes at 417. Neither the ID3 tag nor the Info frame is written.
            assertEquals(3 * c[4] + 1, cut(f, 0, 5).length);
        }
    }

    /**
     * Header bytes: 12 for RIFF, 24 for fmt, 12 for LIST (8 plus 3 data plus 1 pad byte) and 8 for
     * the data header, 56 in all. The RIFF size is the total less 8. The format is PCM, 2
     * channels, 8000 Hz, 32000 bytes per second and 4-byte blocks.
     */
    private static byte[] wav(int bits, int samples) {
        ByteBuffer b = ByteBuffer.allocate(56 + samples * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(48 + samples * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(8000)
                .putInt(32000).putShort((short) 4).putShort((short) bits);
        // A chunk of odd size, padded to even, before the data chunk.
        b.put("LIST".getBytes()).putInt(3).put(new byte[4]);
        b.put("data".getBytes()).putInt(samples * 4);
        // Each 16-bit value is its own index, so any misplaced offset in the cut shows up in the
        // byte comparison.
        for (int i = 0; i < samples * 2; i++) {
            b.putShort((short) i);
        }
        return b.array();
    }

    @Test
    public void wavDataChunkSamplesAreCutAndWrittenWithANewHeader() throws IOException {
        byte[] in = wav(16, 2500);
        CheapSoundFile f = CheapSoundFile.create(write("a.wav", in));
        assertEquals(2500, f.getNumFrames());
        assertEquals(8000, f.getSampleRate());
        // WAV counts every sample frame as one frame.
        assertEquals(1, f.getSamplesPerFrame());

        // Frames 1024 to 2499 of the 5000 asked for, 4 bytes each (stereo), after a 44-byte header.
        byte[] out = cut(f, 1024, 5000);
        assertEquals(44 + 1476 * 4, out.length);
        // The data chunk size sits at byte 40 of the 44-byte header; here it is 1476 * 4 = 5904.
        assertEquals(1476 * 4, ByteBuffer.wrap(out, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // The cut starts at input byte 56 + 1024 * 4 = 4152 and runs to the end of the input.
        assertArrayEquals(Arrays.copyOfRange(in, 56 + 1024 * 4, in.length), Arrays.copyOfRange(out, 44, out.length));
        // Re-reading the output shows that the new header is accepted on its own.
        CheapSoundFile back = CheapSoundFile.create(write("b.wav", out));
        assertEquals(1476, back.getNumFrames());
        assertEquals(8000, back.getSampleRate());
    }

    @Test
    public void otherFormatsAndNamesAreRefused() throws IOException {
        // The extension check ignores case and needs a dot, so the bare name mp3 is refused.
        assertTrue(CheapSoundFile.isFilenameSupported("/sdcard/A.MP3"));
        assertTrue(CheapSoundFile.isFilenameSupported("b.wav"));
        assertFalse(CheapSoundFile.isFilenameSupported("c.ogg"));
        assertFalse(CheapSoundFile.isFilenameSupported("mp3"));
        // Each case is refused for a different reason: an 8-bit WAV, an .mp3 with no frames, and
        // valid WAV bytes under a .ogg name.
        String[] refused = {write("8bit.wav", wav(8, 100)), write("text.mp3", "no frames".getBytes()),
                write("d.ogg", wav(16, 100))};
        for (String path : refused) {
            try {
                CheapSoundFile.create(path);
                fail(path);
            } catch (IOException expected) {
            }
        }
    }
}
