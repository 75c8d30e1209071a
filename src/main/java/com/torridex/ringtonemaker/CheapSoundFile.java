package com.torridex.ringtonemaker;

import java.util.Locale;

/**
 * Skeleton: the editor issue fills this in.
 */
public class CheapSoundFile {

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
}
