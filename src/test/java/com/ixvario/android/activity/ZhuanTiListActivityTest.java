/*
 * Follows the topic screens one started intent at a time, building each next activity from the
 * intent the previous one fired. The main screen's right-hand topic image must carry topic id 2.
 * The "more" link opens the topics list, whose second image opens a topic titled 悬疑夜听 with five
 * books. Clicking its fifth book starts an activity carrying book BK1012.
 */
package com.ixvario.android.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ZhuanTiEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The topics: the two on the recommendation page, the topics list and a topic's books. */
public class ZhuanTiListActivityTest extends AppTestSupport {

	@Test
	public void topicsListOpensATopicsBooks() throws Exception {
		MainActivity main = BookCityActivityTest.launch();
		main.findViewById(R.id.bookcity_zhuanti_iv_right).performClick();
		// getNextStartedActivity takes the intent off the queue, so the image click's intent is
		// consumed here and the next read sees only the "more" click.
		assertEquals(2, ((ZhuanTiEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("zhuanti_info")).getId().intValue());
		main.findViewById(R.id.bookcity_zhuanti_more).performClick();
		final ZhuanTiListActivity topics = Robolectric.buildActivity(ZhuanTiListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) topics.findViewById(R.id.book_city_zhuanti_list);
		// The topics list is filled asynchronously; four laid-out rows are needed before row 1's
		// image can be clicked.
		waitFor(() -> list.getChildCount() == 4);
		list.getChildAt(1).findViewById(R.id.book_city_zhuanti_image).performClick();
		ZhuanTiBookActivity topic = Robolectric.buildActivity(ZhuanTiBookActivity.class,
				shadowOf(topics).getNextStartedActivity()).setup().get();
		final ListView books = (ListView) topic.findViewById(R.id.book_city_zhuantibook_list);
		waitFor(() -> books.getAdapter() != null);
		assertEquals("悬疑夜听", ((TextView) topic.findViewById(R.id.book_city_zhuantibook_title)).getText().toString());
		assertEquals(5, books.getAdapter().getCount());
		// Position 4 is the fifth book; no row view is passed, so the activity must act on the
		// position alone.
		books.performItemClick(null, 4, 4);
		assertEquals("BK1012", ((BookEntity) shadowOf(topic).getNextStartedActivity().getSerializableExtra("book_info")).getBIdNo());
	}
}
