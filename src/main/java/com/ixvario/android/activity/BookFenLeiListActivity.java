/*
 * Shows one category's books in pages: onCreate reads the category passed in the intent and asks
 * for page 1, and each reply either builds the list and its adapter or appends to them. A scroll
 * listener waits for the list to stop with its last row visible. If the server's page info says
 * more pages exist, it moves the current page on and requests it. The loading flag, the
 * pagerEntity page counters and bookList are shared between the scroll listener and the request
 * callbacks, which reset loading and replace or roll back the page counters. Tapping a row opens
 * that book's detail screen.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.adapter.BookCityFenLeiListAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookTypeEntity;
import com.ixvario.android.entity.ClassEntity;
import com.ixvario.android.entity.PagerEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.StaticString;

import java.io.Serializable;
import java.util.List;

public class BookFenLeiListActivity extends BaseActivity {
	// 有声分类列表
	private ListView fenlei_booklist;
	private BookCityFenLeiListAdapter fenlei_adapter;
	// 返回按钮
	private ImageButton fenlei_back_btn;
	private TextView fenlei_title_text;
	/**
	 * Null until the first reply arrives; onResponse uses that null to tell the first page from
	 * later ones.
	 */
	private List<BookEntity> bookList;
	/**
	 * Page counters held as strings: onCreate sets cur to "1", then each reply replaces the whole
	 * object with the server's pageFilter, which supplies totalPages for the scroll check.
	 */
	private PagerEntity pagerEntity;
	/**
	 * Filled by initView according to the type of the intent extra; request sends the id of
	 * whichever of these two is set.
	 */
	private BookTypeEntity bookTypeEntity;
	private ClassEntity classEntity;
	private RelativeLayout book_city_fenlei_layout;
	// True while a next page is requested and its reply has not come back.
	private boolean loading = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("id", 1234567890);// Save the id for later...
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_city_fenlei_list);
		// initView must run before the first request, because request reads the category entity it
		// fills in.
		initView();
		setlisener();
		// The pager must exist before any scroll event reads it; only cur is set here, and
		// totalPages comes with the first reply.
		pagerEntity = new PagerEntity();
		pagerEntity.setCur("1");
		request(pagerEntity.getCur());
	}

	private void initView() {
		book_city_fenlei_layout = (RelativeLayout) findViewById(R.id.book_city_fenlei_layout);
		fenlei_title_text = (TextView) findViewById(R.id.book_city_fenlei_title_text);
		fenlei_booklist = (ListView) findViewById(R.id.book_city_fenlei_booklist);
		fenlei_back_btn = (ImageButton) findViewById(R.id.book_city_fenlei_back_btn);
		Serializable fenlei_info = getIntent().getSerializableExtra(
				"book_class_info");
		// The extra may be either entity type; if it is neither, both fields stay null and the
		// title keeps its layout text.
		if (fenlei_info instanceof BookTypeEntity) {
			bookTypeEntity = (BookTypeEntity) fenlei_info;
			fenlei_title_text.setText(bookTypeEntity.getTypeNameCode());
		}
		if (fenlei_info instanceof ClassEntity) {
			classEntity = (ClassEntity) fenlei_info;
			fenlei_title_text.setText(classEntity.getClassNameCode());
		}

		// A zero cache hint and zero divider height draw the rows with no cached background colour
		// and no gaps between them.
		fenlei_booklist.setCacheColorHint(0);
		fenlei_booklist.setDividerHeight(0);
	}

	private void setlisener() {
		// listview中条目监听
		fenlei_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes bookList directly, the list the adapter was built from.
				bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookList.get(position));
				intent.putExtras(bundle);

				intent.setClass(BookFenLeiListActivity.this,
						BookDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

		fenlei_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});

		fenlei_booklist.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Number of rows up to and including the last visible one, refreshed by every onScroll
			// call.
			private int lastItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops, no page is in flight and the last row is
				// showing: with 20 rows, firstVisibleItem 14 and 6 visible rows, lastItem is 20,
				// equal to the adapter count.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
						&& view.getAdapter() != null && lastItem == view.getAdapter().getCount()) {
					// Pages are compared as numbers: totalPages "3" with cur "2" requests page 3,
					// while cur "3" shows the last-page toast instead.
					if (Integer.valueOf(pagerEntity.getTotalPages()) > Integer
							.valueOf(pagerEntity.getCur())) {
						String cur = String.valueOf(Integer.valueOf(pagerEntity
								.getCur()) + 1);
						pagerEntity.setCur(cur);
						Toast.makeText(BookFenLeiListActivity.this,
								"第" + pagerEntity.getCur() + "页", Toast.LENGTH_SHORT)
								.show();
						// Set before sending, so another stop at the end cannot request the same
						// page while this one is out.
						loading = true;
						request(pagerEntity.getCur());
					} else {
						Toast.makeText(BookFenLeiListActivity.this, "当前是最后一页",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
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

	// 返回键执行的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void request(String currentPage) {
		// Only the id of the category that came in the intent is filled; the other goes to the
		// request as null.
		String bclassId = null, btypeId = null;
		if (bookTypeEntity != null)
			btypeId = bookTypeEntity.getTypeIdNo();
		if (classEntity != null)
			bclassId = classEntity.getClassIdNo();

		// The request carries the fixed "bMonthClick" string, the page number, this activity, and
		// its class name as the tag.
		RequestService.getBookListByTypeId(bclassId, btypeId, "bMonthClick",
				currentPage, this, getClass().getName(),
				new RequestCallBack() {
					@Override
					public void onResponse(ResponseEntity response) {
						// Cleared before parsing, so a reply that fails to parse still lets the
						// next page be requested.
						loading = false;
						try {
							// The first reply builds the adapter, and its row count picks between
							// the data layout and the empty one.
							if (bookList == null) {
								bookList = JsonUtil.jsonMapToList(
										response.getModelData(), "bookList",
										BookEntity.class);
								fenlei_adapter = new BookCityFenLeiListAdapter(
										BookFenLeiListActivity.this, bookList);
								fenlei_booklist.setAdapter(fenlei_adapter);
								if (fenlei_adapter.getCount() > 0) {
									unnullData(fenlei_booklist,
											book_city_fenlei_layout);
								} else {
									nullData(fenlei_booklist,
											book_city_fenlei_layout);
								}
							} else {
								// Later pages are appended to bookList, and the
								// notifyDataSetChanged call below makes the list redraw with them.
								bookList.addAll(JsonUtil.jsonMapToList(
										response.getModelData(), "bookList",
										BookEntity.class));
							}
							// Replacing the pager takes cur and totalPages from the server, so the
							// next scroll check uses its numbers.
							pagerEntity = JsonUtil.jsonMapToObject(
									response.getModelData(), "pageFilter",
									PagerEntity.class);
							fenlei_adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							// A first page that cannot be read shows the empty layout.
							if (bookList == null)
								nullData(fenlei_booklist, book_city_fenlei_layout);
						}
					}

					@Override
					public void onMessage() {
						// The page that failed is asked for again at the next stop at the end.
						loading = false;
						// Rolls cur back by one, for example from "3" to "2", so the next
						// end-of-list stop moves it to "3" again.
						pagerEntity.setCur(String.valueOf(Integer.valueOf(pagerEntity.getCur()) - 1));
					}
				});
	}
}
