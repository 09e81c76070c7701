/*
 * Shows the books that have downloaded audio, switching to an empty-state layout when the database
 * returns none, and opens LocalDownloadActivity for a tapped book. The list is read from
 * dataBaseService on create and again on every resume. Each read gets a new
 * MineLocalDownloadAdapter bound to the ListView. The activity also binds to DownLoadService and
 * registers a callback that pushes download progress into whichever adapter ld_adapter holds at
 * that moment. The binding made in onCreate is released in onDestroy.
 */
package com.ixvario.android.mineactivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvario.android.R;
import com.ixvario.android.activity.BaseActivity;
import com.ixvario.android.adapter.MineLocalDownloadAdapter;
import com.ixvario.android.core.DownLoadService;
import com.ixvario.android.core.callback.DownLoadCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.util.StaticString;

import java.util.ArrayList;
import java.util.List;

/**
 * 我本地音频/已下载
 */
public class LocalDownloadBookActivity extends BaseActivity {
	
	private ImageButton mine_ld_book_btn_back;
	
	private RelativeLayout   ld_book_layout;
	private ListView mine_book_ld_list;
	
	private MineLocalDownloadAdapter ld_adapter;
	
	//	下载的书list
	private List<BookEntity> bookEntityList = new ArrayList<BookEntity>();
	private BookEntity bookEntity = null;
	
	
	private Boolean down = false;
	
	/**
	 * Set in onServiceConnected and null until the service connection completes.
	 */
	private DownLoadService.MyBinder binder;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_local_download_book_list);
		initView();
		initData();
		lisener();
		// initData must run before initAdapterBook so the adapter is built over the freshly loaded
		// list; the service is bound after both, so the progress callback registered on connection
		// finds ld_adapter already set.
		initAdapterBook();
		
		
		Intent mIntent = new Intent(LocalDownloadBookActivity.this, DownLoadService.class);
		bindService(mIntent, conn, Context.BIND_AUTO_CREATE);
		
	}
	
	
	/**
	 * Empty state: hides the list and shows the placeholder layout in its place.
	 */
	private void nullData() {
		this.mine_book_ld_list.setVisibility(View.GONE);
		this.ld_book_layout.setVisibility(View.VISIBLE);
	}

	
	private void unnullData() {
		this.mine_book_ld_list.setVisibility(View.VISIBLE);
		this.ld_book_layout.setVisibility(View.GONE);
	}
	
	
	/**
	 * 数据
	 */
	public void initData(){
		// Replaces the list reference instead of refilling it, so an adapter built earlier keeps
		// the old list; initAdapterBook has to run afterwards for the new data to be shown.
		bookEntityList = dataBaseService.getDownloadBookEntityByBookId();
		if (bookEntityList.size() != 0) {
			unnullData();
		} else {
			nullData();
		}
	}
	
	
	/**
	 * 组件
	 */
	private void initView(){
		ld_book_layout = (RelativeLayout)findViewById(R.id.mine_local_download_book_layout);
		
		mine_ld_book_btn_back = (ImageButton)findViewById(R.id.mine_ld_book_btn_back);
		mine_book_ld_list = (ListView)findViewById(R.id.mine_book_ld_list);
//		去掉Listview的背景色和分割线		
		mine_book_ld_list.setCacheColorHint(0);
		mine_book_ld_list.setDividerHeight(0);
	}
	
	
	/**
	 * listener
	 */
	private void lisener(){
		//返回按钮
		mine_ld_book_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalDownloadBookActivity.this.finish();
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			}
		});
		
		
//		ListView的点击事件
		mine_book_ld_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes bookEntityList, which is the same list the current adapter was
				// built from.
				String bIdNo = bookEntityList.get(position).getBIdNo();

				// Only a book with a non-empty bIdNo opens the detail screen; any other tap does
				// nothing.
				if (bookEntityList.get(position) != null && bIdNo != null && bIdNo.length() > 0) {
					Intent intent = new Intent();
					// 使用Bundle传值
					Bundle bundle = new Bundle();
					// The whole book is serialized under KEY_BOOK_INFO for LocalDownloadActivity
					// to read.
					bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookEntityList.get(position));
					intent.putExtras(bundle);
					intent.setClass(LocalDownloadBookActivity.this,LocalDownloadActivity.class);
					startActivity(intent);
				}
			}
		});
		
	}
	
	
	
	/**
	 * 下载书Album页面的Adapter
	 */
	public void initAdapterBook() {
		ld_adapter = new MineLocalDownloadAdapter(LocalDownloadBookActivity.this, bookEntityList);
		mine_book_ld_list.setAdapter(ld_adapter);
//		将listview和adapter进行关联，修改某一行而不影响其他行
		this.ld_adapter.setListView(this.mine_book_ld_list);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//重新刷新数据
		initData();
		//重新刷新数据
		initAdapterBook();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide-right animation as the back button, then the event
		// still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * 下载中的Service
	 */
	 private ServiceConnection conn = new ServiceConnection() {
		
		/**
		 * 绑定后注册下载进度回调，刷新列表
		 */
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			
			binder = (DownLoadService.MyBinder)arg1;
			if (binder != null) {
				binder.update(new DownLoadCallBack() {
					@Override
					public void onSuccess(DownLoadAudio audio) {
						// Completion is reported through the same row update as progress, with a
						// fixed rate of 100.
						ld_adapter.updteView(audio, 100);
					}

					@Override
					public void onLoading(DownLoadAudio audio, int rate) {
						ld_adapter.updteView(audio, rate);
					}
				});
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};
	
	 
	@Override
	protected void onDestroy() {
		// Releases the binding made in onCreate before the activity is torn down.
		unbindService(conn);
		super.onDestroy();
	}
	
	
	
}
