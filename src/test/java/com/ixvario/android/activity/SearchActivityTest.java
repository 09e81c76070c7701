/*
 * Tests SearchActivity's three ways in: a saved keyword row, the typed search box and voice input.
 * Keywords are saved through SharedPreferenceUtil and listed by the activity. A search hides the
 * saved list and shows results from the test server, and a result row opens BookDetailActivity.
 * Voice input is fed through SpeechRecognizer.queueHeard, with and without the recognizer dialog,
 * and JsonParser.parseIatResult is also checked directly.
 */
package com.ixvario.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.ixvario.android.AppTestSupport;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.util.JsonParser;
import com.ixvario.android.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestSupport {

	/** The book name a result row shows. */
	static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.book_city_fenlei_text)).getText().toString();
	}

	private SearchActivity open() {
		// The intent carries no keyword, so the screen opens on the saved keywords instead of
		// searching.
		return Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
	}

	@Test
	public void savedKeywordsAreTheLastFiveAndATapSearchesOne() throws Exception {
		// Eight saves with one repeat. A word already saved keeps its first place and is not added
		// again, and only the last five distinct words remain, oldest first. The first two words
		// drop out and the repeated word stays in its first place, third of the five.
		for (String word : new String[] { "三国", "水浒", "童话", "长安", "相声", "养生", "相声", "林晓声" }) {
			SharedPreferenceUtil.saveSearchKeyWord(word);
		}
		assertEquals(Arrays.asList("童话", "长安", "相声", "养生", "林晓声"), SharedPreferenceUtil.getSearchList());
		SearchActivity search = open();
		ListView saved = (ListView) search.findViewById(R.id.search_searchKeyWord_booklist);
		assertEquals(5, saved.getAdapter().getCount());
		View row = saved.getAdapter().getView(4, null, saved);
		assertEquals("林晓声", ((TextView) row.findViewById(R.id.searchkeyword_text)).getText().toString());
		// Tapping the fifth row searches its keyword, fills the box with it and hides the saved
		// list.
		saved.performItemClick(row, 4, 4);
		final ListView results = (ListView) search.findViewById(R.id.search_booklist);
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals("林晓声", ((EditText) search.findViewById(R.id.search_et)).getText().toString());
		// The test server answers this keyword with six books.
		assertEquals(6, results.getAdapter().getCount());
		assertEquals(View.GONE, saved.getVisibility());
	}

	@Test
	public void typedSearchSavesTheKeywordListsResultsOpensOneOrShowsNoData() throws Exception {
		final SearchActivity search = open();
		// Before any search the no-data layout is shown.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_datanull).getVisibility());
		EditText box = (EditText) search.findViewById(R.id.search_et);
		View go = search.findViewById(R.id.search_btn);
		// With an empty box, the click only shows the prompt toast and starts no search.
		go.performClick();
		assertEquals("请输入您想要搜索的书籍名称或作者姓名", ShadowToast.getTextOfLatestToast());

		box.setText("三国演义");
		go.performClick();
		final ListView results = (ListView) search.findViewById(R.id.search_booklist);
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		// A typed search saves its keyword, so this is the only saved word.
		assertEquals(Arrays.asList("三国演义"), SharedPreferenceUtil.getSearchList());
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("三国演义", title(results, 0));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("BK2001", ((BookEntity) detail.getSerializableExtra("book_info")).getBIdNo());

		// A keyword with no match brings back the no-data layout and hides both the results and
		// the progress view.
		box.setText("不存在");
		go.performClick();
		waitFor(() -> search.findViewById(R.id.search_layout_datanull).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_layout_progress).getVisibility());
	}

	@Test
	public void voiceFillsTheSearchBoxWithAndWithoutTheDialog() throws Exception {
		final SearchActivity search = open();
		final EditText box = (EditText) search.findViewById(R.id.search_et);
		View voice = search.findViewById(R.id.search_btn_yuyin);
		// queueHeard sets what the next recognition returns. The first click shows a
		// RecognizerDialog, which closes once the text lands in the box.
		SpeechRecognizer.queueHeard("三国");
		voice.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RecognizerDialog);
		waitFor(() -> box.getText().toString().equals("三国"));
		assertFalse(dialog.isShowing());

		// Turning off the preference under preference_key_iat_show, in preferences named after the
		// package, makes the next click recognize without the dialog; commit writes it before the
		// click.
		search.getSharedPreferences(search.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean(search.getString(R.string.preference_key_iat_show), false).commit();
		SpeechRecognizer.queueHeard("林晓声");
		voice.performClick();
		waitFor(() -> box.getText().toString().equals("林晓声"));
		// Without the dialog, the state button android.R.id.button1 reads the start label and is
		// enabled again once recognition ends.
		Button state = (Button) search.findViewById(android.R.id.button1);
		assertEquals("开始", state.getText().toString());
		assertTrue(state.isEnabled());
		// A third click with no more words queued yields the no-speech toast and leaves the box
		// empty.
		voice.performClick();
		waitFor(() -> "没有听到说话".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", box.getText().toString());

		// parseIatResult joins the w of each cw in order, so the two pieces become one word; text
		// that is not JSON gives an empty string.
		assertEquals("三国演义", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"三国\"}]},{\"cw\":[{\"w\":\"演义\"}]}]}"));
		assertEquals("", JsonParser.parseIatResult("not json"));
	}
}
