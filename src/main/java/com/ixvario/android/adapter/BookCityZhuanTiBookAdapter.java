/*
 * Shows the books of one ZhuanTi item as rows with a cover, title, author and announcer. Each
 * row's views are found once and cached in a ViewHolder on the row's tag, and recycled rows are
 * rebound from list by position. Covers load asynchronously through the shared ImageLoader
 * instance; the rows have no click handling.
 */
package com.ixvario.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.activity.ZhuanTiBookActivity;
import com.ixvario.android.entity.BookEntity;

import java.util.List;

public class BookCityZhuanTiBookAdapter extends BaseAdapter {
	private List<BookEntity> list;
	/**
	 * Used only as the context for inflating rows.
	 */
	private ZhuanTiBookActivity activity;

	public BookCityZhuanTiBookAdapter(ZhuanTiBookActivity activity,
			List<BookEntity> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {

		// list must be non-null before the list view first asks for the count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must hold the list themselves to get a
		// BookEntity.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();

			view = LayoutInflater.from(activity).inflate(
					R.layout.book_city_zhuantibook_list_item, null);
			viewHolder.zhuantibook_image = (ImageView) view
					.findViewById(R.id.book_city_zhuantibook_image);
			viewHolder.zhuantibook_text = (TextView) view
					.findViewById(R.id.book_city_zhuantibook_text);
			viewHolder.zhuantibook_text_author = (TextView) view
					.findViewById(R.id.book_city_zhuantibook_text_author);
			viewHolder.zhuantibook_text_bozhe = (TextView) view
					.findViewById(R.id.book_city_zhuantibook_text_bozhe);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BookEntity bookEntity = list.get(position);
		viewHolder.zhuantibook_text.setText(bookEntity.getBNameCode());
		// Author and announcer are shown as raw values, without the caption prefixes the category
		// list adds.
		viewHolder.zhuantibook_text_author.setText(bookEntity
				.getBAuthorNameCode());
		viewHolder.zhuantibook_text_bozhe.setText(bookEntity
				.getBAnnouncerNameCode());

		// No tag is set before loading, and the default display options of the shared loader
		// apply.
		ImageLoader.getInstance().displayImage(bookEntity.getBImageCode(),
				viewHolder.zhuantibook_image);

		return view;
	}

	class ViewHolder {
		ImageView zhuantibook_image;
		TextView zhuantibook_text;
		TextView zhuantibook_text_author;
		TextView zhuantibook_text_bozhe;
	}
}
