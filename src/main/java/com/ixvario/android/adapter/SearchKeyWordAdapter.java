/*
 * Adapts a list of keyword strings to rows. Each row's TextView is cached in a ViewHolder on the
 * row's tag, so recycled rows skip the lookup.
 */
package com.ixvario.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvario.android.R;

import java.util.List;

/**
 * Rows of the search screen's saved keywords: an icon and the keyword. A tap on a row is handled
 * by the list's own item listener.
 */
public class SearchKeyWordAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public SearchKeyWordAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the keyword string itself, so an item listener can read it back from the
		// adapter.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// No parent is passed, so the list gives the row its layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.searchkeyword_item, null);
			holder = new ViewHolder();
			holder.keyword = (TextView) convertView.findViewById(R.id.searchkeyword_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.keyword.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView keyword;
	}
}
