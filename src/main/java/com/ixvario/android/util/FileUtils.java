package com.ixvario.android.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded chapters on storage: one folder per book under ShareData.AUDIO_DOWNLOAD_PATH, one
 * file per chapter named by its audio id.
 */
public class FileUtils {

	/** The audio ids downloaded for the book, or null when it has no folder. */
	public static List<String> getDownLoadFileNameList(String bookId) {
		String[] names = new File(ShareData.AUDIO_DOWNLOAD_PATH + bookId).list();
		return names == null ? null : Arrays.asList(names);
	}

	/** Deletes one downloaded chapter. */
	public static void delSingleFile(String bookId, String audioId) {
		new File(ShareData.AUDIO_DOWNLOAD_PATH + bookId + File.separator + audioId).delete();
	}

	/** Deletes the book's folder with every chapter in it. */
	public static void delFileByBookId(String bookId) {
		File dir = new File(ShareData.AUDIO_DOWNLOAD_PATH + bookId);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
