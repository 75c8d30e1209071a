package com.torridex.ringtonemaker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * An audio file read into frames, for cutting: an MP3 (MPEG 1, 2 or 2.5 layer III) or a 16-bit
 * PCM WAV. An MP3's frames are its own; a WAV's frame is one sample of each channel.
 * writeFile writes a run of frames as a new file of the same format.
 */
public class CheapSoundFile {

	// Layer III bit rates in kbps by the header's 4-bit index; 0 (free) and 15 are not used.
	private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	/**
	 * MPEG 2 and MPEG 2.5 share this table.
	 */
	private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
	// MPEG 1 sample rates by the header's 2-bit index; MPEG 2 halves them, MPEG 2.5 quarters them.
	private static final int[] SAMPLE_RATES_MPEG1 = {44100, 48000, 32000};

	private byte[] mBytes;
	private boolean mIsWav;
	private int mSampleRate;
	private int mSamplesPerFrame;
	private int mNumFrames;
	// MP3: where each frame starts in mBytes and its length.
	private int[] mFrameOffsets;
	private int[] mFrameLengths;
	// WAV: the channels and where the data chunk's samples start.
	private int mChannels;
	private int mDataOffset;
	// Set by mp3FrameLength from the header it read.
	private int mHeaderSampleRate;
	private int mHeaderSamples;

	public static String[] getSupportedExtensions() {
		return new String[] {"mp3", "wav"};
	}

