/*
 * Drives the book-city tab of the launcher activity through the test server. launch waits for the
 * recommendation page, text reads a slot's title, and opens taps a view and returns the id of the
 * book it starts. requests reaches into the application's Volley queue so a test can hold replies
 * back until views have been tapped. Offline cases call setNetwork(false) after a load, then check
 * that pages still show what was stored, or that taps start nothing and show the network warning.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.core.ApplicationController;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookTypeEntity;
import com.ixvario.android.entity.QueryTagInfoEntity;
import com.ixvario.android.viewflow.CircleFlowIndicator;
import com.ixvario.android.viewflow.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The book-city tab: recommendation, category and announcer pages, online and offline. */
public class BookCityActivityTest extends AppTestSupport {

	/** The launcher activity with the recommendation page filled. */
	static MainActivity launch() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait is on the fifth title of the 综艺娱乐 row, the last slot the tests read, so callers
		// find the page filled up to there.
		waitFor(() -> text(main, R.id.bookcity_zongyiyule_tv_5).length() > 0);
		return main;
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The book that the tapped view opens. */
	static String opens(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// The started intent carries the book under "book_info" and its id is returned.
		// getNextStartedActivity removes that intent, so the next call sees only a later start.
		return ((BookEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("book_info")).getBIdNo();
	}

	@Test
	public void recommendationPageFlowsItsGalleryAndAllPagesShowTheirCachedCopyOffline() throws Exception {
		MainActivity main = launch();
		// Seven slots from five rows are joined with spaces so that one assertion checks them all;
		// 风起长安 sits in two rows.
		assertEquals("风起长安 小狐狸找朋友 风起长安 三国演义 四季养生经 安徒生童话 老歌新听", text(main, R.id.bookcity_xinshu_tv_1) + " "
				+ text(main, R.id.bookcity_xinshu_tv_5) + " " + text(main, R.id.bookcity_changxiaoxiaoshuo_tv_1) + " "
				+ text(main, R.id.bookcity_pingshuquyi_tv_1) + " " + text(main, R.id.bookcity_jingguanyangsheng_tv_1) + " "
				+ text(main, R.id.bookcity_ertongwenxue_tv_1) + " " + text(main, R.id.bookcity_zongyiyule_tv_5));
		CircleFlowIndicator indicator = (CircleFlowIndicator) main.findViewById(R.id.viewflowindic);
		// The indicator's private count field, read by reflection, gives four gallery pages.
		assertEquals(4, read(indicator, "count"));
		assertEquals("BK1008 0", galleryPage(main, indicator));
		// Three seconds of main-looper time let the gallery move on by itself, so the selected
		// page then opens BK2001 and the indicator marks circle 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("BK2001 1", galleryPage(main, indicator));

		setNetwork(false);
		// This activity is built with no network, so its titles and its list counts of 5 and 6 can
		// only come from what the first launch stored.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("老歌新听", text(again, R.id.bookcity_zongyiyule_tv_5));
		assertEquals(5, ((ListView) again.findViewById(R.id.bookcity_listview)).getAdapter().getCount());
		assertEquals(6, ((ListView) again.findViewById(R.id.bookcity_yanbozhe_listview)).getAdapter().getCount());
	}

	/** The book of the gallery page shown, and the circle the indicator marks. */
	private static String galleryPage(MainActivity main, CircleFlowIndicator indicator) throws Exception {
		((ViewFlow) main.findViewById(R.id.viewflow)).getSelectedView().performClick();
		// The indicator's position is reduced modulo the four pages to give the index of the
		// marked circle.
		return ((BookEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("book_info")).getBIdNo()
				+ " " + read(indicator, "position") % 4;
	}

	@Test
	public void aCoverOpensItsBookButNeitherACoverNorTheGalleryOpensOffline() throws Exception {
		MainActivity main = launch();
		assertEquals("BK1001", opens(main, R.id.bookcity_changxiaoxiaoshuo_iv_3));
		assertEquals("BK4004", opens(main, R.id.bookcity_xinshu_iv_5));
		assertEquals("BK5004", opens(main, R.id.bookcity_zongyiyule_iv_5));
		setNetwork(false);
		// Both the cover and the gallery page are tapped offline. Neither starts an activity, and
		// the latest toast is the network warning.
		main.findViewById(R.id.bookcity_changxiaoxiaoshuo_iv_3).performClick();
		((ViewFlow) main.findViewById(R.id.viewflow)).getSelectedView().performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("网络不给力,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTopicOrCoverTappedBeforeThePageArrivesOpensNothing() throws Exception {
		// With the queue stopped, the requests the new activity sends stay queued, so the topic
		// and cover are tapped before any data is bound to them.
		requests().stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bookcity_zhuanti_iv_left).performClick();
		main.findViewById(R.id.bookcity_xinshu_iv_1).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		// Restarting the queue lets the held requests go out.
		requests().start();
	}

	/** The app's Volley queue: stopped, it holds the requests sent until it starts again. */
	static RequestQueue requests() throws Exception {
		// mRequestQueue is private, so it is read by reflection from the ApplicationController
		// singleton.
		Field f = ApplicationController.class.getDeclaredField("mRequestQueue");
		f.setAccessible(true);
		return (RequestQueue) f.get(ApplicationController.getInstance());
	}

	@Test
	public void categoryPageOpensATypesBooksOnOnePage() throws Exception {
		final MainActivity main = launch();
		main.findViewById(R.id.bookcity_viewpager_fenlei).performClick();
		// The first group's child row exists only once the category list has been bound, so its
		// lookup stops returning null.
		waitFor(() -> main.findViewById(R.id.bookcity_fenlei_child_linear) != null);
		assertEquals("畅销小说", text(main, R.id.bookcity_fenlei_group_tv));
		main.findViewById(R.id.bookcity_fenlei_child_linear).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// TYP0101 is the type behind the first child row. The list screen below is built from this
		// same intent.
		assertEquals("TYP0101", ((BookTypeEntity) intent.getSerializableExtra("book_class_info")).getTypeIdNo());
		BookFenLeiListActivity type = Robolectric.buildActivity(BookFenLeiListActivity.class, intent).setup().get();
		final ListView books = (ListView) type.findViewById(R.id.book_city_fenlei_booklist);
		waitFor(() -> books.getAdapter() != null);
		assertEquals("都市言情", ((TextView) type.findViewById(R.id.book_city_fenlei_title_text)).getText().toString());
		assertEquals(4, books.getAdapter().getCount());
		// A fling of 20000 carries the four rows to their end. After three seconds the list shows
		// the last-page toast, because the four rows fit on a single page.
		books.fling(20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("当前是最后一页", ShadowToast.getTextOfLatestToast());
		// performItemClick with a null view passes position and id 3, the fourth row, which opens
		// BK1007.
		books.performItemClick(null, 3, 3);
		assertEquals("BK1007", ((BookEntity) shadowOf(type).getNextStartedActivity().getSerializableExtra("book_info")).getBIdNo());
	}

	@Test
	public void announcerPageOpensAnAnnouncersBooksButNotOffline() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.bookcity_viewpager_yanbo).performClick();
		ListView announcers = (ListView) main.findViewById(R.id.bookcity_yanbozhe_listview);
		// The first announcer row starts an intent carrying a QueryTagInfoEntity under
		// "book_type_info"; the book list screen is then built from it.
		announcers.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("林晓声", ((QueryTagInfoEntity) intent.getSerializableExtra("book_type_info")).getQueryTagKeyNameCode());
		YanBoZheBookListActivity announcer = Robolectric.buildActivity(YanBoZheBookListActivity.class, intent).setup().get();
		final ListView books = (ListView) announcer.findViewById(R.id.book_city_yanbozhe_booklist);
		waitFor(() -> books.getAdapter() != null);
		assertEquals(6, books.getAdapter().getCount());
		books.performItemClick(null, 1, 1);
		assertEquals("BK1001", ((BookEntity) shadowOf(announcer).getNextStartedActivity().getSerializableExtra("book_info")).getBIdNo());

		setNetwork(false);
		// Offline, the second announcer row starts nothing and only the network toast appears.
		announcers.performItemClick(null, 1, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("网络不给力,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	private static int read(Object target, String name) throws Exception {
		// getDeclaredField looks only at the target's own class, not its superclasses, so the
		// field must be declared there.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(target);
	}
}
