/*
 * Builds the book-city tab as a fragment whose view is a strip of labels over a ViewPager of three
 * pages made once in onCreate. Swiping reports the new page through onPageSelected, and tapping a
 * label moves the pager; both paths end in selectTab, which recolours the labels. The two nested
 * pages post a message to their base fragment's handler once their activity exists, and fill their
 * lists in request(). They read the saved reply from SharedPreferenceUtil in onPrepare and
 * onMessage, and save each new reply in onResponse before showing it.
 */
package com.ixvario.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.adapter.BookCityFenLeiGridViewAdapter;
import com.ixvario.android.adapter.BookCityYanBoZheAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.ClassEntity;
import com.ixvario.android.entity.QueryTagInfoEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.fragment.BaseFragment;
import com.ixvario.android.fragment.BookCityTuiJianFragment;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The book-city tab: three pages (推荐 / 分类 / 演播) in a ViewPager, switched by swiping or by
 * tapping their labels in the strip above it. The pages go through the activity's FragmentManager,
 * since this fragment library has no child fragment manager.
 */
public class BookCityActivity extends Fragment {

	/**
	 * Opaque ARGB colours that selectTab sets on the selected label and on all the others.
	 */
	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = 0xFF333333;

	private ViewPager mViewPager;
	private LinearLayout rg_nav_content;
	/**
	 * Filled in onCreate rather than onCreateView, so a recreated view gets the same page
	 * instances; index i is both page i of the pager and label i of the strip.
	 */
	private List<Fragment> pages = new ArrayList<Fragment>(3);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pages.add(new BookCityTuiJianFragment());
		pages.add(new FenLeiPage());
		pages.add(new YanBoPage());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_city_title, container, false);
		rg_nav_content = (LinearLayout) view.findViewById(R.id.rg_nav_content_know);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager_know);
		// The pages stay alive while the others show, so none of them loads twice.
		mViewPager.setOffscreenPageLimit(pages.size() - 1);
		// getItem hands out the held instances, so the pager shows the pages built in onCreate
		// instead of making new ones.
		mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}
		});
		// Keeps the labels in step when the user swipes between pages.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Each child of the strip is wired to the page at its own index, so the children must be
		// in page order and be no more than the pages.
		for (int i = 0; i < rg_nav_content.getChildCount(); i++) {
			final int index = i;
			rg_nav_content.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
					// Also called directly because the pager reports no page change when the
					// tapped page is already the current one.
					selectTab(index);
				}
			});
		}
		// Marks the first label, matching the pager's starting page 0.
		selectTab(0);
		return view;
	}

	/** Marks the label of the page at index as the selected one. */
	private void selectTab(int index) {
		// Every child is cast to TextView, so the strip may hold only TextViews; with index 1 the
		// second label gets COLOR_SELECTED and the rest COLOR_NORMAL.
		for (int i = 0; i < rg_nav_content.getChildCount(); i++) {
			TextView tab = (TextView) rg_nav_content.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * 分类: every class of the book city with its types in a grid; a type opens its book list
	 * (through BookCityFenLeiGridViewAdapter). Cached like the recommendation page.
	 */
	public static class FenLeiPage extends BaseFragment {
		/** Columns of a class's type grid, as set in book_city_fenlei_group_item. */
		private static final int COLUMNS = 4;
		/** Vertical spacing of the type grid in dp, as set in book_city_fenlei_group_item. */
		private static final int SPACING_DP = 8;

		/**
		 * Names this page's requests when they are handed to RequestService.
		 */
		private String tag = this.getClass().getName();
		private ListView listView;
		/**
		 * Assigned by initData before the adapter is set, since ClassAdapter reads it for every
		 * row.
		 */
		private List<ClassEntity> classList;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.book_city_fenlei_fragment, container, false);
			listView = (ListView) view.findViewById(R.id.bookcity_listview);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Posts an empty message to BaseFragment's handler instead of calling request() here.
			Message message = handler.obtainMessage();
			message.sendToTarget();
		}

		@Override
		public void request() {
			RequestService.getClassList(getActivity(), tag, new RequestCallBack() {

				@Override
				public void onPrepare(Context context) {
					// Draws on the last saved class list; null means none has been saved and the
					// list is left as it is.
					ResponseEntity response = SharedPreferenceUtil.getClassList();
					if (response != null) {
						initData(response);
					}
				}

				@Override
				public void onResponse(ResponseEntity response) {
					// Saved before being shown, so later onPrepare and onMessage calls read this
					// reply.
					SharedPreferenceUtil.saveClassList(response);
					initData(response);
				}

				@Override
				public void onMessage() {
					ResponseEntity response = SharedPreferenceUtil.getClassList();
					if (response != null) {
						initData(response);
					}
				}
			});
		}

		private void initData(ResponseEntity response) {
			try {
				// If parsing fails, the exception is printed and the list keeps whatever adapter
				// it had.
				classList = JsonUtil.jsonMapToList(response.getModelData(), "classList",
						ClassEntity.class);
				listView.setAdapter(new ClassAdapter());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** One row per class: its name over the grid of its types. */
		private class ClassAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return classList.size();
			}

			@Override
			public Object getItem(int position) {
				return classList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row keeps its views, but the name, the grid adapter and the grid
				// height are all set again below for the new class.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.book_city_fenlei_group_item, parent, false);
				}
				ClassEntity classEntity = classList.get(position);
				TextView name = (TextView) convertView.findViewById(R.id.bookcity_fenlei_group_tv);
				GridView grid = (GridView) convertView
						.findViewById(R.id.bookcity_fenlei_child_gridview);
				name.setText(classEntity.getClassNameCode());
				BookCityFenLeiGridViewAdapter gridAdapter = new BookCityFenLeiGridViewAdapter(
						getActivity(), classEntity.getTypeList());
				grid.setAdapter(gridAdapter);
				// A grid inside a list row does not size itself to its rows, so its height is set
				// to that of all its rows.
				int rows = (gridAdapter.getCount() + COLUMNS - 1) / COLUMNS;
				// Worked through: 10 types give rows = (10 + 3) / 4 = 3; with a first cell 120 px
				// tall and density 2, spacing is (int)(16 + 0.5) = 16 and height is 3 * 120 + 2 *
				// 16 = 392. A class with no types keeps height 0.
				int height = 0;
				if (rows > 0) {
					// Only the first cell is measured, so every cell is taken to be as tall as it;
					// UNSPECIFIED lets the cell report its natural height.
					View cell = gridAdapter.getView(0, null, grid);
					cell.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					// Adding 0.5f rounds the dp value to the nearest pixel instead of truncating
					// it.
					int spacing = (int) (SPACING_DP
							* getResources().getDisplayMetrics().density + 0.5f);
					height = rows * cell.getMeasuredHeight() + (rows - 1) * spacing;
				}
				ViewGroup.LayoutParams params = grid.getLayoutParams();
				// The params come from the inflated row layout, so they exist here even before the
				// row is attached.
				params.height = height;
				grid.setLayoutParams(params);
				return convertView;
			}
		}
	}

	/**
	 * 演播: the announcers; an announcer opens the list of his books. Cached like the
	 * recommendation page.
	 */
	public static class YanBoPage extends BaseFragment {
		private String tag = this.getClass().getName();
		private ListView listView;
		/**
		 * The adapter and the click handler both index this list, so a row's position picks the
		 * announcer that row shows.
		 */
		private List<QueryTagInfoEntity> announcerList;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.book_city_yanbo_fragment, container, false);
			listView = (ListView) view.findViewById(R.id.bookcity_yanbozhe_listview);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 没有网络时只提示
					if (EnvironmentUtils.getNetworkStatus(getActivity()) == EnvironmentUtils.NO_INTNET_CONNECTION) {
						Toast.makeText(getActivity(), "网络不给力,请检查网络", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The whole announcer entity travels as a Serializable under
						// book_type_info for YanBoZheBookListActivity to read.
						bundle.putSerializable("book_type_info", announcerList.get(position));
						intent.putExtras(bundle);
						intent.setClass(getActivity(), YanBoZheBookListActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					}
				}
			});
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The same deferred start as FenLeiPage.
			Message message = handler.obtainMessage();
			message.sendToTarget();
		}

		@Override
		public void request() {
			RequestService.getAnnouncerList(getActivity(), tag, new RequestCallBack() {

				@Override
				public void onPrepare(Context context) {
					ResponseEntity response = SharedPreferenceUtil.getAnnouncerList();
					if (response != null) {
						initData(response);
					}
				}

				@Override
				public void onResponse(ResponseEntity response) {
					// Saved first, as in FenLeiPage, so later onPrepare and onMessage calls read
					// this reply.
					SharedPreferenceUtil.saveAnnouncerList(response);
					initData(response);
				}

				@Override
				public void onMessage() {
					ResponseEntity response = SharedPreferenceUtil.getAnnouncerList();
					if (response != null) {
						initData(response);
					}
				}
			});
		}

		private void initData(ResponseEntity response) {
			try {
				// A parse failure is printed and leaves the list as it was.
				announcerList = JsonUtil.jsonMapToList(response.getModelData(), "announcerList",
						QueryTagInfoEntity.class);
				listView.setAdapter(new BookCityYanBoZheAdapter(getActivity(), announcerList));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
