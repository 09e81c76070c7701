/*
 * Shows books related to the detail screen's book. After the activity is created it searches by
 * that book's announcer name code, fills the list from the "bookList" reply, and toggles between
 * the list and a placeholder. Tapping a row opens a new BookDetailActivity for that book, so
 * detail screens can stack. The click listener reads bookList by the tapped position, which
 * matches the adapter's rows because both come from the same reply.
 */
package com.ixvario.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvario.android.R;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.adapter.BookCityFenLeiListAdapter;
import com.ixvario.android.core.ApplicationController;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.StaticString;

import java.util.List;

@SuppressLint("ValidFragment")
public class BookDetailXiangGuanTuiJianFragment extends Fragment {
	/**
	 * Only the activity is kept; its book is read later, when request runs.
	 */
	public BookDetailXiangGuanTuiJianFragment(BookDetailActivity activity) {
		this.context = activity;
	}

	/**
	 * The class name is used as the request tag, and onDestroy cancels by it.
	 */
	private String tag = getClass().getName();

	private RelativeLayout book_city_xiangguan_layout;
	private ListView listView;
	private BookCityFenLeiListAdapter fenlei_adapter;
	/**
	 * Null until a reply has been parsed; the click listener reads rows from it.
	 */
	List<BookEntity> bookList;
	private BookDetailActivity context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.bookdetail_xiangguantuijian_fragment, container,
				false);
		// Views are bound before setListener runs, because the listener is attached to listView.
		findViewById(view);
		setListener();
		return view;
	}

	private void findViewById(View view) {
		book_city_xiangguan_layout = (RelativeLayout) view
				.findViewById(R.id.book_city_xiangguan_layout);
		listView = (ListView) view
				.findViewById(R.id.bookdetail_tuijian_listView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called after onCreateView, so the views exist when initData runs.
		request();
	}

	public void request() {
		// The search key is the announcer name code of the book the activity is showing; the "1"
		// is passed as given.
		RequestService.searchBook(context.getBookEntity()
				.getBAnnouncerNameCode(), "1", getActivity(), tag,
				new RequestCallBack() {

					@Override
					public void onResponse(ResponseEntity response) {
						initData(response);
					}
				});
	}

	private void initData(ResponseEntity response) {
		try {
			// There is no null check on response. A null response ends in the catch, which shows the
			// placeholder layout.
			bookList = JsonUtil.jsonMapToList(response.getModelData(),
					"bookList", BookEntity.class);
			fenlei_adapter = new BookCityFenLeiListAdapter(getActivity(),
					bookList);
			listView.setAdapter(fenlei_adapter);

			// No related books shows the placeholder layout instead of the list.
			if (fenlei_adapter.getCount() > 0) {
				listView.setVisibility(View.VISIBLE);
				book_city_xiangguan_layout.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				book_city_xiangguan_layout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listView.setVisibility(View.GONE);
			book_city_xiangguan_layout.setVisibility(View.VISIBLE);
		}
	}

	public void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The book goes in as a Serializable under KEY_BOOK_INFO, the key
				// BookDetailActivity is opened with here and from the bought-books list.
				bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookList.get(position));
				intent.putExtras(bundle);
				intent.setClass(getActivity(), BookDetailActivity.class);
				getActivity().startActivity(intent);
				// The left-slide animation is applied to the new detail screen.
				getActivity().overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests queued under this fragment's class-name tag. The related books are
		// requested only once, so a request still out when the screen stops is kept for its return.
		ApplicationController.getInstance().cancelPendingRequests(tag);
	}

}
