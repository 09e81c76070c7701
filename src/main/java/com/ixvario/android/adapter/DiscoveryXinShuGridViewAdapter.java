/*
 * Binds a list of books to grid cells. Each cell's ViewHolder is kept on its tag so that recycled
 * cells skip the view lookups. Cover loading is handed to the image loader that
 * ApplicationController sets up.
 */
package com.ixvario.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.entity.BookEntity;

import java.util.List;

/**
 * Cells of the discovery page's guess-you-like grid: a book's cover and its name.
 */
public class DiscoveryXinShuGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<BookEntity> bookList;

	public DiscoveryXinShuGridViewAdapter(Context context, List<BookEntity> bookList) {
		this.context = context;
		this.bookList = bookList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return bookList == null ? 0 : bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discovery_xinshu_gridview_item, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.discovery_xinshu_iv);
			holder.name = (TextView) convertView.findViewById(R.id.discovery_xinshu_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookEntity book = bookList.get(position);
		holder.name.setText(book.getBNameCode());
		// displayImage loads the cover away from the main thread and sets it on this cell's
		// ImageView.
		ImageLoader.getInstance().displayImage(book.getBImageCode(), holder.cover);
		return convertView;
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
	}
}
