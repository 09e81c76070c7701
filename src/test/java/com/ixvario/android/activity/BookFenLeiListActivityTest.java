/*
 * Drives the class book list opened from the book city's bookcity_changxiaoxiaoshuo_more button.
 * It checks the first page of ten rows and their serial icons, then flings to the end twice. The
 * first fling loads a second page that brings the count to 12; the second shows the last-page
 * toast and leaves the count at 12.
 */
package com.ixvario.android.activity;

import android.os.Looper;
import android.widget.ListView;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A class's book list reached from a row's "more": paging to the last page. */
public class BookFenLeiListActivityTest extends AppTestSupport {

	@Test
	public void aRowsMoreListsTheClassANewPageAtTheEndUntilTheLast() throws Exception {
		MainActivity main = BookCityActivityTest.launch();
		main.findViewById(R.id.bookcity_changxiaoxiaoshuo_more).performClick();
		// Robolectric only records the start, so the recorded intent is handed to a new controller
		// to bring the class list up.
		BookFenLeiListActivity classList = Robolectric.buildActivity(BookFenLeiListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) classList.findViewById(R.id.book_city_fenlei_booklist);
		// The adapter is set only after the page answer arrives, so it is polled before the count
		// is read.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(R.drawable.player_ico_lianzai, icon(list, 0));
		assertEquals(R.drawable.player_ico_wanben, icon(list, 2));
		// Reaching the end of the first page requests page 2; the toast names the page before its
		// rows arrive, so the count is awaited afterwards.
		scrollToTheEnd(list);
		assertEquals("第2页", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list.getAdapter().getCount() == 12);
		scrollToTheEnd(list);
		assertEquals("当前是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getAdapter().getCount());
	}

	/**
	 * Flings far past the last row. Idling the main looper for 3 s lets the scroll animation and
	 * the paging it triggers run before the caller asserts.
	 */
	private static void scrollToTheEnd(ListView list) {
		list.fling(20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The serial state icon of a row: still running or finished. */
	private static int icon(ListView list, int row) {
		// Builds a fresh row view for the position and reports which drawable resource backs its
		// player_ico_image background, so rows are compared by resource id rather than by pixels.
		return shadowOf(list.getAdapter().getView(row, null, list).findViewById(R.id.player_ico_image).getBackground())
				.getCreatedFromResId();
	}
}
