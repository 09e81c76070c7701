/*
 * Shows a collected-book list in which each mine_collect_booklist_item row displays a book's
 * title, announcer, episode count and cover, plus a delete icon. getView reuses rows through a
 * ViewHolder kept in the view tag. On each bind it attaches a click listener to the delete icon,
 * which opens MineCollectDelBookDialog with that row's position and the adapter's Handler. Only
 * the three-argument constructor sets the Handler.
 */
package com.ixvario.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;

import java.util.List;

public class MineCollectBooklistAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Activity activity;
	/** 展示数据 */
	private List<BookEntity> bookList;
	/**
	 * Stays null when the two-argument constructor is used, and is then passed as null to the
	 * delete dialog.
	 */
	private Handler handler = null;

	public MineCollectBooklistAdapter(Activity activity, List<BookEntity> bookList) {
		this.activity = activity;
		this.bookList = bookList;
	}

	public MineCollectBooklistAdapter(Activity activity,
			List<BookEntity> bookList, Handler handler) {
		this.activity = activity;
		this.bookList = bookList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return bookList.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(
					R.layout.mine_collect_booklist_item, null);
			viewHolder.layout = (RelativeLayout) view
					.findViewById(R.id.relative_layout_collect);
			viewHolder.collect_book_image = (ImageView) view
					.findViewById(R.id.mine_collect_book_image);
			viewHolder.collect_book_title = (TextView) view
					.findViewById(R.id.mine_collect_book_title_text);
			viewHolder.collect_book_author = (TextView) view
					.findViewById(R.id.mine_collect_book_text_author);
			viewHolder.collect_book_new = (TextView) view
					.findViewById(R.id.mine_collect_book_text_new);
			viewHolder.collect_deleteimage = (ImageView) view
					.findViewById(R.id.mine_collect_deleteimage);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Binding is skipped for a null list, which leaves the row's previous contents in place.
		if (bookList != null) {
			BookEntity bookEntity = bookList.get(position);
			viewHolder.collect_book_title.setText(bookEntity.getBNameCode());
			// Labels are prefixed: "演播：" comes before the announcer name, and "集数：" comes before
			// BAudioTimeScaleNo.
			viewHolder.collect_book_author.setText("演播："
					+ bookEntity.getBAnnouncerNameCode());
			viewHolder.collect_book_new.setText("集数："
					+ bookEntity.getBAudioTimeScaleNo());
			viewHolder.collect_book_image
					.setTag(bookEntity.getBImageCode());
			ImageLoader.getInstance().displayImage(
					bookEntity.getBImageCode(),
					viewHolder.collect_book_image);
			// The listener is replaced on every bind, so a recycled row's delete icon captures the
			// current position rather than the one the row was first built for.
			viewHolder.collect_deleteimage
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Dialog dialog = new MineCollectDelBookDialog(activity,
									R.style.CollectDialog, position, handler);
							dialog.show();
						}
					});
		}
		return view;
	}

	/**
	 * Caches one row's child views so findViewById runs only when the row is inflated.
	 */
	static final class ViewHolder {
		RelativeLayout layout;
		TextView collect_book_title;
		TextView collect_book_author;
		TextView collect_book_new;
		ImageView collect_book_image;
		ImageView collect_deleteimage;
	}
}
