/*
 * Checks StaticMethod under the shared test support. It covers the download paths when external
 * storage is unmounted. It checks that a background recycled on one view is not handed back
 * recycled to the next view. It also checks that getBitmap, given a URL whose content is not an
 * image, returns null and writes no file into the image folder.
 */
package com.ixvario.android.util;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Storage paths, view backgrounds from the shared bitmap cache, and covers fetched from the server. */
public class StaticMethodTest extends AppTestSupport {

	@Test
	public void withoutStorageTheDownloadPathsFallBackToTheSdcard() {
		// With storage unmounted, the book path is checked as an exact literal, but the image path
		// only for its /sdcard/ prefix.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("/sdcard/.soyinkedownload/", StaticMethod.localDownloadBookPath());
		assertTrue(StaticMethod.localDownloadImagePath().startsWith("/sdcard/"));
	}

	@Test
	public void aRecycledBackgroundIsDecodedAgainForTheNextView() {
		View first = new View(app);
		View second = new View(app);
		// Both views take the same drawable, so any bitmap kept for it would be the one recycled
		// on the first view.
		StaticMethod.setBackground(app, R.drawable.bookcity_more, first);
		StaticMethod.recycleBackground(first);
		StaticMethod.setBackground(app, R.drawable.bookcity_more, second);
		assertFalse(((BitmapDrawable) second.getBackground()).getBitmap().isRecycled());
	}

	@Test
	public void contentThatIsNoImageGivesNoCoverAndNoFile() {
		// As on a device, data that is no image decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The URL is a JSON endpoint on the test HOST, so the downloaded bytes are not an image;
		// BK1001 names the file that must not appear.
		assertNull(StaticMethod.getBitmap(HOST + "/book/getBookCity.json", "BK1001"));
		assertFalse(new File(ShareData.APP_IMAGE_PATH + "BK1001.jpg").exists());
	}
}
