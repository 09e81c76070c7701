package com.ixvario.android.viewflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.GalleryEntity;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.StaticString;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pages of the book-city gallery. The count is endless (position % size picks the entry), so
 * the ViewFlow can go on flipping; tapping a page opens the book of its entry (with no network,
 * only the toast shows).
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<GalleryEntity> galleryList;

	public ImageAdapter(Context context, List<GalleryEntity> galleryList) {
		this.context = context;
		this.galleryList = galleryList;
	}

	@Override
	public int getCount() {
		return galleryList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	/** The number of gallery entries, which the indicator draws. */
	public int getRealCount() {
		return galleryList.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryList.get(position % galleryList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
		}
		final GalleryEntity gallery = (GalleryEntity) getItem(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_imgview_default);
		ImageLoader.getInstance().displayImage(gallery.getImageUrl(), imageView);
		// The listener is set on every bind, so a reused page opens the entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 没有网络时只提示
				if (EnvironmentUtils.getNetworkStatus(context) == EnvironmentUtils.NO_INTNET_CONNECTION) {
					Toast.makeText(context, "网络不给力,请检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				// BookDetailActivity loads the rest of the book by its BIdNo.
				BookEntity book = new BookEntity();
				book.setBIdNo(gallery.getBIdNo());
				book.setBNameCode(gallery.getBNameCode());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable(StaticString.KEY_BOOK_INFO, book);
				intent.putExtras(bundle);
				intent.setClass(context, BookDetailActivity.class);
				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		});
		return convertView;
	}
}
