/*
 * Shows a list of QueryTagInfoEntity items as rows with an avatar image and a name. A row is
 * inflated once, its two views are cached in a ViewHolder on the row's tag, and recycled rows
 * reuse that holder. The avatar is loaded asynchronously from the entity's picture path through
 * the shared ImageLoader.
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
import com.ixvario.android.entity.QueryTagInfoEntity;

import java.util.List;

public class BookCityYanBoZheAdapter extends BaseAdapter {

	private List<QueryTagInfoEntity> queryTagList;
	private Context context;

	public BookCityYanBoZheAdapter(Context context,
			List<QueryTagInfoEntity> queryTagList) {
		this.queryTagList = queryTagList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, which keeps getView from being called.
		return queryTagList == null ? 0 : queryTagList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes a non-null list and a position inside its bounds.
		return queryTagList.get(position);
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
					R.layout.book_city_yanbozhe_item, null);
			holder = new ViewHolder();
			holder.touxiang_iv = (ImageView) convertView
					.findViewById(R.id.bookcity_yanbozhe_touxiang_iv);
			holder.broadcast_name = (TextView) convertView
					.findViewById(R.id.bookcity_yanbozhe_authorname_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (queryTagList != null) {
			// The id set as the tag here is replaced two statements later by the picture path, so
			// after a bind the avatar view carries only the path.
			holder.touxiang_iv.setTag(queryTagList.get(position)
					.getQueryTagIdCode());
			holder.broadcast_name.setText(queryTagList.get(position)
					.getQueryTagKeyNameCode());
			holder.touxiang_iv.setTag(queryTagList.get(position)
					.getQueryPicPathCode());
			// The picture path is both the tag and the load source, which ties the view's tag to
			// the image requested for it.
			ImageLoader.getInstance().displayImage(
					queryTagList.get(position).getQueryPicPathCode(),
					holder.touxiang_iv);

		}
		return convertView;
	}

	class ViewHolder {
		ImageView touxiang_iv;
		TextView broadcast_name;
	}
}
