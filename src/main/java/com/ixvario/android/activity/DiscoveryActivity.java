/*
 * Builds a search landing screen inside a fragment: nine keyword text views, a search field and a
 * search button all lead to SearchActivity, and a grid shows guessed books fetched from the
 * server. request first binds each keyword view to a listener holding its current text and shows
 * the progress layout, then fetches the guess list. Its reply fills bookList and the grid adapter.
 * When there is at least one book, it sets xinshu so showlayout swaps the progress view for the
 * content. Tapping a grid cell opens the detail screen for the matching bookList entry.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.adapter.DiscoveryXinShuGridViewAdapter;
import com.ixvario.android.core.ApplicationController;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.fragment.BaseFragment;
import com.ixvario.android.util.Constants;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：搜索首页
 */
public class DiscoveryActivity extends BaseFragment {
	private GridView discovery_xinshu_gridview;
	private DiscoveryXinShuGridViewAdapter discoveryXinShuGridViewAdapter;
	private ImageView search_btn;
	private TextView search_et;
	/**
	 * Tag sent with the guess-list request. onDestroy cancels every pending request that carries it.
	 */
	private String tag = this.getClass().getName();
	/**
	 * Filled by the guess-list reply; grid clicks index it by position.
	 */
	private List<BookEntity> bookList;
	private TextView discovery_text_1;
	private TextView discovery_text_2;
	private TextView discovery_text_3;
	private TextView discovery_text_4;
	private TextView discovery_text_5;
	private TextView discovery_text_6;
	private TextView discovery_text_7;
	private TextView discovery_text_8;
	private TextView discovery_text_9;
	private LinearLayout discovery_layout;
	private RelativeLayout layout_progress;
	/**
	 * Holds the nine keyword views in order so initData can bind them all in one loop.
	 */
	private TextView[] textviews;
	/**
	 * Becomes true once a reply brings at least one book and is never set back to false here, so
	 * later showlayout calls keep the content visible.
	 */
	private boolean xinshu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.discovery, container, false);
		findViewById(view);
		// Listeners are set after findViewById because they need the views it assigns.
		setListener();
		return view;
	}

	private void findViewById(View view) {
		discovery_layout = (LinearLayout) view
				.findViewById(R.id.discovery_layout);
		layout_progress = (RelativeLayout) view
				.findViewById(R.id.discovery_layout_progress);
		search_et = (TextView) view.findViewById(R.id.search_et);
		discovery_text_1 = (TextView) view.findViewById(R.id.discovery_text_1);
		discovery_text_2 = (TextView) view.findViewById(R.id.discovery_text_2);
		discovery_text_3 = (TextView) view.findViewById(R.id.discovery_text_3);
		discovery_text_4 = (TextView) view.findViewById(R.id.discovery_text_4);
		discovery_text_5 = (TextView) view.findViewById(R.id.discovery_text_5);
		discovery_text_6 = (TextView) view.findViewById(R.id.discovery_text_6);
		discovery_text_7 = (TextView) view.findViewById(R.id.discovery_text_7);
		discovery_text_8 = (TextView) view.findViewById(R.id.discovery_text_8);
		discovery_text_9 = (TextView) view.findViewById(R.id.discovery_text_9);
		textviews = new TextView[] { discovery_text_1, discovery_text_2,
				discovery_text_3, discovery_text_4, discovery_text_5,
				discovery_text_6, discovery_text_7, discovery_text_8,
				discovery_text_9 };
		search_btn = (ImageView) view.findViewById(R.id.search_btn);
		discovery_xinshu_gridview = (GridView) view
				.findViewById(R.id.discovery_xinshu_gridview);
		// 设置默认背景
		discovery_xinshu_gridview.setSelector(R.drawable.selector_null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Queues an empty message on the inherited handler, so whatever it triggers runs on a
		// later pass of the message loop, after this callback returns.
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}

	public void setListener() {
		// 搜索框
		// 按键
		search_et.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The analytics event is sent only when the Umeng option in Constants is on; the
				// search screen opens either way.
				if (Constants.getInstance().getUmengOpt())
					MobclickAgent.onEvent(getActivity(), Constants
							.getInstance().getBookSearchID());
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Constants.getInstance().getUmengOpt())
					MobclickAgent.onEvent(getActivity(), Constants
							.getInstance().getBookSearchID());
				// Unlike the search field, the button also calls PlayerManagerUtil.colsePlayer
				// before opening the search screen.
				PlayerManagerUtil.colsePlayer(getActivity());
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

		discovery_xinshu_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The grid only gets an adapter once the reply has set bookList, so
						// position refers to an entry of that same list.
						bundle.putSerializable(StaticString.KEY_BOOK_INFO,bookList.get(position));
						intent.putExtras(bundle);
						
						intent.setClass( getActivity(),BookDetailActivity.class);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
					}
				});
	}

	@Override
	public void request() {
		// initData runs before the fetch, so the keyword views respond and the progress layout
		// shows while the reply is awaited.
		initData();
		RequestService.getGuessBookList(getActivity(), tag,
				new RequestCallBack() {
					@Override
					public void onResponse(ResponseEntity response) {
						try {
							bookList = JsonUtil.jsonMapToList(
									response.getModelData(), "guessList",
									BookEntity.class);
							discoveryXinShuGridViewAdapter = new DiscoveryXinShuGridViewAdapter(
									getActivity(), bookList);
							discovery_xinshu_gridview
									.setAdapter(discoveryXinShuGridViewAdapter);
							// An empty list leaves xinshu unchanged, so showlayout keeps its
							// previous choice; on a first load that is the progress layout.
							if (discoveryXinShuGridViewAdapter.getCount() > 0) {
								xinshu = true;
							}
							showlayout();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void showlayout() {
		// Exactly one of the content and progress layouts is visible after each call.
		if (xinshu) {
			discovery_layout.setVisibility(View.VISIBLE);
			layout_progress.setVisibility(View.GONE);
		} else {
			discovery_layout.setVisibility(View.GONE);
			layout_progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			for (int i = 0; i < textviews.length; i++) {
				// Each listener captures the view's text at this moment, so a keyword changed
				// later would still search for the old text.
				textviews[i]
						.setOnClickListener(new SearchKeyWordListOnClickListener(
								textviews[i].getText().toString()));
			}
			showlayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The guess list is requested only once, so a request still out when the screen stops is
		// kept for its return.
		ApplicationController.getInstance().cancelPendingRequests(tag);
	}

	class SearchKeyWordListOnClickListener implements View.OnClickListener {
		private String keyword = "";

		public SearchKeyWordListOnClickListener(String keyword) {
			this.keyword = keyword;
		}

		public void onClick(View v) {
			PlayerManagerUtil.colsePlayer(getActivity());
			Intent intent = new Intent();			
			Bundle bundle = new Bundle();
			// The keyword goes under the same KEY_BOOK_INFO key that grid clicks use for a book,
			// but here it is a String.
			bundle.putString(StaticString.KEY_BOOK_INFO, keyword);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), SearchActivity.class);
			// This uses the fragment's own startActivity, while the other listeners go through
			// getActivity().
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	}
}
