/*
 * Shows the books found by a search on the tag passed in through the intent, and opens a book's
 * detail screen when a row is tapped. onCreate builds the views, then wires the listeners, then
 * sends the request. initView must run first because both the title and the request read the tag
 * entity it takes from the "book_type_info" extra. The response callback fills bookList and sets
 * the adapter together, and row taps index into that same list.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.adapter.BookCityFenLeiListAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.QueryTagInfoEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.StaticString;

import java.util.List;

/**
 * 演播者连接书列表Activity
 */
public class YanBoZheBookListActivity extends BaseActivity {

	private ListView book_city_yanbozhe_booklist;
	private BookCityFenLeiListAdapter fenlei_adapter;
	private RelativeLayout book_city_yanbozhe_layout;
	private List<BookEntity> bookList;
	private TextView yanbozhe_title_text;
	private ImageButton yanbozhe_back_btn;
	private QueryTagInfoEntity queryTagInfoEntity;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("id", 1234567890L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanbozhe_book_list);
		initView();
		setlisener();
		request();
	}

	private void initView() {
		book_city_yanbozhe_layout = (RelativeLayout) findViewById(R.id.book_city_yanbozhe_layout);
		// The extra is cast without a check, so the activity needs a QueryTagInfoEntity under
		// "book_type_info"; the title below and request() both dereference it.
		queryTagInfoEntity = (QueryTagInfoEntity) getIntent()
				.getSerializableExtra("book_type_info");
		yanbozhe_title_text = (TextView) findViewById(R.id.yanbozhe_title_text);
		book_city_yanbozhe_booklist = (ListView) findViewById(R.id.book_city_yanbozhe_booklist);
		yanbozhe_back_btn = (ImageButton) findViewById(R.id.yanbozhe_back_btn);
		yanbozhe_title_text.setText(queryTagInfoEntity.getQueryTagKeyNameCode());
		// A zero cache color hint and a zero divider height draw the rows with a transparent
		// scroll cache and no separators.
		book_city_yanbozhe_booklist.setCacheColorHint(0);
		book_city_yanbozhe_booklist.setDividerHeight(0);
	}

	private void setlisener() {

		book_city_yanbozhe_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// Taps can only arrive after the callback has set an adapter, which it does right
				// after assigning bookList, so position indexes the same list the adapter shows.
				bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookList.get(position));

				intent.putExtras(bundle);
				intent.setClass(YanBoZheBookListActivity.this, BookDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}

		});
		yanbozhe_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes with the right-slide animation; every key, back included,
		// still goes on to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void request() {
		// The tag's key name code serves as both the screen title and the search term; the string
		// "1" is passed as given.
		RequestService.searchBook(queryTagInfoEntity.getQueryTagKeyNameCode(), "1", this,
				getClass().getName(), new RequestCallBack() {
					@Override
					public void onResponse(ResponseEntity response) {
						try {
							// Any exception while parsing the "bookList" array or building the
							// adapter lands in the catch, which calls nullData just as an empty
							// result would.
							bookList = JsonUtil.jsonMapToList(response.getModelData(),
									"bookList", BookEntity.class);

							fenlei_adapter = new BookCityFenLeiListAdapter(YanBoZheBookListActivity.this, bookList);
							book_city_yanbozhe_booklist.setAdapter(fenlei_adapter);

							// With at least one book, unnullData is called with the list and its
							// layout; otherwise nullData is called.
							if (fenlei_adapter.getCount() > 0) {
								unnullData(book_city_yanbozhe_booklist,
										book_city_yanbozhe_layout);
							} else {
								nullData(book_city_yanbozhe_booklist,
										book_city_yanbozhe_layout);
							}
						} catch (Exception e) {
							e.printStackTrace();
							nullData(book_city_yanbozhe_booklist,
									book_city_yanbozhe_layout);
						}
					}
				});
	}
}
