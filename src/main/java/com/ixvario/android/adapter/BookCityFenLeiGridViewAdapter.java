/*
 * Binds a list of BookTypeEntity items to grid cells that show each type's name, and opens
 * BookFenLeiListActivity for the tapped type. getView inflates a cell once, keeps its child views
 * in a ViewHolder stored as the view's tag, and reuses that holder when the grid passes back a
 * recycled cell.
 */
package com.ixvario.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.activity.BookFenLeiListActivity;
import com.ixvario.android.entity.BookTypeEntity;

import java.util.List;

/***
 * 书分类的适配器
 */
public class BookCityFenLeiGridViewAdapter extends BaseAdapter {
	private List<BookTypeEntity> bookTypeList;
	private Context context;

	public BookCityFenLeiGridViewAdapter(Context context,
			List<BookTypeEntity> bookTypeList) {
		this.bookTypeList = bookTypeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells, so getView is never called and the null check inside it
		// is not reached through the grid.
		return bookTypeList == null ? 0 : bookTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookTypeList.get(position);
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
					R.layout.book_city_fenlei_child_item, null);
			holder = new ViewHolder();
			holder.bookcity_child_linear = (LinearLayout) convertView
					.findViewById(R.id.bookcity_fenlei_child_linear);
			holder.bookTypeName = (TextView) convertView
					.findViewById(R.id.bookcity_fenlei_child_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (bookTypeList != null) {
			holder.bookTypeName.setText(bookTypeList.get(position)
					.getTypeNameCode());
			holder.bookcity_child_linear.setEnabled(true);
			// The listener is replaced on every bind, so a recycled cell opens the type at its
			// current position instead of the one it was first built for.
			holder.bookcity_child_linear
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							BookTypeEntity bookTypeEntity = bookTypeList
									.get(position);
							// The whole entity travels in the extras under "book_class_info", so
							// BookTypeEntity must stay Serializable and the receiving activity
							// must read the same key.
							bundle.putSerializable("book_class_info",
									bookTypeEntity);
							intent.putExtras(bundle);
							intent.setClass(context,
									BookFenLeiListActivity.class);
							// The transition call below casts context to Activity, so this adapter
							// must be built with an Activity context or a tap throws
							// ClassCastException.
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout bookcity_child_linear;
		TextView bookTypeName;
	}
}
