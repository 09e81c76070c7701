/*
 * Binds a list of BookEntity records to rows of the mine_buybook_list_item layout for
 * BuyBookActivity. The constructor fixes the data list and the inflater, and getCount and getItem
 * read that list. getView reuses recycled rows through a ViewHolder kept in each row's tag, then
 * fills the cover, name, author, description and price from the entry at the requested position.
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
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.mineactivity.BuyBookActivity;

import java.util.ArrayList;
import java.util.List;

public class MineBuyBookAdapter extends BaseAdapter {

	/**
	 * Points back to this adapter; the constructor sets it to this.
	 */
	public MineBuyBookAdapter bookShelfAdapterOne;
	public int position;
	// 所有要显示的书籍数据集合
	public List<BookEntity> m_data = new ArrayList<BookEntity>();
	private BuyBookActivity ctx; // 上下文
	private LayoutInflater mInflater; // 布局装载器对象

	public MineBuyBookAdapter(BuyBookActivity ctx,
			List<BookEntity> bookentitylist) {
		this.ctx = ctx;
		// A null or empty argument keeps the fresh empty ArrayList, so getCount returns 0. A
		// non-empty list is used as given, by reference.
		if (bookentitylist != null && bookentitylist.size() > 0) {
			this.m_data = bookentitylist;
		}
		this.mInflater = LayoutInflater.from(ctx);
		bookShelfAdapterOne = this;
	}

	@Override
	public int getCount() {
		return m_data == null ? 0 : m_data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when position is at or past the end, e.g. position 3 on a three-item list.
		return (m_data != null && m_data.size() > position ? m_data
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public List<BookEntity> getM_data() {
		return m_data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// Child views are inflated and looked up only for new rows; recycled rows get their holder
		// back from the tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.mine_buybook_list_item, null);
			holder = new ViewHolder();
			holder.book_buybook_image = (ImageView) view
					.findViewById(R.id.book_buybook_image);
			holder.buybookname_text = (TextView) view
					.findViewById(R.id.book_city_buybookname_text);
			holder.buybook_text_author = (TextView) view
					.findViewById(R.id.book_city_buybook_text_author);
			holder.buybook_text_describable = (TextView) view
					.findViewById(R.id.book_city_buybook_text_describable);
			holder.buybook_text__price = (TextView) view
					.findViewById(R.id.book_city_buybook_text__price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The image is tagged with its image code right before ImageLoader loads that same code
		// into it.
		holder.book_buybook_image.setTag(m_data.get(position).getBImageCode());
		ImageLoader.getInstance().displayImage(
				m_data.get(position).getBImageCode(), holder.book_buybook_image);
		holder.buybookname_text.setText(m_data.get(position).getBNameCode());
		holder.buybook_text_author.setText("作者："
				+ m_data.get(position).getBAuthorNameCode());
		holder.buybook_text_describable.setText(m_data.get(position)
				.getBSimpleDescrCode());
		// The price number gets the suffix " 听币", so a price of 30 shows as "30 听币".
		holder.buybook_text__price.setText(m_data.get(position).getBPriceNo()
				+ " 听币");
		return view;
	}

	class ViewHolder { // holder通用容器
		ImageView book_buybook_image;
		TextView buybookname_text;
		TextView buybook_text_author;
		TextView buybook_text_describable;
		TextView buybook_text__price;

	}
}
