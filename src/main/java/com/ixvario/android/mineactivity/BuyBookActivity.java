/*
 * Lists the books the logged-in user has bought, one page at a time, and opens the detail screen
 * for a tapped book. Each onResume clears the list and requests page 1. The first non-empty reply
 * creates the adapter, later replies append to bookList, and every reply that gets past the empty
 * check replaces pagerEntity with its "pageFilter" object. The scroll listener requests the next
 * page once scrolling stops with the last row on screen and the total pages exceed the current
 * page. With no saved user, no request is sent: the empty layout shows along with a toast.
 */
package com.ixvario.android.mineactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.activity.BaseActivity;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.adapter.BookCityFenLeiListAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.IRequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.PagerEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.StaticString;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购书籍
 */
public class BuyBookActivity extends BaseActivity {
	private ListView listview;
	
	/**
	 * Later pages are added with addAll to the same list object the adapter was given, so they
	 * appear after notifyDataSetChanged.
	 */
	public  List<BookEntity> bookList = new ArrayList<BookEntity>();

	private RelativeLayout buybook_layout,buybook_layout_nulldata;

	private BookCityFenLeiListAdapter fenlei_adapter;

	private ImageButton buybook_btn_back;
	/**
	 * Null until onResume; holds the current page and total pages as strings, parsed with
	 * Integer.valueOf on each check.
	 */
	private PagerEntity pagerEntity =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_buybook_list);
		initview();
		listener();
	}

	private void initview() {
		buybook_btn_back = (ImageButton) findViewById(R.id.mine_buybook_btn_back);
		listview = (ListView) findViewById(R.id.mine_buybook_book_list);
		buybook_layout = (RelativeLayout) findViewById(R.id.mine_zhuantibook_layout);
		buybook_layout_nulldata = (RelativeLayout) findViewById(R.id.mine_buybook_book_layout_nulldata);
		
		// Zero is a transparent cache colour hint, and a zero divider height leaves no gap between
		// rows.
		listview.setCacheColorHint(0);
		listview.setDividerHeight(0);
		
	}

	/**
	 * <p>
	 * 事件监听.
	 * </p>
	 */
	private void listener() {

		buybook_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuyBookActivity.this.finish();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookList.get(arg2));
				intent.putExtras(bundle);
				intent.setClass(BuyBookActivity.this, BookDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The index just past the last visible row; it equals the adapter count only when the
			// final row is on screen.
			private int lastItem = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& view.getAdapter() != null
						&& lastItem == view.getAdapter().getCount()) {
					// For example, with total "3" and current "1", the current page becomes "2", a
					// toast shows it, and page 2 is requested.
					if((Integer.valueOf(pagerEntity.getTotalPages()) 
							> Integer.valueOf(pagerEntity.getCur()))){
					pagerEntity.setCur(String.valueOf(Integer.valueOf(pagerEntity.getCur())+1));
					Toast.makeText(BuyBookActivity.this, "第"+pagerEntity.getCur()+"页", Toast.LENGTH_SHORT).show();
					initData(pagerEntity.getCur());
					}else{
						Toast.makeText(BuyBookActivity.this, "当前是最后一页", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	
				// For example, first visible 10 and 5 visible gives 15, which with 15 rows loaded
				// meets the condition.
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	/**
	 * <p>
	 * 请求服务器,获取已经购买的书籍列表.
	 * </p>
	 */

	private void initData(String cur) {
		// Login is judged only by whether a saved user is present.
		if (SharedPreferenceUtil.getUser() != null ) {
			RequestService.getUserHasBuyBookList(cur, this, getClass()
					.getName(), new IRequestCallBack() {

				@Override
				public void onPrepare(Context context) {
				}

				@Override
				public void onResponse(ResponseEntity response) {
					try {
						// A non-empty list means page 1 has already been bound, so this reply's
						// rows are appended.
						if (bookList.size() != 0) {
							bookList.addAll(JsonUtil.jsonMapToList(response.getModelData(),
									"bookList", BookEntity.class));
						}else {
							bookList = JsonUtil.jsonMapToList(response.getModelData(),
								"bookList", BookEntity.class);

							// An empty first page shows the empty layout and returns before
							// pageFilter is read.
							if (bookList.size() == 0) {
								buybook_layout_nulldata.setVisibility(View.VISIBLE);
								buybook_layout.setVisibility(View.GONE);
								return;
							} else {
								fenlei_adapter = new BookCityFenLeiListAdapter(
										BuyBookActivity.this,
										bookList);
								listview.setAdapter(fenlei_adapter);

								if (fenlei_adapter.getCount() > 0) {
									unnullData(listview, buybook_layout);
								} else {
									nullData(listview, buybook_layout);
								}
							}
						}
						// The server's pageFilter replaces the local one, so the current and total
						// pages follow each reply.
						pagerEntity = JsonUtil.jsonMapToObject(response.getModelData(), "pageFilter", PagerEntity.class);
						fenlei_adapter.notifyDataSetChanged();
					} catch (Exception e) {
						// A reply that cannot be parsed is only logged; the views stay as they
						// were.
						e.printStackTrace();
					}
				}

				@Override
				public void onMessage() {
				}
			});
		} else {
			buybook_layout_nulldata.setVisibility(View.VISIBLE);
			buybook_layout.setVisibility(View.GONE);
			Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reloading from page 1, so start a fresh list instead of appending; the rows shown are
		// the old list's, so they go until the reload binds the new one
		bookList = new ArrayList<BookEntity>();
		// The old adapter would still show the cleared list's rows, so it is removed until the
		// reload binds the new one.
		listview.setAdapter(null);
		pagerEntity = new PagerEntity();
		pagerEntity.setCur("1");
		initData(pagerEntity.getCur());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The back key closes the screen with the right-slide animation, the reverse of the
			// left slide used when opening a detail screen; super still runs afterwards.
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
