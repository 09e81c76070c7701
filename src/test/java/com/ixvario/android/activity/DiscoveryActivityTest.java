/*
 * Checks the tab_faxian tab of MainActivity. Once its guess grid loads, it shows nine cells with
 * book names, the progress view is gone, and tapping a cell starts BookDetailActivity with the
 * tapped BookEntity under book_info. The search box and each of the nine keyword views are then
 * tapped: the box starts SearchActivity with no keyword, and each keyword starts it with its own
 * text. The last keyword's intent is launched for real to see SearchActivity fill its box and list
 * matching results.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoveryActivityTest extends AppTestSupport {

	@Test
	public void guessGridOpensABookAndEachKeywordSearchesIt() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_faxian).performClick();
		// The grid lives in a fragment shown after the tab click and is filled asynchronously, so
		// both the view and its adapter may be null at first; both are polled together.
		waitFor(() -> main.findViewById(R.id.discovery_xinshu_gridview) != null
				&& ((GridView) main.findViewById(R.id.discovery_xinshu_gridview)).getAdapter() != null);
		GridView grid = (GridView) main.findViewById(R.id.discovery_xinshu_gridview);
		ListAdapter guess = grid.getAdapter();
		assertEquals(9, guess.getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.discovery_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.discovery_layout_progress).getVisibility());
		BookEntity first = (BookEntity) guess.getItem(0);
		View cell = guess.getView(0, null, grid);
		// The cell built for position 0 must show the name of the item the adapter holds at 0,
		// tying the grid's data to its view.
		assertEquals(first.getBNameCode(), ((TextView) cell.findViewById(R.id.discovery_xinshu_tv)).getText().toString());
		grid.performItemClick(cell, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Only the id is compared because the extra is a deserialized copy, not the same object.
		assertEquals(first.getBIdNo(), ((BookEntity) detail.getSerializableExtra("book_info")).getBIdNo());

		main.findViewById(R.id.search_et).performClick();
		Intent typed = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), typed.getComponent().getClassName());
		// The search box opens SearchActivity with no book_info extra, so it starts empty rather
		// than searching.
		assertNull(typed.getStringExtra("book_info"));

		// Declared outside the loop so the intent of the last keyword, discovery_text_9, is still
		// at hand for launching SearchActivity afterwards.
		Intent search = null;
		for (int id : new int[] { R.id.discovery_text_1, R.id.discovery_text_2, R.id.discovery_text_3, R.id.discovery_text_4,
				R.id.discovery_text_5, R.id.discovery_text_6, R.id.discovery_text_7, R.id.discovery_text_8, R.id.discovery_text_9 }) {
			TextView keyword = (TextView) main.findViewById(id);
			keyword.performClick();
			search = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
			assertEquals(keyword.getText().toString(), search.getStringExtra("book_info"));
		}
		final SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		final ListView results = (ListView) searching.findViewById(R.id.search_booklist);
		// The search runs in the background; the result list turns visible only once results are
		// in.
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals("养生", ((TextView) searching.findViewById(R.id.search_et)).getText().toString());
		// SearchActivityTest.title builds the row view itself, so the match is checked against
		// what the row shows.
		assertTrue(SearchActivityTest.title(results, 0).contains("养生"));
	}
}
