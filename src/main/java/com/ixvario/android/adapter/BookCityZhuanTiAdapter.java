/*
 * Shows ZhuanTiEntity items as image-only rows and opens ZhuanTiBookActivity for the tapped item.
 * The hosting ZhuanTiListActivity supplies the ImageLoader and DisplayImageOptions used for every
 * row, plus a margin value. Each row is inflated once with its image view cached in a ViewHolder
 * on the tag; later binds only set the image and the click listener.
 */
package com.ixvario.android.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvario.android.R;
import com.ixvario.android.activity.ZhuanTiBookActivity;
import com.ixvario.android.activity.ZhuanTiListActivity;
import com.ixvario.android.entity.ZhuanTiEntity;

import java.util.List;

public class BookCityZhuanTiAdapter extends BaseAdapter {
	private List<ZhuanTiEntity> list;
	private ZhuanTiListActivity activity;
	/**
	 * Injected rather than taken from ImageLoader.getInstance(), so every row loads with the
	 * options the activity passed in.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public BookCityZhuanTiAdapter(ZhuanTiListActivity activity,
			List<ZhuanTiEntity> list, DisplayImageOptions options,
			ImageLoader mImageLoader, int mMargin) {
		this.activity = activity;
		this.list = list;
		this.options = options;
		this.mImageLoader = mImageLoader;
		// Field initializers run before the constructor body even though Margin is declared at the
		// end of the class, so the passed value, for example 12, is what stays and gets logged.
		this.Margin = mMargin;
		Log.d("BookCityZhuanTiAdapter==========>", Margin + "");
	}

	@Override
	public int getCount() {

		// list must be non-null; there is no guard before size().
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; the click handler reads the entity straight from list.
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
					R.layout.book_city_zhuanti_list_item, null);
			viewHolder.zhuanti_image = (ImageView) view
					.findViewById(R.id.book_city_zhuanti_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.zhuanti_image.setTag(list.get(position).getImageUrl());
		mImageLoader.displayImage(list.get(position).getImageUrl(),
				viewHolder.zhuanti_image, options);

		// Set on every bind so a recycled row opens the entity for its current position.
		viewHolder.zhuanti_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The entity goes into the extras under "zhuanti_info", so ZhuanTiEntity must be
				// Serializable and ZhuanTiBookActivity must read that key.
				bundle.putSerializable("zhuanti_info", list.get(position));
				intent.putExtras(bundle);
				intent.setClass(activity, ZhuanTiBookActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);

			}
		});

		return view;
	}

	static final class ViewHolder {
		ImageView zhuanti_image;
	}
	private int Margin = 0;
}
