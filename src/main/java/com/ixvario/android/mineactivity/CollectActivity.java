/*
 * Shows the signed-in user's collected books as a paged list, loading page 1 on create and
 * appending later pages when the user scrolls to the bottom while the server's page data reports
 * more pages. request fetches a page through RequestService and either builds the adapter on the
 * first load or appends to the shared list. pagerEntity holds the current and total page as
 * strings and is replaced from each response's "pageFilter". The adapter is given handler, and a
 * DEL message carrying a row position starts a server delete, after which the row is removed.
 * Opening a book sets resume, so the next onResume reloads page 1 into a fresh list and adapter.
 */
package com.ixvario.android.mineactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixvario.android.adapter.MineCollectBooklistAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.PagerEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.StaticString;

import java.util.List;

public class CollectActivity extends BaseActivity {
	/**
	 * Starts with cur "1" in onCreate and is then replaced by each response's "pageFilter"; the
	 * scroll listener compares its totalPages and cur as integers.
	 */
	private PagerEntity pagerEntity = null;
	private RelativeLayout mine_collect_progress_layout, collect_book_layout;
	private ImageButton mine_collect_btn_back;
	private ListView mine_collect_book_list;
	private MineCollectBooklistAdapter collect_adapter;
	/**
	 * Message code that the adapter posts to handler to ask for the row at a given position to be
	 * deleted.
	 */
	public static final int DEL = 0;
	/**
	 * Stays false until a book is opened, so the onResume that follows onCreate does not repeat
	 * the page-1 request that onCreate already made.
	 */
	private Boolean resume = false;
	/**
	 * Shared by the adapter, item clicks and deletes; null means no page has loaded yet, which
	 * request uses to choose between building the adapter and appending.
	 */
	List<BookEntity> list = null;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEL:
				// The row position arrives as a decimal string under "del"; parseInt throws
				// NumberFormatException if it is not a number.
				int del = Integer.parseInt(msg.getData().getString("del"));
				deleteCollectedBook(del);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		if(resume){
            // Reloads page 1 and replaces list instead of appending, so changes made while the
            // detail screen was open show up; pagerEntity is then reset from that response.
            RequestService.getUserCollectBookList("1", this, this.getClass().getName(), new RequestCallBack() {
                @Override
                public void onResponse(ResponseEntity response) {
                    super.onResponse(response);
                    try {
                        list = JsonUtil.jsonMapToList(
                                response.getModelData(), "bookList",
                                BookEntity.class);
                        // An empty first page switches to the empty-state layout and leaves the
                        // old adapter in place.
                        if(list.size()==0){
                            nullData();
                            Toast.makeText(CollectActivity.this, "您还没有收藏过书籍", Toast.LENGTH_SHORT).show();
                        }else{
                            collect_adapter = new MineCollectBooklistAdapter(CollectActivity.this, list, handler);
                            mine_collect_book_list.setAdapter(collect_adapter);
                            pagerEntity = JsonUtil.jsonMapToObject(
                                    response.getModelData(), "pageFilter",
                                    PagerEntity.class);
                            collect_adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_collect_booklist);
		initView();
		listener();
		// cur is set before the first request so the scroll listener has a page to compare against
		// even before a response arrives.
		pagerEntity = new PagerEntity();
		pagerEntity.setCur("1");
		request(pagerEntity.getCur());
	}

	/**
	 * Empty state: shows the "no books" layout and hides both the list and the progress layout.
	 */
	private void nullData() {
		mine_collect_book_list.setVisibility(View.GONE);
		collect_book_layout.setVisibility(View.VISIBLE);
		mine_collect_progress_layout.setVisibility(View.GONE);
	}

	private void unnullData() {
		mine_collect_book_list.setVisibility(View.VISIBLE);
		collect_book_layout.setVisibility(View.GONE);
		mine_collect_progress_layout.setVisibility(View.GONE);
	}

	private void initView() {
		mine_collect_progress_layout = (RelativeLayout) findViewById(R.id.mine_collect_progress_layout);
		collect_book_layout = (RelativeLayout) findViewById(R.id.mine_collect_book_layout);
		mine_collect_btn_back = (ImageButton) findViewById(R.id.mine_collect_btn_back);
		mine_collect_book_list = (ListView) findViewById(R.id.mine_collect_book_list);
		mine_collect_book_list.setCacheColorHint(0);
		mine_collect_book_list.setDividerHeight(0);
	}

	private void listener() {
		mine_collect_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectActivity.this.finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		mine_collect_book_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes list directly, which matches the rows because the adapter was
				// built on this same list object.
				bundle.putSerializable(StaticString.KEY_BOOK_INFO, list.get(position));
				intent.putExtras(bundle);
				intent.setClass(CollectActivity.this, BookDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				// Flags that the next onResume must reload, since the detail screen may change the
				// collection.
				resume = true;
			}
		});

		mine_collect_book_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Index just past the last visible row, kept current by onScroll.
			private int lastItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the final row visible: with 10 rows, first
				// visible 6 and 4 visible, lastItem is 10, which equals the count of 10.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getAdapter() != null && lastItem == view.getAdapter().getCount()) {
					// For example, totalPages "3" and cur "2" move cur to "3" and request page 3;
					// once cur is "3", only the last-page toast is shown.
					if (Integer.valueOf(pagerEntity.getTotalPages()) > Integer
							.valueOf(pagerEntity.getCur())) {

						// cur is advanced before the response arrives; the response then replaces
						// pagerEntity with the server's own page data.
						pagerEntity.setCur(String.valueOf(Integer
								.valueOf(pagerEntity.getCur()) + 1));
						Toast.makeText(CollectActivity.this,
								"第" + pagerEntity.getCur() + "页", Toast.LENGTH_SHORT).show();
						request(pagerEntity.getCur());
					} else {
						Toast.makeText(CollectActivity.this, "当前是最后一页", Toast.LENGTH_SHORT).show();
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

    public void request(String currentPage){
        // A request is sent only when a user is stored; otherwise the empty state and a
        // not-logged-in toast are shown.
        if (SharedPreferenceUtil.getUser() != null) {
            RequestService.getUserCollectBookList(currentPage, this, this.getClass().getName(), new RequestCallBack() {
                @Override
                public void onResponse(ResponseEntity response) {
                    try {
                        // Later pages are appended to the same list the adapter holds, so
                        // notifyDataSetChanged below is enough to show them.
                        if(list!=null){
                            list.addAll(JsonUtil.jsonMapToList(
                                    response.getModelData(), "bookList",
                                    BookEntity.class));
                        } else{
                            list= JsonUtil.jsonMapToList(
                                    response.getModelData(), "bookList",
                                    BookEntity.class);
                            if (list.size() == 0) {
                                nullData();
                                Toast.makeText(CollectActivity.this,
                                        "您还没有收藏过书籍", Toast.LENGTH_SHORT).show();
                                // Returning here skips pagerEntity and notifyDataSetChanged, so
                                // collect_adapter is still null after an empty first page.
                                return;
                            }
                            collect_adapter = new MineCollectBooklistAdapter(CollectActivity.this,
                                    list, handler);
                            mine_collect_book_list.setAdapter(collect_adapter);
                            if (collect_adapter.getCount() > 0) {
                                unnullData();
                            } else {
                                mine_collect_progress_layout.setVisibility(View.VISIBLE);
                                mine_collect_book_list.setVisibility(View.GONE);
                            }
                        }
                        // Supplies the totalPages and cur that the next bottom-of-list scroll
                        // compares.
                        pagerEntity = JsonUtil.jsonMapToObject(
                                response.getModelData(), "pageFilter",
                                PagerEntity.class);
                        collect_adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            nullData();
            Toast.makeText(CollectActivity.this, "您还没有登录", Toast.LENGTH_SHORT).show();
        }
    }
	private void deleteCollectedBook(final int position) {
		// The book is captured before the request so that the removal in the callback targets this
		// entity rather than a position.
		final BookEntity bookEntity = list.get(position);
		RequestService.deleteBookCollect(bookEntity.getBIdNo(), this, this.getClass().getName(), new RequestCallBack() {
            @Override
            public void onResponse(ResponseEntity response) {
                // Only code 0 means the server removed it; any other answer leaves the row.
                if (response == null || response.getCode() != 0) {
                    Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Removal takes the book sent, since an earlier delete may have shifted the rows.
                list.remove(bookEntity);
                collect_adapter.notifyDataSetChanged();
                Toast.makeText(CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMessage() {
                // This callback path shows a network-check failure toast and leaves list and
                // adapter unchanged.
                Toast.makeText(CollectActivity.this, "删除失败,请检查网络状态", Toast.LENGTH_SHORT).show();
            }
        });
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-right animation and the key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
