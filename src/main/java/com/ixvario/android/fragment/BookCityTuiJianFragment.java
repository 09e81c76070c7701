/*
 * Shows a book-city page with a rotating banner, two topic images and six sections, each with five
 * book covers, five titles and a "more" button. A server response, or the copy of it cached
 * through SharedPreferenceUtil, is parsed by initData into eight list fields. Those lists both
 * fill the views and back the one shared click listener, which maps each tapped view to a screen
 * to open. Views must be bound in onCreateView before initData can draw anything, and the display
 * options built in onCreate are used for the topic images. Taps first check the network status,
 * then open a topic, a category list or a book detail screen, passing the chosen entity in a
 * Bundle; a tap whose entry is missing from its list is swallowed.
 */
package com.ixvario.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvario.android.R;
import com.ixvario.android.activity.BookDetailActivity;
import com.ixvario.android.activity.BookFenLeiListActivity;
import com.ixvario.android.activity.ZhuanTiBookActivity;
import com.ixvario.android.activity.ZhuanTiListActivity;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ClassEntity;
import com.ixvario.android.entity.GalleryEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.entity.ZhuanTiEntity;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.StaticString;
import com.ixvario.android.viewflow.CircleFlowIndicator;
import com.ixvario.android.viewflow.ImageAdapter;
import com.ixvario.android.viewflow.ViewFlow;

import java.util.List;

/**
 * Overrides request() from BaseFragment and uses the handler field it inherits; all data shown
 * here arrives through request() and is drawn by initData.
 */
public class BookCityTuiJianFragment extends BaseFragment {
	
	/**
	 * The runtime class name, passed as the tag argument of the book-city request in request().
	 */
	private String tag = this.getClass().getName();
	// 广告轮播
	private ViewFlow viewFlow;
	private LinearLayout rg_nav_content;

	// UniversalImageLoader
	private DisplayImageOptions options;
	/**
	 * Obtained in initDisplayOptions from ImageLoader.getInstance(); initData also calls
	 * getInstance() directly for the book covers, which returns the same singleton, so both paths
	 * share one loader, its caches and its queue.
	 */
	private ImageLoader mImageLoader;
	
	/**
	 * The "more" button opens the full topic list; the left and right images show and open entries
	 * 0 and 1 of zhuanTiList.
	 */
	private ImageView bookcity_zhuanti_more;
	private ImageView bookcity_zhuanti_iv_left;
	private ImageView bookcity_zhuanti_iv_right;
	
	/**
	 * New-books section: cover iv_n and title tv_n show entry n-1 of tuijianList, so iv_1 to iv_5
	 * map to indices 0 to 4.
	 */
	private ImageView bookcity_xinshu_more;
	private ImageView bookcity_xinshu_iv_1;
	private ImageView bookcity_xinshu_iv_2;
	private ImageView bookcity_xinshu_iv_3;
	private ImageView bookcity_xinshu_iv_4;
	private ImageView bookcity_xinshu_iv_5;
	private TextView bookcity_xinshu_tv_1;
	private TextView bookcity_xinshu_tv_2;
	private TextView bookcity_xinshu_tv_3;
	private TextView bookcity_xinshu_tv_4;
	private TextView bookcity_xinshu_tv_5;
	
	/**
	 * Best-selling section, drawn from changxiaoxiaoshuoList with the same iv_n / tv_n to index
	 * n-1 mapping as the section above.
	 */
	private ImageView bookcity_changxiaoxiaoshuo_more;
	private ImageView bookcity_changxiaoxiaoshuo_iv_1;
	private ImageView bookcity_changxiaoxiaoshuo_iv_2;
	private ImageView bookcity_changxiaoxiaoshuo_iv_3;
	private ImageView bookcity_changxiaoxiaoshuo_iv_4;
	private ImageView bookcity_changxiaoxiaoshuo_iv_5;
	private TextView bookcity_changxiaoxiaoshuo_tv_1;
	private TextView bookcity_changxiaoxiaoshuo_tv_2;
	private TextView bookcity_changxiaoxiaoshuo_tv_3;
	private TextView bookcity_changxiaoxiaoshuo_tv_4;
	private TextView bookcity_changxiaoxiaoshuo_tv_5;
	
	/**
	 * Section drawn from pingshuList; iv_n and tv_n map to index n-1, and its "more" button
	 * carries its own class id.
	 */
	private ImageView bookcity_pingshuquyi_more;
	private ImageView bookcity_pingshuquyi_iv_1;
	private ImageView bookcity_pingshuquyi_iv_2;
	private ImageView bookcity_pingshuquyi_iv_3;
	private ImageView bookcity_pingshuquyi_iv_4;
	private ImageView bookcity_pingshuquyi_iv_5;
	private TextView bookcity_pingshuquyi_tv_1;
	private TextView bookcity_pingshuquyi_tv_2;
	private TextView bookcity_pingshuquyi_tv_3;
	private TextView bookcity_pingshuquyi_tv_4;
	private TextView bookcity_pingshuquyi_tv_5;
	
	/**
	 * Section drawn from jingguanyangshengList with the same five-slot, index n-1 layout.
	 */
	private ImageView bookcity_jingguanyangsheng_more;
	private ImageView bookcity_jingguanyangsheng_iv_1;
	private ImageView bookcity_jingguanyangsheng_iv_2;
	private ImageView bookcity_jingguanyangsheng_iv_3;
	private ImageView bookcity_jingguanyangsheng_iv_4;
	private ImageView bookcity_jingguanyangsheng_iv_5;
	private TextView bookcity_jingguanyangsheng_tv_1;
	private TextView bookcity_jingguanyangsheng_tv_2;
	private TextView bookcity_jingguanyangsheng_tv_3;
	private TextView bookcity_jingguanyangsheng_tv_4;
	private TextView bookcity_jingguanyangsheng_tv_5;
	
	/**
	 * Section drawn from ertongwenxueList with the same five-slot, index n-1 layout.
	 */
	private ImageView bookcity_ertongwenxue_more;
	private ImageView bookcity_ertongwenxue_iv_1;
	private ImageView bookcity_ertongwenxue_iv_2;
	private ImageView bookcity_ertongwenxue_iv_3;
	private ImageView bookcity_ertongwenxue_iv_4;
	private ImageView bookcity_ertongwenxue_iv_5;
	private TextView bookcity_ertongwenxue_tv_1;
	private TextView bookcity_ertongwenxue_tv_2;
	private TextView bookcity_ertongwenxue_tv_3;
	private TextView bookcity_ertongwenxue_tv_4;
	private TextView bookcity_ertongwenxue_tv_5;
	
