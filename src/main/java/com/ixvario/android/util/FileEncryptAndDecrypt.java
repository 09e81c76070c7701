package com.ixvario.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The app's own format for downloaded audio: a header, then every byte of the audio XORed with a
 * repeating key. Downloads are stored encrypted; to play one, it is decrypted to
 * ShareData.AUDIO_DNCRYPT_FILE.
 */
public class FileEncryptAndDecrypt {
	private static final byte[] HEADER = "IXVARIO-AUDIO-1\n".getBytes();
	private static final byte[] KEY = "ixvario".getBytes();

	/** Writes src to dest in the app's format; false if either file fails. */
	public static boolean encrypt(String src, String dest) {
		return copy(src, dest, -1);
	}

	/** True when the file starts with the app's header. */
	public static boolean checkFileEncrypt(String path) {
		byte[] head = new byte[HEADER.length];
		try {
			InputStream in = new FileInputStream(path);
			try {
				return in.read(head) == head.length && Arrays.equals(head, HEADER);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/** Decrypts path to ShareData.AUDIO_DNCRYPT_FILE and returns that path, or null on failure. */
	public static String decrypt(String path) {
		new File(ShareData.AUDIO_DNCRYPT_FILE).getParentFile().mkdirs();
		return copy(path, ShareData.AUDIO_DNCRYPT_FILE, HEADER.length) ? ShareData.AUDIO_DNCRYPT_FILE : null;
	}

	/** skip -1 writes the header first; otherwise skips that many header bytes of src. */
	private static boolean copy(String src, String dest, int skip) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			try {
				if (skip < 0) {
					out.write(HEADER);
				} else if (in.skip(skip) != skip) {
					return false;
				}
				byte[] buf = new byte[8192];
				long pos = 0;
				for (int len; (len = in.read(buf)) != -1; pos += len) {
					for (int i = 0; i < len; i++) {
						buf[i] ^= KEY[(int) ((pos + i) % KEY.length)];
					}
					out.write(buf, 0, len);
				}
				return true;
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
