/*
 * Shows one book's audio entries as a list inside the book detail screen, and passes row taps and
 * the two bulk buttons on to the activity's Handler. Once the activity is created it requests the
 * list by the book's BIdNo. initData parses the "audioList" reply, builds an adapter and hands the
 * parsed list to the activity. The static bookDetailLieBiaoAdapter is shared between instances:
 * handlerFragment moves its playing row, onResume and a reply that arrives while this fragment is
 * resumed make this fragment's adapter the shared one, and onDestroy clears it only if it is still
 * this fragment's. Views are bound in onCreateView, before request and initData use them.
 */
package com.ixvario.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvario.android.R;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.adapter.BookDetailLieBiaoAdapter;
import com.ixvario.android.core.ApplicationController;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.ShareData;

import java.util.List;

/**
 * The activity, its Handler and the book come in through the constructor rather than through
 * arguments, which is what the lint suppression covers.
 */
@SuppressLint("ValidFragment")
public class BookDetailLieBiaoFragment extends Fragment {
	/**
	 * The activity's Handler: row taps and both bulk buttons post to it, and it is passed on to
	 * every adapter this fragment builds.
	 */
	private Handler handler;
	private BookEntity bookEntity;

	public BookDetailLieBiaoFragment(BookDetailActivity context,
			Handler handler, BookEntity bookEntity) {
		this.handler = handler;
		this.context = context;
		this.bookEntity = bookEntity;
	}

	/**
	 * This is the class name, so every instance of this fragment shares the same request tag, and
	 * onDestroy cancels by it.
	 */
	private String tag = getClass().getName();

	private RelativeLayout book_city_liebiao_layout;
	private ListView listView;
	/**
	 * Static so that handlerFragment, which has no instance, can reach the list of whichever
	 * detail is current.
	 */
	public static BookDetailLieBiaoAdapter bookDetailLieBiaoAdapter;
	private List<AudioEntity> audioList;
	private BookDetailActivity context;
	private ImageView btn_alldown, btn_allpause;

