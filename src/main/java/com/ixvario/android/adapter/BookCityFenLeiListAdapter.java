/*
 * Fills list rows for books in a category with a cover, title, author, announcer, a state icon and
 * a popularity count. Each row's child views are looked up once and cached in a ViewHolder stored
 * as the row's tag. Book data is read straight from bookList by position on every bind, and covers
 * load asynchronously through the shared ImageLoader instance.
 */
package com.ixvario.android.adapter;

import android.app.Activity;
import android.os.Handler;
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

/***
 * 书分类列表
 */
public class BookCityFenLeiListAdapter extends BaseAdapter {

	private List<BookEntity> bookList = null;
	private Activity activity;
	/**
	 * Set only by the three-argument constructor; getView does not read it, so both constructors
	 * give the same rows.
	 */
	private Handler handler = null;
	public BookCityFenLeiListAdapter(Activity activity, List<BookEntity> bookList){
		this.activity = activity;
		this.bookList = bookList;
	}
	
	public BookCityFenLeiListAdapter(Activity activity, List<BookEntity> bookList,Handler handler){
		this.activity = activity;
		this.bookList = bookList;
		this.handler = handler;
		
	}
	@Override
	public int getCount(){
		// Unlike the grid adapter, there is no null guard here: bookList must be non-null when the
		// list first asks for its count.
		return bookList.size();
	}
	@Override
	public Object getItem(int position){
		// Every position returns null, so a caller cannot fetch the entity through the adapter;
		// getView reads bookList directly.
		return null;
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent){
		ViewHolder viewHolder;
		if(view == null){
			viewHolder = new ViewHolder();
			
			view = LayoutInflater.from(activity).inflate(R.layout.book_city_fenlei_list_item, null);
			
			viewHolder.fenlei_book_image = (ImageView) view.findViewById(R.id.book_city_fenlei_image);
			viewHolder.player_ico_image = (ImageView) view.findViewById(R.id.player_ico_image);
			viewHolder.fenlei_title_text = (TextView) view.findViewById(R.id.book_city_fenlei_text);
			viewHolder.fenlei_author_text = (TextView) view.findViewById(R.id.book_city_fenlei_text_author);
			viewHolder.fenlei_text_renqi = (TextView) view.findViewById(R.id.book_city_fenlei_text_renqi);
			viewHolder.fenlei_text_bozhe = (TextView) view.findViewById(R.id.book_city_fenlei_text_bozhe);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		final BookEntity bookEntity = bookList.get(position);
		
		viewHolder.fenlei_title_text.setText(bookEntity.getBNameCode());
		// The author and announcer labels are prefixed with fixed Chinese captions, while the
		// title is shown as-is.
		viewHolder.fenlei_author_text.setText("作者："+bookEntity.getBAuthorNameCode());
		viewHolder.fenlei_text_bozhe.setText("演播："+bookEntity.getBAnnouncerNameCode());
		
		 // Only a finished book ("连载完毕") shows the wanben icon; any other state shows the lianzai icon.
		 if (!"连载完毕".equals(bookEntity.getBStateCode())) {
			viewHolder.player_ico_image.setBackgroundResource(R.drawable.player_ico_lianzai);
		}else if(bookEntity.getBStateCode().equals("连载完毕")||bookEntity.getBStateCode() != null){
			viewHolder.player_ico_image.setBackgroundResource(R.drawable.player_ico_wanben);
		}
		 // The "0" check runs first and cannot throw on null, so a null or "0" month-click value
		 // both show the fixed fallback text; for example "0" shows "168" and "2500" shows "2500".
		 if ("0".equals(bookEntity.getBMonthClick()) || bookEntity.getBMonthClick() == null) {
			viewHolder.fenlei_text_renqi.setText("168");// 没有人气值时显示默认值
		}else{
			viewHolder.fenlei_text_renqi.setText(bookEntity.getBMonthClick());
		}
		
		// The cover URL is stored as the view's tag before the load starts, so the image view
		// records which book's cover it was last asked to show.
		viewHolder.fenlei_book_image.setTag(bookEntity.getBImageCode());
		ImageLoader.getInstance().displayImage(bookEntity.getBImageCode(), viewHolder.fenlei_book_image);
		return view;
		
	}
	class ViewHolder{
		ImageView fenlei_book_image;
		ImageView player_ico_image;
		TextView fenlei_title_text;
		TextView fenlei_author_text;
		TextView fenlei_text_bozhe;
		TextView fenlei_text_renqi;
	}
}
