/*
 * Round-trips a WAV fixture through FileEncryptAndDecrypt in a test folder under the app root.
 * encrypt writes a second file, and checkFileEncrypt must accept only that one, not the plain or
 * the empty file. decrypt must then write the original bytes to the shared AUDIO_DNCRYPT_FILE path
 * and return that path.
 */
package com.ixvario.android.util;

import com.ixvario.android.AppTestSupport;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ixvario.android.core.DownLoadServiceTest.read;
import static com.ixvario.android.core.DownLoadServiceTest.wav;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's format for downloaded audio: detected, hidden, decrypted back. */
public class FileEncryptAndDecryptTest extends AppTestSupport {

	@Test
	public void encryptedFileIsDetectedAndDecryptsBackWhilePlainFilesAreNot() throws Exception {
		byte[] plain = wav("BK1001-001");
		File dir = new File(ShareData.APP_ROOT_PATH, "test");
		// The folder is made first, since Files.write does not create parent folders.
		dir.mkdirs();
		String src = new File(dir, "plain").getPath(), enc = new File(dir, "enc").getPath(), empty = new File(dir, "empty").getPath();
		Files.write(new File(src).toPath(), plain);
		Files.write(new File(empty).toPath(), new byte[0]);

		assertTrue(FileEncryptAndDecrypt.encrypt(src, enc));
		assertTrue(FileEncryptAndDecrypt.checkFileEncrypt(enc));
		assertFalse(FileEncryptAndDecrypt.checkFileEncrypt(src));
		assertFalse(FileEncryptAndDecrypt.checkFileEncrypt(empty));
		byte[] stored = read(enc);
		// Only the last plain.length bytes are compared, so encryption must change the payload
		// itself, not just add a header.
		assertFalse(Arrays.equals(plain, Arrays.copyOfRange(stored, stored.length - plain.length, stored.length)));
		assertEquals(ShareData.AUDIO_DNCRYPT_FILE, FileEncryptAndDecrypt.decrypt(enc));
		assertArrayEquals(plain, read(ShareData.AUDIO_DNCRYPT_FILE));
	}
}