	public static boolean isFilenameSupported(String filename) {
		String[] extensions = getSupportedExtensions();
		for (int i = 0; i < extensions.length; i++) {
			if (filename.toLowerCase(Locale.US).endsWith("." + extensions[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the file; throws IOException when its name is not supported or it holds no frames.
	 */
	public static CheapSoundFile create(String fileName) throws IOException {
		if (!isFilenameSupported(fileName)) {
			throw new IOException("Unsupported file: " + fileName);
		}
		CheapSoundFile soundFile = new CheapSoundFile();
		File file = new File(fileName);
		// The whole file is held in memory; frames are cut from these bytes.
		soundFile.mBytes = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(soundFile.mBytes);
		} finally {
			in.close();
		}
		// The format is chosen by the extension alone, not by the file's contents.
		soundFile.mIsWav = fileName.toLowerCase(Locale.US).endsWith(".wav");
		if (soundFile.mIsWav) {
			soundFile.readWav();
		} else {
			soundFile.readMp3();
		}
		// Failing here means callers never see zero frames or zero samples per frame, on which the
		// editor's frame rate divides.
		if (soundFile.mNumFrames == 0) {
			throw new IOException("No audio frames in " + fileName);
		}
		MLog.d("CheapSoundFile " + fileName + ": " + soundFile.mNumFrames + " frames, " + soundFile.mSampleRate + " Hz");
		return soundFile;
	}

	public int getNumFrames() {
		return mNumFrames;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	/**
	 * Writes frames startFrame to startFrame + numFrames - 1 (those past the end are left out):
	 * an MP3 as those frames' bytes, a WAV as a new header and those samples.
	 */
	public void writeFile(OutputStream out, int startFrame, int numFrames) throws IOException {
		// Frames past the end are dropped: 100 frames, start 90, count 20 writes frames 90 to 99.
		int endFrame = Math.min(startFrame + numFrames, mNumFrames);
		if (!mIsWav) {
			for (int i = startFrame; i < endFrame; i++) {
				out.write(mBytes, mFrameOffsets[i], mFrameLengths[i]);
			}
			return;
		}
		// Each WAV frame is two bytes per channel: stereo frame 10 starts 40 bytes into the data.
		int start = startFrame * 2 * mChannels;
		int length = (endFrame - startFrame) * 2 * mChannels;
		byte[] header = new byte[44];
		putTag(header, 0, "RIFF");
		// The RIFF size counts everything after its first 8 bytes: the 36 header bytes left plus
		// the data.
		putLe(header, 4, 36 + length, 4);
		putTag(header, 8, "WAVE");
		putTag(header, 12, "fmt ");
		// The fmt chunk is 16 bytes long; format 1 is PCM.
		putLe(header, 16, 16, 4);
		putLe(header, 20, 1, 2);
		putLe(header, 22, mChannels, 2);
		putLe(header, 24, mSampleRate, 4);
		// Byte rate: 44100 Hz stereo gives 44100 * 2 * 2 = 176400.
		putLe(header, 28, mSampleRate * mChannels * 2, 4);
		putLe(header, 32, mChannels * 2, 2);
		putLe(header, 34, 16, 2);
		putTag(header, 36, "data");
		putLe(header, 40, length, 4);
		out.write(header);
		out.write(mBytes, mDataOffset + start, length);
	}

	private void readMp3() {
		int pos = 0;
		// An ID3v2 tag: "ID3", version (2 bytes), flags, then the size of what follows its 10-byte
		// header as four 7-bit bytes; flag 0x10 adds a 10-byte footer.
		if (mBytes.length >= 10 && tagAt(0, "ID3")) {
			// Size bytes 00 00 02 01 give 2 * 128 + 1 = 257, so audio is looked for from byte 267.
			pos = 10 + ((mBytes[6] & 0x7f) << 21 | (mBytes[7] & 0x7f) << 14 | (mBytes[8] & 0x7f) << 7 | (mBytes[9] & 0x7f));
			if ((mBytes[5] & 0x10) != 0) {
				pos += 10;
			}
		}
		// Grown by doubling when full.
		mFrameOffsets = new int[64];
		mFrameLengths = new int[64];
		while (pos + 4 <= mBytes.length) {
			int length = mp3FrameLength(pos);
			if (length == 0) {
				// Not a frame header: look for one at the next byte.
				pos++;
				continue;
			}
			// A frame cut short by the end of the file is dropped and the scan stops.
			if (pos + length > mBytes.length) {
				break;
			}
			if (!isVbrTagFrame(pos)) {
				// The rate and frame size come from the first audio frame only; later frames are
				// taken to match.
				if (mNumFrames == 0) {
					mSampleRate = mHeaderSampleRate;
					mSamplesPerFrame = mHeaderSamples;
				}
				if (mNumFrames == mFrameOffsets.length) {
					mFrameOffsets = Arrays.copyOf(mFrameOffsets, mNumFrames * 2);
					mFrameLengths = Arrays.copyOf(mFrameLengths, mNumFrames * 2);
				}
				mFrameOffsets[mNumFrames] = pos;
				mFrameLengths[mNumFrames] = length;
				mNumFrames++;
			}
			pos += length;
		}
	}

	/**
	 * Returns the length in bytes of the layer III frame whose 4-byte header is at pos, or 0 when
	 * there is none. The header: 11 sync bits, version (3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5),
	 * layer (1 = III), protection, then bit rate index, sample rate index, padding bit.
	 */
	private int mp3FrameLength(int pos) {
		int b1 = mBytes[pos + 1] & 0xff;
		int b2 = mBytes[pos + 2] & 0xff;
		// Sync: a 0xff byte, then a byte whose top three bits are set.
		if ((mBytes[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0) {
			return 0;
		}
		int version = (b1 >> 3) & 3;
		int layer = (b1 >> 1) & 3;
		int bitrateIndex = b2 >> 4;
		int rateIndex = (b2 >> 2) & 3;
		// Version 1 and sample rate index 3 are reserved; bit rate 0 is free format, 15 is
		// invalid.
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return 0;
		}
		boolean mpeg1 = version == 3;
		// MPEG 2, index 0: 44100 >> 1 = 22050 Hz.
		mHeaderSampleRate = SAMPLE_RATES_MPEG1[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		mHeaderSamples = mpeg1 ? 1152 : 576;
		// MPEG 1 at 128 kbps and 44100 Hz: 144000 * 128 / 44100 = 417 bytes, 418 with padding.
		int kbps = (mpeg1 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex];
		// Bytes = samples / 8 * bit rate / sample rate, plus one byte of padding.
		return (mpeg1 ? 144000 : 72000) * kbps / mHeaderSampleRate + ((b2 >> 1) & 1);
	}

	/**
	 * A frame that holds a "Xing" or "Info" tag (after its header and side information) carries
	 * the whole file's frame count rather than audio: it is left out, so a cut does not copy it.
	 */
	private boolean isVbrTagFrame(int pos) {
		boolean mpeg1 = ((mBytes[pos + 1] >> 3) & 3) == 3;
		boolean mono = ((mBytes[pos + 3] >> 6) & 3) == 3;
		// Side information is 17 bytes for MPEG 1 mono, 32 for stereo; 9 and 17 for MPEG 2 and
		// 2.5. Channel mode 3 is mono.
		int tag = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
		return tag + 4 <= mBytes.length && (tagAt(tag, "Xing") || tagAt(tag, "Info"));
	}

	/**
	 * "RIFF", size, "WAVE", then chunks (4-byte id, 4-byte little-endian size, the data padded to
	 * an even length): "fmt " must say PCM, 16 bits; "data" holds the samples.
	 */
	private void readWav() throws IOException {
		if (mBytes.length < 12 || !tagAt(0, "RIFF") || !tagAt(8, "WAVE")) {
			throw new IOException("Not a WAV file");
		}
		int pos = 12;
		while (pos + 8 <= mBytes.length) {
			// Read as an unsigned 32-bit value in a long, so a large size never turns negative.
			long size = getLe(pos + 4, 4);
			if (tagAt(pos, "fmt ")) {
				// Format tag at chunk start + 8, bits per sample at + 22 (fmt fields 0 and 14).
				if (getLe(pos + 8, 2) != 1 || getLe(pos + 22, 2) != 16) {
					throw new IOException("Not 16-bit PCM");
				}
				mChannels = (int) getLe(pos + 10, 2);
				mSampleRate = (int) getLe(pos + 12, 4);
			} else if (tagAt(pos, "data") && mChannels > 0) {
				mDataOffset = pos + 8;
				mSamplesPerFrame = 1;
				// Clamped to the bytes present: a 1000-byte data chunk in stereo holds 250 frames,
				// even if its size says more.
				mNumFrames = (int) (Math.min(size, mBytes.length - mDataOffset) / (2 * mChannels));
				break;
			}
			// Chunk data is padded to an even length: a size of 7 puts the next chunk 16 bytes on.
			long next = pos + 8 + size + (size & 1);
			if (next > mBytes.length) {
				break;
			}
			pos = (int) next;
		}
	}

	private boolean tagAt(int pos, String tag) {
		for (int i = 0; i < tag.length(); i++) {
			// Each byte is compared with a char, so the tag must be ASCII.
			if (mBytes[pos + i] != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private long getLe(int pos, int count) {
		long value = 0;
		for (int i = count - 1; i >= 0; i--) {
			// Little-endian: bytes 44 AC 00 00 read as 0xAC44 = 44100.
			value = (value << 8) | (mBytes[pos + i] & 0xff);
		}
		return value;
	}

	private static void putTag(byte[] buf, int pos, String tag) {
		for (int i = 0; i < tag.length(); i++) {
			buf[pos + i] = (byte) tag.charAt(i);
		}
	}

	private static void putLe(byte[] buf, int pos, int value, int count) {
		for (int i = 0; i < count; i++) {
			// Low byte first, the WAV byte order.
			buf[pos + i] = (byte) (value >> (8 * i));
		}
	}
}