	/**
	 * Section drawn from zongyiyuleList, the last one initData fills, so any failure earlier in
	 * initData leaves it with its previous contents.
	 */
	private ImageView bookcity_zongyiyule_more;
	private ImageView bookcity_zongyiyule_iv_1;
	private ImageView bookcity_zongyiyule_iv_2;
	private ImageView bookcity_zongyiyule_iv_3;
	private ImageView bookcity_zongyiyule_iv_4;
	private ImageView bookcity_zongyiyule_iv_5;
	private TextView bookcity_zongyiyule_tv_1;
	private TextView bookcity_zongyiyule_tv_2;
	private TextView bookcity_zongyiyule_tv_3;
	private TextView bookcity_zongyiyule_tv_4;
	private TextView bookcity_zongyiyule_tv_5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here because onCreate runs before onCreateView and onActivityCreated, so options
		// and mImageLoader exist before any response can reach initData.
		initDisplayOptions();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing the container still lets the layout's root parameters take
		// effect.
		View view = inflater.inflate(R.layout.book_city_fragment, container, false);
		// Binds every view field before the view is returned; initData writes into these fields,
		// and any call made before this point would fail on the first null view and be swallowed
		// by its catch.
		findViewById(view);
		return view;
	}
	
	/**
	 * These lists stay null until initData has run at least once. The click cases read them by
	 * fixed index: 0 and 1 for zhuanTiList, 0 to 4 for the book lists. A view tapped while its
	 * list is null or shorter than that opens nothing. The indices are the same ones initData uses
	 * to draw the views.
	 */
	List<GalleryEntity> galleryBookList = null;
	/**
	 * Filled from the "zhuanTiList" key of the response's model data; initData reads exactly
	 * indices 0 and 1, so a list with one entry draws the left image and then stops.
	 */
	List<ZhuanTiEntity> zhuanTiList = null;
	/**
	 * Filled from the "tuijianList" key; backs the five new-book slots.
	 */
	List<BookEntity> tuijianList = null;
	/**
	 * Filled from the "changxiaoList" key, whose name differs from the field's name.
	 */
	List<BookEntity> changxiaoxiaoshuoList = null;
	/**
	 * Filled from the "pingshuList" key.
	 */
	List<BookEntity> pingshuList = null;
	/**
	 * Filled from the "jingguanList" key.
	 */
	List<BookEntity> jingguanyangshengList = null;
	/**
	 * Filled from the "ertongList" key.
	 */
	List<BookEntity> ertongwenxueList = null;
	/**
	 * Filled from the "zongyiList" key.
	 */
	List<BookEntity> zongyiyuleList = null;
	
	/**
	 * Private helper that takes the inflated root, so each lookup searches only this fragment's
	 * layout; it ends by attaching the same listener to every clickable view.
	 */
	private void findViewById(View view) {
		// ViewFlow
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		CircleFlowIndicator indic = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
		// Links the circle indicator to the banner so the indicator follows the page the flow
		// shows.
		viewFlow.setFlowIndicator(indic);
		
		// Each cast must match the view type declared for that id in the layout; a mismatch throws
		// ClassCastException here, during view creation.
		bookcity_zhuanti_more = (ImageView) view.findViewById(R.id.bookcity_zhuanti_more);
		bookcity_zhuanti_iv_left = (ImageView) view.findViewById(R.id.bookcity_zhuanti_iv_left);
		bookcity_zhuanti_iv_right = (ImageView) view.findViewById(R.id.bookcity_zhuanti_iv_right);
		
		bookcity_xinshu_more = (ImageView) view.findViewById(R.id.bookcity_xinshu_more);
		bookcity_xinshu_iv_1 = (ImageView) view.findViewById(R.id.bookcity_xinshu_iv_1);
		bookcity_xinshu_iv_2 = (ImageView) view.findViewById(R.id.bookcity_xinshu_iv_2);
		bookcity_xinshu_iv_3 = (ImageView) view.findViewById(R.id.bookcity_xinshu_iv_3);
		bookcity_xinshu_iv_4 = (ImageView) view.findViewById(R.id.bookcity_xinshu_iv_4);
		bookcity_xinshu_iv_5 = (ImageView) view.findViewById(R.id.bookcity_xinshu_iv_5);
		bookcity_xinshu_tv_1 = (TextView) view.findViewById(R.id.bookcity_xinshu_tv_1);
		bookcity_xinshu_tv_2 = (TextView) view.findViewById(R.id.bookcity_xinshu_tv_2);
		bookcity_xinshu_tv_3 = (TextView) view.findViewById(R.id.bookcity_xinshu_tv_3);
		bookcity_xinshu_tv_4 = (TextView) view.findViewById(R.id.bookcity_xinshu_tv_4);
		bookcity_xinshu_tv_5 = (TextView) view.findViewById(R.id.bookcity_xinshu_tv_5);
		
		bookcity_changxiaoxiaoshuo_more = (ImageView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_more);
		bookcity_changxiaoxiaoshuo_iv_1 = (ImageView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_iv_1);
		bookcity_changxiaoxiaoshuo_iv_2 = (ImageView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_iv_2);
		bookcity_changxiaoxiaoshuo_iv_3 = (ImageView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_iv_3);
		bookcity_changxiaoxiaoshuo_iv_4 = (ImageView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_iv_4);
		bookcity_changxiaoxiaoshuo_iv_5 = (ImageView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_iv_5);
		bookcity_changxiaoxiaoshuo_tv_1 = (TextView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_tv_1);
		bookcity_changxiaoxiaoshuo_tv_2 = (TextView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_tv_2);
		bookcity_changxiaoxiaoshuo_tv_3 = (TextView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_tv_3);
		bookcity_changxiaoxiaoshuo_tv_4 = (TextView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_tv_4);
		bookcity_changxiaoxiaoshuo_tv_5 = (TextView) view.findViewById(R.id.bookcity_changxiaoxiaoshuo_tv_5);
		
		bookcity_pingshuquyi_more = (ImageView) view.findViewById(R.id.bookcity_pingshuquyi_more);
		bookcity_pingshuquyi_iv_1 = (ImageView) view.findViewById(R.id.bookcity_pingshuquyi_iv_1);
		bookcity_pingshuquyi_iv_2 = (ImageView) view.findViewById(R.id.bookcity_pingshuquyi_iv_2);
		bookcity_pingshuquyi_iv_3 = (ImageView) view.findViewById(R.id.bookcity_pingshuquyi_iv_3);
		bookcity_pingshuquyi_iv_4 = (ImageView) view.findViewById(R.id.bookcity_pingshuquyi_iv_4);
		bookcity_pingshuquyi_iv_5 = (ImageView) view.findViewById(R.id.bookcity_pingshuquyi_iv_5);
		bookcity_pingshuquyi_tv_1 = (TextView) view.findViewById(R.id.bookcity_pingshuquyi_tv_1);
		bookcity_pingshuquyi_tv_2 = (TextView) view.findViewById(R.id.bookcity_pingshuquyi_tv_2);
		bookcity_pingshuquyi_tv_3 = (TextView) view.findViewById(R.id.bookcity_pingshuquyi_tv_3);
		bookcity_pingshuquyi_tv_4 = (TextView) view.findViewById(R.id.bookcity_pingshuquyi_tv_4);
		bookcity_pingshuquyi_tv_5 = (TextView) view.findViewById(R.id.bookcity_pingshuquyi_tv_5);
		
		bookcity_jingguanyangsheng_more = (ImageView) view.findViewById(R.id.bookcity_jingguanyangsheng_more);
		bookcity_jingguanyangsheng_iv_1 = (ImageView) view.findViewById(R.id.bookcity_jingguanyangsheng_iv_1);
		bookcity_jingguanyangsheng_iv_2 = (ImageView) view.findViewById(R.id.bookcity_jingguanyangsheng_iv_2);
		bookcity_jingguanyangsheng_iv_3 = (ImageView) view.findViewById(R.id.bookcity_jingguanyangsheng_iv_3);
		bookcity_jingguanyangsheng_iv_4 = (ImageView) view.findViewById(R.id.bookcity_jingguanyangsheng_iv_4);
		bookcity_jingguanyangsheng_iv_5 = (ImageView) view.findViewById(R.id.bookcity_jingguanyangsheng_iv_5);
		bookcity_jingguanyangsheng_tv_1 = (TextView) view.findViewById(R.id.bookcity_jingguanyangsheng_tv_1);
		bookcity_jingguanyangsheng_tv_2 = (TextView) view.findViewById(R.id.bookcity_jingguanyangsheng_tv_2);
		bookcity_jingguanyangsheng_tv_3 = (TextView) view.findViewById(R.id.bookcity_jingguanyangsheng_tv_3);
		bookcity_jingguanyangsheng_tv_4 = (TextView) view.findViewById(R.id.bookcity_jingguanyangsheng_tv_4);
		bookcity_jingguanyangsheng_tv_5 = (TextView) view.findViewById(R.id.bookcity_jingguanyangsheng_tv_5);
		
		bookcity_ertongwenxue_more = (ImageView) view.findViewById(R.id.bookcity_ertongwenxue_more);
		bookcity_ertongwenxue_iv_1 = (ImageView) view.findViewById(R.id.bookcity_ertongwenxue_iv_1);
		bookcity_ertongwenxue_iv_2 = (ImageView) view.findViewById(R.id.bookcity_ertongwenxue_iv_2);
		bookcity_ertongwenxue_iv_3 = (ImageView) view.findViewById(R.id.bookcity_ertongwenxue_iv_3);
		bookcity_ertongwenxue_iv_4 = (ImageView) view.findViewById(R.id.bookcity_ertongwenxue_iv_4);
		bookcity_ertongwenxue_iv_5 = (ImageView) view.findViewById(R.id.bookcity_ertongwenxue_iv_5);
		bookcity_ertongwenxue_tv_1 = (TextView) view.findViewById(R.id.bookcity_ertongwenxue_tv_1);
		bookcity_ertongwenxue_tv_2 = (TextView) view.findViewById(R.id.bookcity_ertongwenxue_tv_2);
		bookcity_ertongwenxue_tv_3 = (TextView) view.findViewById(R.id.bookcity_ertongwenxue_tv_3);
		bookcity_ertongwenxue_tv_4 = (TextView) view.findViewById(R.id.bookcity_ertongwenxue_tv_4);
		bookcity_ertongwenxue_tv_5 = (TextView) view.findViewById(R.id.bookcity_ertongwenxue_tv_5);
		
		bookcity_zongyiyule_more = (ImageView) view.findViewById(R.id.bookcity_zongyiyule_more);
		bookcity_zongyiyule_iv_1 = (ImageView) view.findViewById(R.id.bookcity_zongyiyule_iv_1);
		bookcity_zongyiyule_iv_2 = (ImageView) view.findViewById(R.id.bookcity_zongyiyule_iv_2);
		bookcity_zongyiyule_iv_3 = (ImageView) view.findViewById(R.id.bookcity_zongyiyule_iv_3);
		bookcity_zongyiyule_iv_4 = (ImageView) view.findViewById(R.id.bookcity_zongyiyule_iv_4);
		bookcity_zongyiyule_iv_5 = (ImageView) view.findViewById(R.id.bookcity_zongyiyule_iv_5);
		bookcity_zongyiyule_tv_1 = (TextView) view.findViewById(R.id.bookcity_zongyiyule_tv_1);
		bookcity_zongyiyule_tv_2 = (TextView) view.findViewById(R.id.bookcity_zongyiyule_tv_2);
		bookcity_zongyiyule_tv_3 = (TextView) view.findViewById(R.id.bookcity_zongyiyule_tv_3);
		bookcity_zongyiyule_tv_4 = (TextView) view.findViewById(R.id.bookcity_zongyiyule_tv_4);
		bookcity_zongyiyule_tv_5 = (TextView) view.findViewById(R.id.bookcity_zongyiyule_tv_5);
		
		// Every button and cover gets the same all_listener, which tells them apart by view id;
		// the title TextViews get no listener, so only covers and "more" buttons respond to taps.
		bookcity_zhuanti_more.setOnClickListener(all_listener);
		bookcity_zhuanti_iv_left.setOnClickListener(all_listener);
		bookcity_zhuanti_iv_right.setOnClickListener(all_listener);
		
		bookcity_xinshu_more.setOnClickListener(all_listener);
		bookcity_xinshu_iv_1.setOnClickListener(all_listener);
		bookcity_xinshu_iv_2.setOnClickListener(all_listener);
		bookcity_xinshu_iv_3.setOnClickListener(all_listener);
		bookcity_xinshu_iv_4.setOnClickListener(all_listener);
		bookcity_xinshu_iv_5.setOnClickListener(all_listener);
		
		bookcity_changxiaoxiaoshuo_more.setOnClickListener(all_listener);
		bookcity_changxiaoxiaoshuo_iv_1.setOnClickListener(all_listener);
		bookcity_changxiaoxiaoshuo_iv_2.setOnClickListener(all_listener);
		bookcity_changxiaoxiaoshuo_iv_3.setOnClickListener(all_listener);
		bookcity_changxiaoxiaoshuo_iv_4.setOnClickListener(all_listener);
		bookcity_changxiaoxiaoshuo_iv_5.setOnClickListener(all_listener);
		
		bookcity_pingshuquyi_more.setOnClickListener(all_listener);
		bookcity_pingshuquyi_iv_1.setOnClickListener(all_listener);
		bookcity_pingshuquyi_iv_2.setOnClickListener(all_listener);
		bookcity_pingshuquyi_iv_3.setOnClickListener(all_listener);
		bookcity_pingshuquyi_iv_4.setOnClickListener(all_listener);
		bookcity_pingshuquyi_iv_5.setOnClickListener(all_listener);
		
		bookcity_jingguanyangsheng_more.setOnClickListener(all_listener);
		bookcity_jingguanyangsheng_iv_1.setOnClickListener(all_listener);
		bookcity_jingguanyangsheng_iv_2.setOnClickListener(all_listener);
		bookcity_jingguanyangsheng_iv_3.setOnClickListener(all_listener);
		bookcity_jingguanyangsheng_iv_4.setOnClickListener(all_listener);
		bookcity_jingguanyangsheng_iv_5.setOnClickListener(all_listener);
		
		bookcity_ertongwenxue_more.setOnClickListener(all_listener);
		bookcity_ertongwenxue_iv_1.setOnClickListener(all_listener);
		bookcity_ertongwenxue_iv_2.setOnClickListener(all_listener);
		bookcity_ertongwenxue_iv_3.setOnClickListener(all_listener);
		bookcity_ertongwenxue_iv_4.setOnClickListener(all_listener);
		bookcity_ertongwenxue_iv_5.setOnClickListener(all_listener);
		
		bookcity_zongyiyule_more.setOnClickListener(all_listener);
		bookcity_zongyiyule_iv_1.setOnClickListener(all_listener);
		bookcity_zongyiyule_iv_2.setOnClickListener(all_listener);
		bookcity_zongyiyule_iv_3.setOnClickListener(all_listener);
		bookcity_zongyiyule_iv_4.setOnClickListener(all_listener);
		// In total 39 views are registered: three topic views plus six per section for six
		// sections, and each has its own case in the listener's switch.
		bookcity_zongyiyule_iv_5.setOnClickListener(all_listener);	
	}
	
	/**
	 * A field initializer, so it is assigned when the fragment is constructed and is already
	 * non-null when findViewById passes it to setOnClickListener later in onCreateView.
	 */
	View.OnClickListener all_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checked on every tap, including the "more" buttons, so no screen is opened while the
			// device reports no connection, even one that needs no data from the lists.
			int networkStatus = EnvironmentUtils.getNetworkStatus(getActivity());
			// 没有网络时只提示
			if (networkStatus == EnvironmentUtils.NO_INTNET_CONNECTION) {
				// The tap ends here with only a short toast; nothing is opened and no list is
				// read.
				Toast.makeText(getActivity(), "网络不给力,请检查网络", Toast.LENGTH_SHORT).show();
			} else try {
				// Case labels use R.id values, which works because they are compile-time constants
				// in an application module; every case ends in break, so exactly one screen opens
				// per tap.
				switch (v.getId()) {
				// Opens the topic list screen with no extras; this is the only "more" button that
				// passes no Bundle.
				case R.id.bookcity_zhuanti_more:
					Intent intent_more = new Intent();
					intent_more.setClass(getActivity(), ZhuanTiListActivity.class);
					startActivity(intent_more);
					// Called straight after startActivity so the slide animation applies to that
					// transition; every case in this switch repeats the same pair of animations.
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Left topic image: passes zhuanTiList entry 0 under the key "zhuanti_info" to the
				// topic book screen.
				case R.id.bookcity_zhuanti_iv_left:
					Intent intent_left = new Intent();
					Bundle bundle_left = new Bundle();
					// If zhuanTiList is still null this throws NullPointerException, and if it is
					// empty, IndexOutOfBoundsException; both end in the catch below, so the tap
					// does nothing.
					bundle_left.putSerializable("zhuanti_info", zhuanTiList.get(0));
					intent_left.putExtras(bundle_left);
					intent_left.setClass(getActivity(), ZhuanTiBookActivity.class);
					startActivity(intent_left);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Right topic image: same as the left one but with entry 1, so it needs a list of
				// at least two entries to open anything.
				case R.id.bookcity_zhuanti_iv_right:
					Intent intent_right = new Intent();
					Bundle bundle_right = new Bundle();
					bundle_right.putSerializable("zhuanti_info", zhuanTiList.get(1));
					intent_right.putExtras(bundle_right);
					intent_right.setClass(getActivity(), ZhuanTiBookActivity.class);
					startActivity(intent_right);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
					
				// New-books "more": builds a ClassEntity by hand and passes it under
				// "book_class_info" to the category list screen.
				case R.id.bookcity_xinshu_more:
					Intent xinshu_more = new Intent();
					// 新书推荐只传分类名称，没有分类编号
					ClassEntity classEntity = new ClassEntity();
					// Only the class name is set; setClassIdNo is never called here, unlike the
					// other five "more" cases, so the receiving screen gets whatever default the
					// entity holds for the id.
					classEntity.setClassNameCode("新书推荐");
					Bundle bundle_xinshu_more = new Bundle();
					bundle_xinshu_more.putSerializable("book_class_info", classEntity);
					xinshu_more.putExtras(bundle_xinshu_more);
					xinshu_more.setClass(getActivity(), BookFenLeiListActivity.class);
					startActivity(xinshu_more);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Cover n of a section passes entry n-1 of that section's list; for example
				// tapping bookcity_xinshu_iv_3 sends tuijianList.get(2). The same shape repeats
				// for all 30 covers.
				case R.id.bookcity_xinshu_iv_1:
					Intent intent_1 = new Intent();
					Bundle bundle_1 = new Bundle();
					// The book goes under StaticString.KEY_BOOK_INFO, while the "more" cases use
					// the literal "book_class_info"; BookDetailActivity must read the same key.
					bundle_1.putSerializable(StaticString.KEY_BOOK_INFO, tuijianList.get(0));
					intent_1.putExtras(bundle_1);
					intent_1.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_1);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_xinshu_iv_2:
					Intent intent_2 = new Intent();
					Bundle bundle_2 = new Bundle();
					bundle_2.putSerializable(StaticString.KEY_BOOK_INFO, tuijianList.get(1));
					intent_2.putExtras(bundle_2);
					intent_2.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_2);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_xinshu_iv_3:
					Intent intent_3 = new Intent();
					Bundle bundle_3 = new Bundle();
					bundle_3.putSerializable(StaticString.KEY_BOOK_INFO, tuijianList.get(2));
					intent_3.putExtras(bundle_3);
					intent_3.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_3);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_xinshu_iv_4:
					Intent intent_4 = new Intent();
					Bundle bundle_4 = new Bundle();
					bundle_4.putSerializable(StaticString.KEY_BOOK_INFO, tuijianList.get(3));
					intent_4.putExtras(bundle_4);
					intent_4.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_4);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_xinshu_iv_5:
					Intent intent_5 = new Intent();
					Bundle bundle_5 = new Bundle();
					bundle_5.putSerializable(StaticString.KEY_BOOK_INFO, tuijianList.get(4));
					intent_5.putExtras(bundle_5);
					intent_5.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_5);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;

				// Best-selling "more": a ClassEntity carrying both the section name and a fixed
				// class id string, sent under "book_class_info".
				case R.id.bookcity_changxiaoxiaoshuo_more:
					Intent changxiaoxiaoshuo_more = new Intent();					
					ClassEntity classEntity_changxiaoxiaoshuo = new ClassEntity();
					classEntity_changxiaoxiaoshuo.setClassNameCode("畅销小说");
					classEntity_changxiaoxiaoshuo.setClassIdNo("CLS19000101");
					Bundle bundle_changxiaoxiaoshuo_more = new Bundle();
					bundle_changxiaoxiaoshuo_more.putSerializable("book_class_info", classEntity_changxiaoxiaoshuo);
					changxiaoxiaoshuo_more.putExtras(bundle_changxiaoxiaoshuo_more);
					changxiaoxiaoshuo_more.setClass(getActivity(), BookFenLeiListActivity.class);
					startActivity(changxiaoxiaoshuo_more);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Reads changxiaoxiaoshuoList, the list initData filled from the "changxiaoList"
				// key, at the same index that drew this cover.
				case R.id.bookcity_changxiaoxiaoshuo_iv_1:
					Intent intent_changxiaoxiaoshuo_1 = new Intent();
					Bundle bundle_changxiaoxiaoshuo_1 = new Bundle();
					bundle_changxiaoxiaoshuo_1.putSerializable(StaticString.KEY_BOOK_INFO, changxiaoxiaoshuoList.get(0));
					intent_changxiaoxiaoshuo_1.putExtras(bundle_changxiaoxiaoshuo_1);
					intent_changxiaoxiaoshuo_1.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_changxiaoxiaoshuo_1);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_changxiaoxiaoshuo_iv_2:
					Intent intent_changxiaoxiaoshuo_2 = new Intent();
					Bundle bundle_changxiaoxiaoshuo_2 = new Bundle();
					bundle_changxiaoxiaoshuo_2.putSerializable(StaticString.KEY_BOOK_INFO, changxiaoxiaoshuoList.get(1));
					intent_changxiaoxiaoshuo_2.putExtras(bundle_changxiaoxiaoshuo_2);
					intent_changxiaoxiaoshuo_2.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_changxiaoxiaoshuo_2);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_changxiaoxiaoshuo_iv_3:
					Intent intent_changxiaoxiaoshuo_3 = new Intent();
					Bundle bundle_changxiaoxiaoshuo_3 = new Bundle();
					bundle_changxiaoxiaoshuo_3.putSerializable(StaticString.KEY_BOOK_INFO, changxiaoxiaoshuoList.get(2));
					intent_changxiaoxiaoshuo_3.putExtras(bundle_changxiaoxiaoshuo_3);
					intent_changxiaoxiaoshuo_3.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_changxiaoxiaoshuo_3);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_changxiaoxiaoshuo_iv_4:
					Intent intent_changxiaoxiaoshuo_4 = new Intent();
					Bundle bundle_changxiaoxiaoshuo_4 = new Bundle();
					bundle_changxiaoxiaoshuo_4.putSerializable(StaticString.KEY_BOOK_INFO, changxiaoxiaoshuoList.get(3));
					intent_changxiaoxiaoshuo_4.putExtras(bundle_changxiaoxiaoshuo_4);
					intent_changxiaoxiaoshuo_4.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_changxiaoxiaoshuo_4);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_changxiaoxiaoshuo_iv_5:
					Intent intent_changxiaoxiaoshuo_5 = new Intent();
					Bundle bundle_changxiaoxiaoshuo_5 = new Bundle();
					bundle_changxiaoxiaoshuo_5.putSerializable(StaticString.KEY_BOOK_INFO, changxiaoxiaoshuoList.get(4));
					intent_changxiaoxiaoshuo_5.putExtras(bundle_changxiaoxiaoshuo_5);
					intent_changxiaoxiaoshuo_5.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_changxiaoxiaoshuo_5);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
					
				// Section "more" with its own fixed class id; the five sections that set an id
				// each use a different string.
				case R.id.bookcity_pingshuquyi_more:
					Intent pingshuquyi_more = new Intent();					
					ClassEntity classEntity_pingshuquyi = new ClassEntity();
					classEntity_pingshuquyi.setClassNameCode("评书曲艺");
					classEntity_pingshuquyi.setClassIdNo("CLS19000102");
					Bundle bundle_pingshuquyi_more = new Bundle();
					bundle_pingshuquyi_more.putSerializable("book_class_info", classEntity_pingshuquyi);
					pingshuquyi_more.putExtras(bundle_pingshuquyi_more);
					pingshuquyi_more.setClass(getActivity(), BookFenLeiListActivity.class);
					startActivity(pingshuquyi_more);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Same pattern as the other covers with shorter local names; pingshuList index 0
				// matches the first cover drawn from it.
				case R.id.bookcity_pingshuquyi_iv_1:
					Intent intent1 = new Intent();
			        Bundle bundle1 = new Bundle();
			        bundle1.putSerializable(StaticString.KEY_BOOK_INFO, pingshuList.get(0));
			        intent1.putExtras(bundle1);
					intent1.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent1);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_pingshuquyi_iv_2:
					Intent intent2 = new Intent();
			        Bundle bundle2 = new Bundle();
			        bundle2.putSerializable(StaticString.KEY_BOOK_INFO, pingshuList.get(1));
			        intent2.putExtras(bundle2);
					intent2.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent2);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_pingshuquyi_iv_3:
					Intent intent3 = new Intent();
			        Bundle bundle3 = new Bundle();
			        bundle3.putSerializable(StaticString.KEY_BOOK_INFO, pingshuList.get(2));
			        intent3.putExtras(bundle3);
					intent3.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent3);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_pingshuquyi_iv_4:
					Intent intent4 = new Intent();
			        Bundle bundle4 = new Bundle();
			        bundle4.putSerializable(StaticString.KEY_BOOK_INFO, pingshuList.get(3));
			        intent4.putExtras(bundle4);
					intent4.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent4);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_pingshuquyi_iv_5:
					Intent intent5 = new Intent();
			        Bundle bundle5 = new Bundle();
			        bundle5.putSerializable(StaticString.KEY_BOOK_INFO, pingshuList.get(4));
			        intent5.putExtras(bundle5);
					intent5.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent5);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
					
				// Section "more" for jingguanyangshengList; again name plus fixed class id under
				// "book_class_info".
				case R.id.bookcity_jingguanyangsheng_more:
					Intent jingguanyangsheng_more = new Intent();					
					ClassEntity classEntity_jingguanyangsheng = new ClassEntity();
					classEntity_jingguanyangsheng.setClassNameCode("经管养生");
					classEntity_jingguanyangsheng.setClassIdNo("CLS19000103");
					Bundle bundle_jingguanyangsheng_more = new Bundle();
					bundle_jingguanyangsheng_more.putSerializable("book_class_info", classEntity_jingguanyangsheng);
					jingguanyangsheng_more.putExtras(bundle_jingguanyangsheng_more);
					jingguanyangsheng_more.setClass(getActivity(), BookFenLeiListActivity.class);
					startActivity(jingguanyangsheng_more);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Index 0 of jingguanyangshengList, filled from the "jingguanList" key.
				case R.id.bookcity_jingguanyangsheng_iv_1:
					Intent intent_jingguanyangsheng_1 = new Intent();
					Bundle bundle_jingguanyangsheng_1 = new Bundle();
					bundle_jingguanyangsheng_1.putSerializable(StaticString.KEY_BOOK_INFO, jingguanyangshengList.get(0));
					intent_jingguanyangsheng_1.putExtras(bundle_jingguanyangsheng_1);
					intent_jingguanyangsheng_1.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_jingguanyangsheng_1);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_jingguanyangsheng_iv_2:
					Intent intent_jingguanyangsheng_2 = new Intent();
					Bundle bundle_jingguanyangsheng_2 = new Bundle();
					bundle_jingguanyangsheng_2.putSerializable(StaticString.KEY_BOOK_INFO, jingguanyangshengList.get(1));
					intent_jingguanyangsheng_2.putExtras(bundle_jingguanyangsheng_2);
					intent_jingguanyangsheng_2.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_jingguanyangsheng_2);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_jingguanyangsheng_iv_3:
					Intent intent_jingguanyangsheng_3 = new Intent();
					Bundle bundle_jingguanyangsheng_3 = new Bundle();
					bundle_jingguanyangsheng_3.putSerializable(StaticString.KEY_BOOK_INFO, jingguanyangshengList.get(2));
					intent_jingguanyangsheng_3.putExtras(bundle_jingguanyangsheng_3);
					intent_jingguanyangsheng_3.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_jingguanyangsheng_3);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_jingguanyangsheng_iv_4:
					Intent intent_jingguanyangsheng_4 = new Intent();
					Bundle bundle_jingguanyangsheng_4 = new Bundle();
					bundle_jingguanyangsheng_4.putSerializable(StaticString.KEY_BOOK_INFO, jingguanyangshengList.get(3));
					intent_jingguanyangsheng_4.putExtras(bundle_jingguanyangsheng_4);
					intent_jingguanyangsheng_4.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_jingguanyangsheng_4);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_jingguanyangsheng_iv_5:
					Intent intent_jingguanyangsheng_5 = new Intent();
					Bundle bundle_jingguanyangsheng_5 = new Bundle();
					bundle_jingguanyangsheng_5.putSerializable(StaticString.KEY_BOOK_INFO, jingguanyangshengList.get(4));
					intent_jingguanyangsheng_5.putExtras(bundle_jingguanyangsheng_5);
					intent_jingguanyangsheng_5.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_jingguanyangsheng_5);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
					
				// Section "more" for ertongwenxueList; name plus fixed class id under
				// "book_class_info".
				case R.id.bookcity_ertongwenxue_more:
					Intent ertongwenxue_more = new Intent();					
					ClassEntity classEntity_ertongwenxue = new ClassEntity();
					classEntity_ertongwenxue.setClassNameCode("儿童文学");
					classEntity_ertongwenxue.setClassIdNo("CLS19000104");
					Bundle bundle_ertongwenxue_more = new Bundle();
					bundle_ertongwenxue_more.putSerializable("book_class_info", classEntity_ertongwenxue);
					ertongwenxue_more.putExtras(bundle_ertongwenxue_more);
					ertongwenxue_more.setClass(getActivity(), BookFenLeiListActivity.class);
					startActivity(ertongwenxue_more);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Index 0 of ertongwenxueList, filled from the "ertongList" key.
				case R.id.bookcity_ertongwenxue_iv_1:
					Intent intent_ertongwenxue_1 = new Intent();
					Bundle bundle_ertongwenxue_1 = new Bundle();
					bundle_ertongwenxue_1.putSerializable(StaticString.KEY_BOOK_INFO, ertongwenxueList.get(0));
					intent_ertongwenxue_1.putExtras(bundle_ertongwenxue_1);
					intent_ertongwenxue_1.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_ertongwenxue_1);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_ertongwenxue_iv_2:
					Intent intent_ertongwenxue_2 = new Intent();
					Bundle bundle_ertongwenxue_2 = new Bundle();
					bundle_ertongwenxue_2.putSerializable(StaticString.KEY_BOOK_INFO, ertongwenxueList.get(1));
					intent_ertongwenxue_2.putExtras(bundle_ertongwenxue_2);
					intent_ertongwenxue_2.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_ertongwenxue_2);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_ertongwenxue_iv_3:
					Intent intent_ertongwenxue_3 = new Intent();
					Bundle bundle_ertongwenxue_3 = new Bundle();
					bundle_ertongwenxue_3.putSerializable(StaticString.KEY_BOOK_INFO, ertongwenxueList.get(2));
					intent_ertongwenxue_3.putExtras(bundle_ertongwenxue_3);
					intent_ertongwenxue_3.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_ertongwenxue_3);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_ertongwenxue_iv_4:
					Intent intent_ertongwenxue_4 = new Intent();
					Bundle bundle_ertongwenxue_4 = new Bundle();
					bundle_ertongwenxue_4.putSerializable(StaticString.KEY_BOOK_INFO, ertongwenxueList.get(3));
					intent_ertongwenxue_4.putExtras(bundle_ertongwenxue_4);
					intent_ertongwenxue_4.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_ertongwenxue_4);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_ertongwenxue_iv_5:
					Intent intent_ertongwenxue_5 = new Intent();
					Bundle bundle_ertongwenxue_5 = new Bundle();
					bundle_ertongwenxue_5.putSerializable(StaticString.KEY_BOOK_INFO, ertongwenxueList.get(4));
					intent_ertongwenxue_5.putExtras(bundle_ertongwenxue_5);
					intent_ertongwenxue_5.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_ertongwenxue_5);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
					
				// Section "more" for zongyiyuleList; name plus fixed class id under
				// "book_class_info".
				case R.id.bookcity_zongyiyule_more:
					Intent zongyiyule_more = new Intent();					
					ClassEntity classEntity_zongyiyule = new ClassEntity();
					classEntity_zongyiyule.setClassNameCode("综艺娱乐");
					classEntity_zongyiyule.setClassIdNo("CLS19000105");
					Bundle bundle_zongyiyule_more = new Bundle();
					bundle_zongyiyule_more.putSerializable("book_class_info", classEntity_zongyiyule);
					zongyiyule_more.putExtras(bundle_zongyiyule_more);
					zongyiyule_more.setClass(getActivity(), BookFenLeiListActivity.class);
					startActivity(zongyiyule_more);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				// Index 0 of zongyiyuleList, filled from the "zongyiList" key.
				case R.id.bookcity_zongyiyule_iv_1:
					Intent intent_zongyiyule_1 = new Intent();
					Bundle bundle_zongyiyule_1 = new Bundle();
					bundle_zongyiyule_1.putSerializable(StaticString.KEY_BOOK_INFO, zongyiyuleList.get(0));
					intent_zongyiyule_1.putExtras(bundle_zongyiyule_1);
					intent_zongyiyule_1.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_zongyiyule_1);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_zongyiyule_iv_2:
					Intent intent_zongyiyule_2 = new Intent();
					Bundle bundle_zongyiyule_2 = new Bundle();
					bundle_zongyiyule_2.putSerializable(StaticString.KEY_BOOK_INFO, zongyiyuleList.get(1));
					intent_zongyiyule_2.putExtras(bundle_zongyiyule_2);
					intent_zongyiyule_2.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_zongyiyule_2);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_zongyiyule_iv_3:
					Intent intent_zongyiyule_3 = new Intent();
					Bundle bundle_zongyiyule_3 = new Bundle();
					bundle_zongyiyule_3.putSerializable(StaticString.KEY_BOOK_INFO, zongyiyuleList.get(2));
					intent_zongyiyule_3.putExtras(bundle_zongyiyule_3);
					intent_zongyiyule_3.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_zongyiyule_3);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_zongyiyule_iv_4:
					Intent intent_zongyiyule_4 = new Intent();
					Bundle bundle_zongyiyule_4 = new Bundle();
					bundle_zongyiyule_4.putSerializable(StaticString.KEY_BOOK_INFO, zongyiyuleList.get(3));
					intent_zongyiyule_4.putExtras(bundle_zongyiyule_4);
					intent_zongyiyule_4.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_zongyiyule_4);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.bookcity_zongyiyule_iv_5:
					Intent intent_zongyiyule_5 = new Intent();
					Bundle bundle_zongyiyule_5 = new Bundle();
					bundle_zongyiyule_5.putSerializable(StaticString.KEY_BOOK_INFO, zongyiyuleList.get(4));
					intent_zongyiyule_5.putExtras(bundle_zongyiyule_5);
					intent_zongyiyule_5.setClass(getActivity(), BookDetailActivity.class);
					startActivity(intent_zongyiyule_5);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;					
				// Each of the 39 registered views has its own case, so this branch is reached only
				// if all_listener is attached to some other view.
				default:
					break;
				}
			} catch (NullPointerException | IndexOutOfBoundsException e) {
				// A cover or topic whose entry is not in its list (no reply yet, or a shorter one
				// than the views still show) opens nothing.
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Taken from the inherited handler, so its target is already set and sendToTarget delivers
		// it there; no what, arg or object is set, so the handler's own code decides what follows.
		Message message = handler.obtainMessage();
		message.sendToTarget();		
	}
	
	/**
	 * Starts the book-city request; the three callbacks below all end in initData, either with
	 * fresh data or with the cached copy.
	 */
	@Override
	public void request() {
		// Passes the hosting activity as context and the class name as tag; which callbacks run,
		// and in what order, is decided by RequestService.
		RequestService.getBookCity(getActivity(), tag, new RequestCallBack() {
			
			@Override
			public void onPrepare(Context context) {
				// Draws the last saved response, if any, so the page can show content before a new
				// reply arrives; a null result means nothing has been saved yet and the views keep
				// their layout defaults.
				ResponseEntity response = SharedPreferenceUtil.getBookCity();
				if(response != null) {
					initData(response);
				}
				
			}
			
			@Override
			public void onResponse(ResponseEntity response) {
				// Saved before drawing, so the cache holds this response even if initData later
				// fails partway through it; onPrepare and onMessage read this saved copy.
				SharedPreferenceUtil.saveBookCity(response);
				// Redraws every section and replaces all eight list fields, so later taps act on
				// this response.
				initData(response);	
			}
			
			@Override
			public void onMessage() {
				// Same cache fallback as onPrepare: with a saved response the page is redrawn from
				// it, otherwise nothing changes.
				ResponseEntity response = SharedPreferenceUtil.getBookCity();
				if(response != null) {
					initData(response);
				}				
			}
		});
	}
	
	/**
	 * Builds the options used only for the two topic images; book covers are loaded without
	 * options and so use the loader's own defaults.
	 */
	private void initDisplayOptions() {
		// The same default drawable is shown while loading, for an empty URL and on failure;
		// images are cached in memory and on disk, and corners are rounded with a radius of 18
		// pixels.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bookcity_zhuanti_iv_default)
				.showImageForEmptyUri(R.drawable.bookcity_zhuanti_iv_default)
				.showImageOnFail(R.drawable.bookcity_zhuanti_iv_default)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(18)).build();
		// Runs once per fragment instance from onCreate; it does not configure the loader, so
		// ImageLoader must be initialised elsewhere before any image is displayed.
		mImageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Parses and draws the eight lists in a fixed order: banner, topics, then the six sections;
	 * each list is stored in its field just before its views are drawn from it.
	 */
	private void initData(ResponseEntity response) {
		// One try covers the whole method, so the first exception stops all later steps; lists
		// already parsed keep their new values, while later lists and views keep whatever they
		// held before.
		try {
			// 初始化首页广告栏
			galleryBookList = JsonUtil.jsonMapToList(
					response.getModelData(), "galleryBookList", GalleryEntity.class);
			// The side buffer is set to the banner count; with 5 banner entries it is 5, and a
			// null list throws here before the adapter is replaced.
			viewFlow.setmSideBuffer(galleryBookList.size());
			// A new adapter is built from the freshly parsed list on every call, so each redraw
			// replaces the banner's contents.
			viewFlow.setAdapter(new ImageAdapter(getActivity(), galleryBookList));
			// Auto-advance interval in milliseconds: 3000 means a new banner page every three
			// seconds once the timer runs.
			viewFlow.setTimeSpan(3000L);
			// Starting position is three times the banner count; for 5 entries the selection is
			// 15, for 0 entries it is 0.
			viewFlow.setSelection(galleryBookList.size() * 3);
			// Started only after the adapter and selection are set, so the timer advances from the
			// chosen starting page.
			viewFlow.startAutoFlowTimer();
			
			// 专题
			zhuanTiList = JsonUtil.jsonMapToList(
					response.getModelData(), "zhuanTiList", ZhuanTiEntity.class);
			// The image URL is stored as the view's tag before loading; initData does the same for
			// every cover.
			bookcity_zhuanti_iv_left.setTag(zhuanTiList.get(0).getImageUrl());
			// Uses the rounded, cached options built in initDisplayOptions, unlike the book covers
			// below.
			mImageLoader.displayImage(zhuanTiList.get(0).getImageUrl(), bookcity_zhuanti_iv_left, options);
			bookcity_zhuanti_iv_right.setTag(zhuanTiList.get(1).getImageUrl());
			// Needs a second topic; with a one-entry zhuanTiList, get(1) throws and the catch ends
			// initData, leaving all six sections undrawn from this response.
			mImageLoader.displayImage(zhuanTiList.get(1).getImageUrl(), bookcity_zhuanti_iv_right, options);
			
			// 新书推荐
			tuijianList = JsonUtil.jsonMapToList(
					response.getModelData(), "tuijianList", BookEntity.class);			
			// Each slot sets title, tag and image in that order; if tuijianList has only 3
			// entries, get(3) throws after slot 3, slots 4 and 5 keep old contents, and tapping
			// cover 4 then opens nothing.
			bookcity_xinshu_tv_1.setText(tuijianList.get(0).getBNameCode());
			bookcity_xinshu_iv_1.setTag(tuijianList.get(0).getBImageCode());
			// Loaded without display options, so no stub, rounding or caching from the topic
			// options applies to covers.
			ImageLoader.getInstance().displayImage(tuijianList.get(0).getBImageCode(), bookcity_xinshu_iv_1);
			bookcity_xinshu_tv_2.setText(tuijianList.get(1).getBNameCode());
			bookcity_xinshu_iv_2.setTag(tuijianList.get(1).getBImageCode());
			ImageLoader.getInstance().displayImage(tuijianList.get(1).getBImageCode(), bookcity_xinshu_iv_2);
			bookcity_xinshu_tv_3.setText(tuijianList.get(2).getBNameCode());
			bookcity_xinshu_iv_3.setTag(tuijianList.get(2).getBImageCode());
			ImageLoader.getInstance().displayImage(tuijianList.get(2).getBImageCode(), bookcity_xinshu_iv_3);
			bookcity_xinshu_tv_4.setText(tuijianList.get(3).getBNameCode());
			bookcity_xinshu_iv_4.setTag(tuijianList.get(3).getBImageCode());
			ImageLoader.getInstance().displayImage(tuijianList.get(3).getBImageCode(), bookcity_xinshu_iv_4);
			bookcity_xinshu_tv_5.setText(tuijianList.get(4).getBNameCode());
			bookcity_xinshu_iv_5.setTag(tuijianList.get(4).getBImageCode());
			ImageLoader.getInstance().displayImage(tuijianList.get(4).getBImageCode(), bookcity_xinshu_iv_5);
			
			// 畅销小说
			changxiaoxiaoshuoList = JsonUtil.jsonMapToList(
					response.getModelData(), "changxiaoList", BookEntity.class);			
			// The list is read from the "changxiaoList" key; like every section, five entries are
			// required or drawing stops at the first missing index.
			bookcity_changxiaoxiaoshuo_tv_1.setText(changxiaoxiaoshuoList.get(0).getBNameCode());
			bookcity_changxiaoxiaoshuo_iv_1.setTag(changxiaoxiaoshuoList.get(0).getBImageCode());
			ImageLoader.getInstance().displayImage(changxiaoxiaoshuoList.get(0).getBImageCode(), bookcity_changxiaoxiaoshuo_iv_1);
			bookcity_changxiaoxiaoshuo_tv_2.setText(changxiaoxiaoshuoList.get(1).getBNameCode());
			bookcity_changxiaoxiaoshuo_iv_2.setTag(changxiaoxiaoshuoList.get(1).getBImageCode());
			ImageLoader.getInstance().displayImage(changxiaoxiaoshuoList.get(1).getBImageCode(), bookcity_changxiaoxiaoshuo_iv_2);
			bookcity_changxiaoxiaoshuo_tv_3.setText(changxiaoxiaoshuoList.get(2).getBNameCode());
			bookcity_changxiaoxiaoshuo_iv_3.setTag(changxiaoxiaoshuoList.get(2).getBImageCode());
			ImageLoader.getInstance().displayImage(changxiaoxiaoshuoList.get(2).getBImageCode(), bookcity_changxiaoxiaoshuo_iv_3);
			bookcity_changxiaoxiaoshuo_tv_4.setText(changxiaoxiaoshuoList.get(3).getBNameCode());
			bookcity_changxiaoxiaoshuo_iv_4.setTag(changxiaoxiaoshuoList.get(3).getBImageCode());
			ImageLoader.getInstance().displayImage(changxiaoxiaoshuoList.get(3).getBImageCode(), bookcity_changxiaoxiaoshuo_iv_4);
			bookcity_changxiaoxiaoshuo_tv_5.setText(changxiaoxiaoshuoList.get(4).getBNameCode());
			bookcity_changxiaoxiaoshuo_iv_5.setTag(changxiaoxiaoshuoList.get(4).getBImageCode());
			ImageLoader.getInstance().displayImage(changxiaoxiaoshuoList.get(4).getBImageCode(), bookcity_changxiaoxiaoshuo_iv_5);
			
			// 评书曲艺
			pingshuList = JsonUtil.jsonMapToList(
					response.getModelData(), "pingshuList", BookEntity.class);			
			// Drawn from the "pingshuList" key; reached only if the banner, topics and first two
			// sections all drew without an exception.
			bookcity_pingshuquyi_tv_1.setText(pingshuList.get(0).getBNameCode());
			bookcity_pingshuquyi_iv_1.setTag(pingshuList.get(0).getBImageCode());
			ImageLoader.getInstance().displayImage(pingshuList.get(0).getBImageCode(), bookcity_pingshuquyi_iv_1);
			bookcity_pingshuquyi_tv_2.setText(pingshuList.get(1).getBNameCode());
			bookcity_pingshuquyi_iv_2.setTag(pingshuList.get(1).getBImageCode());
			ImageLoader.getInstance().displayImage(pingshuList.get(1).getBImageCode(), bookcity_pingshuquyi_iv_2);
			bookcity_pingshuquyi_tv_3.setText(pingshuList.get(2).getBNameCode());
			bookcity_pingshuquyi_iv_3.setTag(pingshuList.get(2).getBImageCode());
			ImageLoader.getInstance().displayImage(pingshuList.get(2).getBImageCode(), bookcity_pingshuquyi_iv_3);
			bookcity_pingshuquyi_tv_4.setText(pingshuList.get(3).getBNameCode());
			bookcity_pingshuquyi_iv_4.setTag(pingshuList.get(3).getBImageCode());
			ImageLoader.getInstance().displayImage(pingshuList.get(3).getBImageCode(), bookcity_pingshuquyi_iv_4);
			bookcity_pingshuquyi_tv_5.setText(pingshuList.get(4).getBNameCode());
			bookcity_pingshuquyi_iv_5.setTag(pingshuList.get(4).getBImageCode());
			ImageLoader.getInstance().displayImage(pingshuList.get(4).getBImageCode(), bookcity_pingshuquyi_iv_5);
			
			// 经管养生
			jingguanyangshengList = JsonUtil.jsonMapToList(
					response.getModelData(), "jingguanList", BookEntity.class);			
			// Drawn from the "jingguanList" key with the same five-slot sequence.
			bookcity_jingguanyangsheng_tv_1.setText(jingguanyangshengList.get(0).getBNameCode());
			bookcity_jingguanyangsheng_iv_1.setTag(jingguanyangshengList.get(0).getBImageCode());
			ImageLoader.getInstance().displayImage(jingguanyangshengList.get(0).getBImageCode(), bookcity_jingguanyangsheng_iv_1);
			bookcity_jingguanyangsheng_tv_2.setText(jingguanyangshengList.get(1).getBNameCode());
			bookcity_jingguanyangsheng_iv_2.setTag(jingguanyangshengList.get(1).getBImageCode());
			ImageLoader.getInstance().displayImage(jingguanyangshengList.get(1).getBImageCode(), bookcity_jingguanyangsheng_iv_2);
			bookcity_jingguanyangsheng_tv_3.setText(jingguanyangshengList.get(2).getBNameCode());
			bookcity_jingguanyangsheng_iv_3.setTag(jingguanyangshengList.get(2).getBImageCode());
			ImageLoader.getInstance().displayImage(jingguanyangshengList.get(2).getBImageCode(), bookcity_jingguanyangsheng_iv_3);
			bookcity_jingguanyangsheng_tv_4.setText(jingguanyangshengList.get(3).getBNameCode());
			bookcity_jingguanyangsheng_iv_4.setTag(jingguanyangshengList.get(3).getBImageCode());
			ImageLoader.getInstance().displayImage(jingguanyangshengList.get(3).getBImageCode(), bookcity_jingguanyangsheng_iv_4);
			bookcity_jingguanyangsheng_tv_5.setText(jingguanyangshengList.get(4).getBNameCode());
			bookcity_jingguanyangsheng_iv_5.setTag(jingguanyangshengList.get(4).getBImageCode());
			ImageLoader.getInstance().displayImage(jingguanyangshengList.get(4).getBImageCode(), bookcity_jingguanyangsheng_iv_5);
			
			// 儿童文学
			ertongwenxueList = JsonUtil.jsonMapToList(
					response.getModelData(), "ertongList", BookEntity.class);			
			// Drawn from the "ertongList" key with the same five-slot sequence.
			bookcity_ertongwenxue_tv_1.setText(ertongwenxueList.get(0).getBNameCode());
			bookcity_ertongwenxue_iv_1.setTag(ertongwenxueList.get(0).getBImageCode());
			ImageLoader.getInstance().displayImage(ertongwenxueList.get(0).getBImageCode(), bookcity_ertongwenxue_iv_1);
			bookcity_ertongwenxue_tv_2.setText(ertongwenxueList.get(1).getBNameCode());
			bookcity_ertongwenxue_iv_2.setTag(ertongwenxueList.get(1).getBImageCode());
			ImageLoader.getInstance().displayImage(ertongwenxueList.get(1).getBImageCode(), bookcity_ertongwenxue_iv_2);
			bookcity_ertongwenxue_tv_3.setText(ertongwenxueList.get(2).getBNameCode());
			bookcity_ertongwenxue_iv_3.setTag(ertongwenxueList.get(2).getBImageCode());
			ImageLoader.getInstance().displayImage(ertongwenxueList.get(2).getBImageCode(), bookcity_ertongwenxue_iv_3);
			bookcity_ertongwenxue_tv_4.setText(ertongwenxueList.get(3).getBNameCode());
			bookcity_ertongwenxue_iv_4.setTag(ertongwenxueList.get(3).getBImageCode());
			ImageLoader.getInstance().displayImage(ertongwenxueList.get(3).getBImageCode(), bookcity_ertongwenxue_iv_4);
			bookcity_ertongwenxue_tv_5.setText(ertongwenxueList.get(4).getBNameCode());
			bookcity_ertongwenxue_iv_5.setTag(ertongwenxueList.get(4).getBImageCode());
			ImageLoader.getInstance().displayImage(ertongwenxueList.get(4).getBImageCode(), bookcity_ertongwenxue_iv_5);
			
			// 综艺娱乐
			zongyiyuleList = JsonUtil.jsonMapToList(
					response.getModelData(), "zongyiList", BookEntity.class);			
			// Drawn from the "zongyiList" key; the last section, so it is updated only when every
			// earlier step succeeded.
			bookcity_zongyiyule_tv_1.setText(zongyiyuleList.get(0).getBNameCode());
			bookcity_zongyiyule_iv_1.setTag(zongyiyuleList.get(0).getBImageCode());
			ImageLoader.getInstance().displayImage(zongyiyuleList.get(0).getBImageCode(), bookcity_zongyiyule_iv_1);
			bookcity_zongyiyule_tv_2.setText(zongyiyuleList.get(1).getBNameCode());
			bookcity_zongyiyule_iv_2.setTag(zongyiyuleList.get(1).getBImageCode());
			ImageLoader.getInstance().displayImage(zongyiyuleList.get(1).getBImageCode(), bookcity_zongyiyule_iv_2);
			bookcity_zongyiyule_tv_3.setText(zongyiyuleList.get(2).getBNameCode());
			bookcity_zongyiyule_iv_3.setTag(zongyiyuleList.get(2).getBImageCode());
			ImageLoader.getInstance().displayImage(zongyiyuleList.get(2).getBImageCode(), bookcity_zongyiyule_iv_3);
			bookcity_zongyiyule_tv_4.setText(zongyiyuleList.get(3).getBNameCode());
			bookcity_zongyiyule_iv_4.setTag(zongyiyuleList.get(3).getBImageCode());
			ImageLoader.getInstance().displayImage(zongyiyuleList.get(3).getBImageCode(), bookcity_zongyiyule_iv_4);
			bookcity_zongyiyule_tv_5.setText(zongyiyuleList.get(4).getBNameCode());
			bookcity_zongyiyule_iv_5.setTag(zongyiyuleList.get(4).getBImageCode());
			ImageLoader.getInstance().displayImage(zongyiyuleList.get(4).getBImageCode(), bookcity_zongyiyule_iv_5);
		} catch (Exception e) {
			// The only trace of a failed draw is this stack trace in the log; the page keeps
			// whatever was drawn before the failure.
			e.printStackTrace();
		}
	}

}
