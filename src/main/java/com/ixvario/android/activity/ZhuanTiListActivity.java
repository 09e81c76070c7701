/*
 * Lists the available topics. On create it prepares shared image-display options, finds the list
 * and the back button, then requests the topic list. It hands the parsed ZhuanTiEntity items, the
 * options, the image loader and the spacing value to BookCityZhuanTiAdapter. Whether the adapter
 * has rows decides between the base class's unnullData and nullData, and a failed parse goes to
 * nullData as well. No row click listener is set on this screen.
 */
package com.ixvario.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvario.android.R;
import com.ixvario.android.adapter.BookCityZhuanTiAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.entity.ZhuanTiEntity;
import com.ixvario.android.util.JsonUtil;

import java.util.List;

/**
 * 专题列表选择界面
 */
public class ZhuanTiListActivity extends BaseActivity {

	private  DisplayImageOptions options;
	private  ImageLoader mImageLoader;
	private RelativeLayout zhuanti_layout;
	private ListView zhuanti_list;
	private BookCityZhuanTiAdapter bookcityzhuanti;
	private ImageButton zhuanti_back;
	// 图像的间隔距离
	private int Margin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_city_zhuanti_fragment);
		initDisplayOptions();
		initview();
		listener();
		request();
	}

	private void initDisplayOptions() {
		// Loading, empty-URI and failure states all show the default topic drawable, with memory
		// and disk caching; RoundedBitmapDisplayer(0) gives square corners.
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
		zhuanti_layout = (RelativeLayout) findViewById(R.id.book_city_zhuanti_layout);
		zhuanti_list = (ListView) findViewById(R.id.book_city_zhuanti_list);
		zhuanti_list.setCacheColorHint(0);
		zhuanti_list.setDividerHeight(0);
		zhuanti_back = (ImageButton) findViewById(R.id.book_city_zhuanti_btn_back);
	}

	private void listener() {
		zhuanti_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The back button and the back key both finish with the same right-slide
				// animation.
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
	}

	public void request() {
		// initDisplayOptions must already have run, since the callback passes options and
		// mImageLoader into the adapter.
		RequestService.getZhuanTiList(ZhuanTiListActivity.this, "zhuangTiList", new RequestCallBack() {

			@Override
			public void onResponse(ResponseEntity response) {
				try {
					// The array is read from the "zhuanTiList" key of the model data; any
					// exception here or in building the adapter reaches the catch.
					List<ZhuanTiEntity> list = JsonUtil.jsonMapToList(
							response.getModelData(), "zhuanTiList",
							ZhuanTiEntity.class);
					bookcityzhuanti = new BookCityZhuanTiAdapter(
							ZhuanTiListActivity.this, list, options, mImageLoader,
							Margin);
					zhuanti_list.setAdapter(bookcityzhuanti);
					bookcityzhuanti.notifyDataSetChanged();
					// A non-zero count calls unnullData with the list and its layout; zero calls
					// nullData.
					if (bookcityzhuanti.getCount() > 0) {
						unnullData(zhuanti_list,
								zhuanti_layout);
					} else {
						nullData(zhuanti_list,
								zhuanti_layout);
					}
				} catch (Exception e) {
					e.printStackTrace();
					nullData(zhuanti_list,
							zhuanti_layout);
				}
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
		// Even after finishing on the back key, the event still reaches the base handler.
		return super.onKeyDown(keyCode, event);
	}

}
