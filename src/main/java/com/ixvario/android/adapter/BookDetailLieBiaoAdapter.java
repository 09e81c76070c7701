/*
 * Lists the audio chapters of one book on the detail screen, marking each row as locked or
 * playable and highlighting the playing chapter. Purchase and membership state are read once in
 * the constructor and applied to every row on each bind. The row's more button opens a dialog
 * whose download button sends a message with the row position to the handler from
 * BookDetailActivity, which does the download work. setPlayingPosition changes the highlighted
 * row.
 */
package com.ixvario.android.adapter;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.util.Constants;
import com.ixvario.android.util.TimeUtil;
import com.ixvario.android.util.UpdateUserOrderDes;
import com.ixvario.android.util.UserBuyBook;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 图书详情界面显示书节目列表
 */
public class BookDetailLieBiaoAdapter extends BaseAdapter {
	private List<AudioEntity> audioList;
	private BookDetailActivity context;
	private Handler handler;
	private BookEntity bookentity = null;
	/**
	 * Cached at construction from UpdateUserOrderDes; a change in that state is seen only by a
	 * newly built adapter.
	 */
	private boolean isBaoYue;
	/**
	 * Also cached once; bookentity must be non-null when the adapter is built because getBIdNo()
	 * is called on it here.
	 */
	private boolean isBuy;

	public BookDetailLieBiaoAdapter(BookDetailActivity context,
			List<AudioEntity> audioList, Handler handler, BookEntity bookentity) {
		this.audioList = audioList;
		this.context = context;
		this.handler = handler;
		this.bookentity = bookentity;
		// 判断当前用户是否处于过期状态
		isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
		isBuy = UserBuyBook.checkUserBuyBook(bookentity.getBIdNo());
	}

	/**
	 * -1 means no chapter is highlighted; any other value is the index of the highlighted row.
	 */
	private int pos = -1;

	public BookDetailLieBiaoAdapter(BookDetailActivity context,
			List<AudioEntity> audioList, Handler handler,
			BookEntity bookentity, int pos) {
		this.audioList = audioList;
		this.context = context;
		this.handler = handler;
		this.bookentity = bookentity;
		isBaoYue = UpdateUserOrderDes.getUserOrderIsExpired();
		// 判断当前书是否已经买了
		isBuy = UserBuyBook.checkUserBuyBook(bookentity.getBIdNo());
		this.pos = pos;
	}

	/**
	 * The new value is applied only as rows are rebound through getView; rows already on screen
	 * keep their logo until then.
	 */
	public void setPlayingPosition(int pos) {
		this.pos = pos;
	}

	@Override
	public int getCount() {

		return audioList == null ? 0 : audioList.size();
	}

	@Override
	public Object getItem(int position) {
		return audioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.bookdetail_liebiao_fragment_item, null);

			holder = new ViewHolder();

			holder.audioName = (TextView) convertView
					.findViewById(R.id.audio_name);
			holder.lockbutton = (ImageView) convertView
					.findViewById(R.id.lockbutton);
			holder.dotbutton = (ImageView) convertView
					.findViewById(R.id.dotbutton);
			holder.time_length = (TextView) convertView
					.findViewById(R.id.time_length);
			holder.bookdetail_more_button = (ImageView) convertView
					.findViewById(R.id.bookdetail_more_button);
			holder.blue_logo = (ImageView) convertView
					.findViewById(R.id.blue_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (audioList != null) {
			// Both icons are reset first because recycled rows may still show the previous
			// chapter's state.
			holder.lockbutton.setVisibility(View.VISIBLE);
			holder.dotbutton.setVisibility(View.GONE);
			// 试听或者包月
			if (audioList.get(position).getAudioFree() == 1 || isBuy
					|| isBaoYue) {
				holder.lockbutton.setVisibility(View.GONE);
				holder.dotbutton.setVisibility(View.VISIBLE);
			}
			holder.audioName.setText(audioList.get(position)
					.getChapterNameCode());
			// With pos 3, row 3 shows the blue logo and every other row hides it; with -1 all rows
			// hide it. INVISIBLE keeps the logo's space so row layout does not shift.
			if (pos == -1) {
				holder.blue_logo.setVisibility(View.INVISIBLE);
			} else {
				if (pos == position) {
					holder.blue_logo.setVisibility(View.VISIBLE);
				} else {
					holder.blue_logo.setVisibility(View.INVISIBLE);
				}
			}
			// The length string must parse as a long; a null or non-numeric value throws
			// NumberFormatException during binding.
			holder.time_length.setText(TimeUtil.getStrFromNumric(Long
					.parseLong(audioList.get(position).getAudioFileTimeLenNo())));

			holder.bookdetail_more_button
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							View view = LayoutInflater
									.from(context)
									.inflate(
											R.layout.bookdetail_liebiao_fragment_item_dialog,
											null);
							// A new dialog is built for each tap, and tapping outside does not
							// close it, so it closes only through the download path.
							final Dialog dialog = new Dialog(context);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(view);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();

							TextView dialog_bookname = (TextView) view
									.findViewById(R.id.bookdetail_liebiao_dialog_title);
							dialog_bookname.setText(bookentity
									.getBNameCode());
							// 下载按钮
							ImageView dialog_down = (ImageView) view
									.findViewById(R.id.bookdetail_liebiao_dialog_down);
							dialog_down.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 统计
									if (Constants.getInstance().getUmengOpt()) {
										// The analytics event is recorded only when Constants
										// enables it, and carries the book id and name.
										HashMap<String, String> eventMap = new HashMap<String, String>();
										eventMap.put("bIdNo",
												bookentity.getBIdNo());
										eventMap.put("bookName",
												bookentity.getBNameCode());
										MobclickAgent
												.onEvent(
														context,
														Constants.getInstance().getBookDownloadID(),
														eventMap);
									}
									// The dialog is dismissed only when the book has an id;
									// otherwise the tap neither sends the message nor closes the
									// dialog.
									if (bookentity != null
											&& bookentity.getBIdNo() != null) {
										Message message = handler
												.obtainMessage();
										message.arg1 = position;
										// what 0 with arg1 set to the tapped row's position is the
										// message the handler from BookDetailActivity receives to
										// start that chapter's download.
										message.what = 0;
										message.sendToTarget();
										dialog.dismiss();
									}
								}
							});
						}
					});

		}
		return convertView;
	}

	class ViewHolder {
		TextView audioName;
		ImageView blue_logo;
		ImageView lockbutton;
		ImageView dotbutton;
		TextView time_length;
		ImageView bookdetail_more_button;
	}

	@SuppressWarnings("unused")
	public void updteView(DownLoadAudio audioVo) {
		if (audioVo != null && listView != null) {
			// 第一个可见的位置
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int audioPos = 0;
			if (audioList != null && audioList.size() > 0) {
				for (AudioEntity audio : audioList) {
					if (audio.getChapterIdNo().equals(audioVo.getAudioId())) {
						break;
					}
					audioPos++;
				}
			}
			View view = listView.getChildAt(audioPos - firstVisiblePosition);
			if (view != null) {
				ViewHolder holder = new ViewHolder();
			}
		}

	}

	private ListView listView;

	/**
	 * updteView returns immediately until a list view has been set here.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}
}