	/**
	 * what == 1 selects the row at msg.arg1 in the shown detail's adapter and redraws.
	 * Messages are ignored while no shown detail has its list.
	 */
	public static Handler handlerFragment = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (bookDetailLieBiaoAdapter != null) {
					bookDetailLieBiaoAdapter.setPlayingPosition(msg.arg1);
					bookDetailLieBiaoAdapter.notifyDataSetChanged();
				}
			}
		};
	};

	/**
	 * Other code posts what 1 here, with arg1 set to the row index to mark as playing.
	 */
	public static Handler getHandler() {
		return handlerFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookdetail_liebiao_fragment,
				container, false);
		findViewById(view);
		// Set once the view exists; nothing in this class sets it back.
		ShareData.isbookDetailLieBiaoAdapter = true;
		return view;
	}

	private void findViewById(View view) {
		book_city_liebiao_layout = (RelativeLayout) view
				.findViewById(R.id.book_city_liebiao_layout);
		listView = (ListView) view.findViewById(R.id.bookdetail_liebiao_listView);
		btn_alldown = (ImageView) view
				.findViewById(R.id.bookdetail_liebiao_button_alldownload);
		btn_allpause = (ImageView) view
				.findViewById(R.id.bookdetail_liebiao_button_allpause);

		btn_alldown.setOnClickListener(all_listener);
		btn_allpause.setOnClickListener(all_listener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The activity receives LOAD_DATA_FINISH with the tapped row in arg1; the row
				// highlight is updated after that.
				Message message = handler.obtainMessage();
				message.arg1 = arg2;
				message.what = BookDetailActivity.LOAD_DATA_FINISH;
				message.sendToTarget();
				if (bookDetailLieBiaoAdapter != null) {
					((BookDetailLieBiaoAdapter) (listView.getAdapter()))
							.setPlayingPosition(arg2);
				} else {
					bookDetailLieBiaoAdapter.setPlayingPosition(arg2);
				}
				bookDetailLieBiaoAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Each button hides itself and shows the other, so after any click only one of the pair is
	 * visible.
	 */
	View.OnClickListener all_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bookdetail_liebiao_button_alldownload:// 一键下载(全部播放)
				alldown();
				btn_alldown.setVisibility(View.GONE);
				btn_allpause.setVisibility(View.VISIBLE);
				break;

			case R.id.bookdetail_liebiao_button_allpause:// 暂停全部
				allpause();
				btn_allpause.setVisibility(View.GONE);
				btn_alldown.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private void alldown() {
		Message message = handler.obtainMessage();
		// Posts what 0 with arg2 100; the activity's Handler decides what those values mean.
		message.arg2 = 100;
		message.what = 0;
		message.sendToTarget();
	}

	private void allpause() {
		Message message = handler.obtainMessage();
		// Posts what 4 with no arguments to the activity's Handler.
		message.what = 4;
		message.sendToTarget();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so listView and the placeholder exist by the time the reply
		// reaches initData.
		request();
	}

	private void request() {
		// The reply comes back through the callback into initData; the second argument is passed
		// as given.
		RequestService.getAudioListByBIdNo(bookEntity.getBIdNo(), "1",
				getActivity(), tag, new RequestCallBack() {

					@Override
					public void onResponse(ResponseEntity response) {
						initData(response);
					}
				});
	}

	private void initData(ResponseEntity response) {
		try {
			// A null reply changes nothing, so the views keep the visibility the layout gives
			// them.
			if (response != null) {
				audioList = JsonUtil.jsonMapToList(response.getModelData(),
						"audioList", AudioEntity.class);
				BookDetailLieBiaoAdapter adapter;
				// If the player's current book has this book's BIdNo, the adapter also gets
				// ShareData.book_pos (for example 3 when the player is on that entry), so the
				// playing row shows at once; otherwise the four-argument constructor is used.
				if (Player.mpBinder != null && Player.mpBinder.getCurrentBook() != null
						&& bookEntity
								.getBIdNo()
								.equals(Player.mpBinder.getCurrentBook()
										.getBIdNo())) {
					adapter = new BookDetailLieBiaoAdapter(
							context, audioList, handler, bookEntity,
							ShareData.book_pos);
				} else {
					adapter = new BookDetailLieBiaoAdapter(
							context, audioList, handler, bookEntity);
				}
				listView.setAdapter(adapter);
				adapter.setListView(listView);
				adapter.notifyDataSetChanged();
				// A late reply for a detail that another covers leaves the shown list's adapter
				// in place; onResume makes this one current.
				if (isResumed()) {
					bookDetailLieBiaoAdapter = adapter;
				}
				// The activity gets the parsed list even when it is empty.
				context.setAudioList(audioList);

				// An empty list hides the ListView and shows the placeholder layout in its place.
				if (adapter.getCount() > 0) {
					listView.setVisibility(View.VISIBLE);
					book_city_liebiao_layout.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					book_city_liebiao_layout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// A reply that cannot be read shows the placeholder layout.
			e.printStackTrace();
			listView.setVisibility(View.GONE);
			book_city_liebiao_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reply may not have arrived yet, and then the shared adapter is left as it is;
		// initData sets it later, because the fragment is resumed by then.
		if (listView.getAdapter() != null) {
			bookDetailLieBiaoAdapter = (BookDetailLieBiaoAdapter) listView.getAdapter();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroyed detail's rows, list and activity are not kept for the player.
		if (bookDetailLieBiaoAdapter == listView.getAdapter()) {
			bookDetailLieBiaoAdapter = null;
		}
		// Cancels the requests queued under this fragment's class-name tag. The list is requested
		// only once, so a request still out when the screen stops is kept for its return.
		ApplicationController.getInstance().cancelPendingRequests(tag);
	}

}
