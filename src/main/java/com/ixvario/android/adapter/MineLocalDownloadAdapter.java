/*
 * Lists books with downloads, one row per BookEntity showing its name, and highlights the row
 * whose book the download service is currently fetching. getView picks the highlight by comparing
 * the book id of DownLoadService.currentAudio with the row's book id. updteView repaints a single
 * visible row in place as progress arrives, and it needs setListView to have been called first.
 * Both methods switch the same item_layout between the normal and the highlighted background.
 */
package com.ixvario.android.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;

import java.util.List;

public class MineLocalDownloadAdapter extends BaseAdapter {

	/**
	 * 上下文对象
	 */
	private Activity activity;
	/*** 展示数据 */
	private List<BookEntity> bookentitylist = null;
	private AnimationDrawable animationdrawable;
	/**
	 * Set by setListView; until then updteView does nothing.
	 */
	private ListView listView;

	public MineLocalDownloadAdapter(Activity activity,
			List<BookEntity> bookentitylist) {
		this.bookentitylist = bookentitylist;
		this.activity = activity;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return bookentitylist.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(
					R.layout.mine_local_download_list_item, null);
			viewHolder.item_layout = (RelativeLayout) view
					.findViewById(R.id.mine_list_item_layout);
			viewHolder.ld_text_download = (TextView) view
					.findViewById(R.id.mine_ld_text_download);
			viewHolder.mine_ld_image = (ImageView) view
					.findViewById(R.id.mine_ld_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The normal background is set first so that a recycled row highlighted for another book
		// does not keep that look.
		viewHolder.item_layout
				.setBackgroundResource(R.drawable.mine_list_bg_btn_item);
		BookEntity bookEntity = bookentitylist.get(position);
		viewHolder.ld_text_download.setText(bookEntity.getBNameCode());
		if (DownLoadService.currentAudio != null) {
			if (DownLoadService.currentAudio.getBookId().equals(
					bookEntity.getBIdNo())) {
				viewHolder.item_layout.setBackgroundResource(R.drawable.mine_list_bg_btn_item_2);
			}
		}
		return view;
	}

	/**
	 * Finds the position of the book whose id matches audio's book id; when none matches, index
	 * ends equal to the list size.
	 */
	public void updteView(DownLoadAudio audio, int percent) {
		if (audio != null && listView != null) {
			int visiblePosition = listView.getFirstVisiblePosition();
			int index = 0;
			if (bookentitylist != null && bookentitylist.size() > 0) {
				for (BookEntity vo : bookentitylist) {
					if (vo.getBIdNo().equals(audio.getBookId())) {
						break;
					}
					index++;
				}
			}
			// getChildAt counts only on-screen children, so the adapter position is shifted by the
			// first visible position: book 7 with first visible 5 is child 2. Rows off screen give
			// null and are skipped.
			View convertView = listView.getChildAt(index - visiblePosition);
			if (convertView != null) {
				ViewHolder holder = new ViewHolder();
				holder.mine_ld_image = (ImageView) convertView
						.findViewById(R.id.mine_ld_image);
				holder.item_layout = (RelativeLayout) convertView
						.findViewById(R.id.mine_list_item_layout);
				// A finished download (percent 100 or more) returns the row to the normal
				// background; any lower percent keeps it highlighted.
				if (percent >= 100) {
					holder.item_layout.setBackgroundResource(R.drawable.mine_list_bg_btn_item);
				}else{
					holder.item_layout.setBackgroundResource(R.drawable.mine_list_bg_btn_item_2);
				}
			}
		}
	}

	class ViewHolder {
		TextView ld_text_download;
		ImageView mine_ld_image;
		RelativeLayout item_layout;
	}
}
