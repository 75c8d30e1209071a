package com.torridex.ringtonemaker.audiorecorder.lame;

/**
 * The MP3 encoder, over LAME in the native library "mp3lame" (src/main/jni). One encoder at a
 * time: init, encode and flush, then close.
 */
public class SimpleLame {

	/**
	 * Sets up the encoder: input rate and channels, output rate, bit rate in kbps.
	 */
	public native static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate);

	/**
	 * Encodes samples PCM samples of each channel into mp3buf; returns the bytes written, or a
	 * negative number on error.
	 */
	public native static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

	/**
	 * Writes the frames still buffered into mp3buf; returns the bytes written.
	 */
	public native static int flush(byte[] mp3buf);

	/**
	 * Ends the encoder that init set up. It takes no buffer, so any frames still held must be
	 * taken with flush before this call.
	 */
	public native static void close();

	/**
	 * Applies the record volume to the first samples of buf in place, clipped to 16 bits. The
	 * default level (the middle of the volume seek bar) leaves samples unchanged.
	 */
	public native static void trick(short[] buf, int samples, int volume);
}
