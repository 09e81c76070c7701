/*
 * Shows the books that belong to one topic. The topic entity arrives as the "zhuanti_info" intent
 * extra, its name and image head the screen, and a request for its related books fills the list.
 * onCreate's order matters: the display options and the image loader must exist before initview
 * loads the image, and initData must set zhuantiEntity before initview and request read it. Row
 * taps open the detail screen for the book at the tapped position.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvario.android.R;
import com.ixvario.android.adapter.BookCityFenLeiListAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.entity.ZhuanTiEntity;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.StaticString;

import java.util.List;

/**
 * 专题书籍选择界面
 */
public class ZhuanTiBookActivity extends BaseActivity {

	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private RelativeLayout zhuantibook_layout;
	private TextView zhuantibook_title;
	private ImageButton zhuantibook_back;
	private ListView zhuantibook_list;
	private ImageView book_city_zhuantibook_image;
	private BookCityFenLeiListAdapter fenlei_adapter;
	private ZhuanTiEntity zhuantiEntity;
	/**
	 * Stays null until the response arrives. Taps cannot happen before then, because the list has
	 * no adapter until the same callback sets one.
	 */
	List<BookEntity> bookList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_city_zhuantibook_fragment);
		initDisplayOptions();
		initData();
		initview();
		listener();
		request();
	}

	private void initDisplayOptions() {
		// The stub, empty-URI and failure images are all the same default drawable, so it shows
		// while loading, when there is no URL, or after an error. Images are cached in memory and
		// on disk, and a radius of 0 keeps the corners square.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bookcity_zhuanti_iv_default)
				.showImageForEmptyUri(
						R.drawable.bookcity_zhuanti_iv_default)
				.showImageOnFail(
						R.drawable.bookcity_zhuanti_iv_default)
				.cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0))
				.build();
		mImageLoader = ImageLoader.getInstance();
	}

	private void initview() {
		zhuantibook_layout = (RelativeLayout) findViewById(R.id.book_city_zhuantibook_layout);
		zhuantibook_title = (TextView) findViewById(R.id.book_city_zhuantibook_title);
		zhuantibook_back = (ImageButton) findViewById(R.id.book_city_zhuantibook_btn_back);
		zhuantibook_list = (ListView) findViewById(R.id.book_city_zhuantibook_list);
		book_city_zhuantibook_image = (ImageView) findViewById(R.id.book_city_zhuantibook_image);
		zhuantibook_list.setCacheColorHint(0);
		zhuantibook_list.setDividerHeight(0);
		// zhuantiEntity is dereferenced without a check, so the "zhuanti_info" extra must be
		// present.
		zhuantibook_title.setText(zhuantiEntity.getName());
		// The image URL is also kept as the view's tag.
		book_city_zhuantibook_image.setTag(zhuantiEntity.getImageUrl());
		mImageLoader.displayImage(zhuantiEntity.getImageUrl(),
				book_city_zhuantibook_image, options);
	}

	private void listener() {
		zhuantibook_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The on-screen back button finishes without the slide animation that the back key
				// uses.
				finish();
			}
		});

		zhuantibook_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookList.get(position));


				intent.putExtras(bundle);
				intent.setClass(ZhuanTiBookActivity.this, BookDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}

		});
	}

	private void initData() {
		zhuantiEntity = (ZhuanTiEntity) this.getIntent().getSerializableExtra(
				"zhuanti_info");
	}

	public void request() {
		// Only the topic id identifies the request; the literal "ZhuanTiBookActivity" is passed as
		// the name string.
		RequestService.getZhuanTiReleteList(zhuantiEntity.getId(), this, "ZhuanTiBookActivity", new RequestCallBack() {
			@Override
			public void onResponse(ResponseEntity response) {
				try {
					// Any exception while parsing the "bookList" array or building the adapter
					// falls to the catch, which calls nullData as an empty result would.
					bookList = JsonUtil.jsonMapToList(response.getModelData(),
							"bookList", BookEntity.class);
					fenlei_adapter = new BookCityFenLeiListAdapter(ZhuanTiBookActivity.this, bookList);
					zhuantibook_list.setAdapter(fenlei_adapter);
					fenlei_adapter.notifyDataSetChanged();
					// A non-zero count calls unnullData with the list and its layout; zero calls
					// nullData.
					if (fenlei_adapter.getCount() > 0) {
						unnullData(zhuantibook_list,
								zhuantibook_layout);
					} else {
						nullData(zhuantibook_list,
								zhuantibook_layout);
					}
				} catch (Exception e) {
					e.printStackTrace();
					nullData(zhuantibook_list,
							zhuantibook_layout);
				}				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the right-slide animation, and the event is still passed to
		// the base handler afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
