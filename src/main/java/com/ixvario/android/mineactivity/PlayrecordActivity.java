/*
 * Shows the stored bookmarks as a play-history list and starts playback of a tapped book. onResume
 * builds the adapter from the database. startUpdaterProgress posts itself again on the handler
 * every second to reload the list and switch between the list, empty and loading layouts. A tap
 * copies the book, its cover bitmap and a zero-based position into ShareData, then fetches the
 * book's audio list and hands it to Player.mpBinder. The same handler takes RECORD_DEL messages
 * with a list position in arg1 and deletes that bookmark unless its book id matches the book
 * Player is holding.
 */
package com.ixvario.android.mineactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.activity.BaseActivity;
import com.ixvario.android.adapter.MinePlayrecordAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.StaticMethod;

import java.io.File;
import java.util.List;

/**
 * 
 * @describe 播放记录页面
 * 
 *
 */
public class PlayrecordActivity extends BaseActivity {

	private MinePlayrecordAdapter playrecord_adapter;//播放记录列表适配器
	private RelativeLayout playrecord_book_layout;//数据为空提示布局
	private RelativeLayout playrecord_layout_progress;//正在加载提示布局
	private ListView playrecord_book_list;//播放记录列表
	public static final int RECORD_DEL = 0;//删除播放记录
	/**
	 * Passed to RequestService as the request tag; it is the runtime class name of this activity.
	 */
	private String tag = getClass().getName();//标签
	/**
	 * Filled from dataBaseService.getBookMarkList; its indexes are the positions used by taps and
	 * by RECORD_DEL messages.
	 */
	private List<BookMarkEntity> listbook = null;//书签列表
	private List<AudioEntity> audioList;//音频列表
	/**
	 * Book chosen by the latest tap; request reads its BIdNo after the tap handler has set it.
	 */
	private BookEntity bookEntity=null;
	private Bitmap bitmap=null;
	private ImageButton playrecord_btn_back;
	
	/**
	 * 初始化操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_playrecord_booklist);
		initView();
		listener();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		playrecord_layout_progress= (RelativeLayout) findViewById(R.id.mine_playrecord_layout_progress);
		playrecord_book_layout = (RelativeLayout) findViewById(R.id.mine_playrecord_book_layout);
		playrecord_btn_back= (ImageButton)findViewById(R.id.mine_playrecord_btn_back);
		playrecord_btn_back.setOnClickListener(all_listener);
		playrecord_book_list = (ListView) findViewById(R.id.mine_playrecord_book_list);
		playrecord_book_list.setCacheColorHint(0);
		playrecord_book_list.setDividerHeight(0);

		// This first call runs before onResume creates the adapter, so it only schedules the next
		// tick; the once-a-second reload starts working after initData has run.
		startUpdaterProgress();//开始生成数据列表
	}
	
	/**
	 * 初始化监听器
	 */
	private void listener(){
		playrecord_book_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				playrecord_adapter.notifyDataSetChanged();//通知界面刷新
				if (listbook != null) {
					//根据书籍编号查询数据
					bookEntity =dataBaseService.getBookById(listbook.get(position).getBookId());
					// A cover already saved as the BIdNo plus .jpg under APP_IMAGE_PATH is
					// preferred; only when that file is absent is the bitmap built by
					// StaticMethod.getBitmap from the image code.
					String path = ShareData.APP_IMAGE_PATH + bookEntity.getBIdNo() + ".jpg";
					File mfile = new File(path);
					if(mfile.exists()){
						bitmap = BitmapFactory.decodeFile(path);
					}else{
						bitmap = StaticMethod.getBitmap(
								bookEntity.getBImageCode(), bookEntity.getBIdNo());
					}
					// Publishes the selection in static ShareData fields, which are shared beyond
					// this activity.
					ShareData.bookEntity = bookEntity;
					ShareData.bitmapsyk= bitmap;
					// Idx is one-based text; for Idx "3", book_pos becomes 2, and the same value
					// minus one is the start index passed to play below.
					ShareData.book_pos = Integer.parseInt(listbook.get(position).getIdx())-1;
					//请求书籍对应音频数据
					request(position);
				}

			}
			
		});
	
		
	}
	
	/**
	 * 请求书籍对应音频数据
	 * @param position
	 */
	private void request(final int position){
		// The reply arrives in onResponse; a null response is ignored and the user sees nothing.
		RequestService.getAudioListByBIdNo(bookEntity.getBIdNo(),"1",this,tag,new RequestCallBack(){

			@Override
			public void onResponse(ResponseEntity response) {
				if (response != null) {
					try {
						// A parsing or playback failure is printed and the user is told that
						// nothing plays.
						audioList = JsonUtil.jsonMapToList(
								response.getModelData(), "audioList",
								AudioEntity.class);
						
						// Runs before setCurrentBook switches the player to the tapped book.
						Player.mpBinder.updateNoteCurrPlayTime();
						//将书籍数据设置到播放器管理器中
						Player.mpBinder.setCurrentBook(bookEntity);
						//播放操作
						Player.mpBinder.play(audioList, Integer
								.parseInt(listbook.get(position).getIdx())-1, false);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(PlayrecordActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
	}
	
	/**
	 * 记录列表为空时显示空数据
	 */
	private void nullData() {
		playrecord_book_list.setVisibility(View.GONE);
		playrecord_book_layout.setVisibility(View.VISIBLE);
		playrecord_layout_progress.setVisibility(View.GONE);
	}

	/**
	 * 记录列表不为空时显示记录列表
	 */
	private void unnullData() {
		playrecord_book_list.setVisibility(View.VISIBLE);
		playrecord_book_layout.setVisibility(View.GONE);
		playrecord_layout_progress.setVisibility(View.GONE);
	}

	
	/**
	 * 每秒定时刷新数据
	 */
	public void startUpdaterProgress() {
		// Null until onResume's initData creates the adapter, so earlier ticks skip the reload but
		// still reschedule.
		if (playrecord_adapter != null) {
			//查询数据库中书签列表
			listbook = dataBaseService.getBookMarkList();
			//判断书签列表是否为空显示不同提示界面
			if (listbook.size() != 0)
				unnullData();
			else
				nullData();
			//刷新列表
			playrecord_adapter.setarrays(listbook);
			playrecord_adapter.notifyDataSetChanged();
		}
		Runnable nextRefresh = new Runnable() {
			public void run() {
				startUpdaterProgress();
			}
		};
		// Posting again on every call keeps the list refreshed from the database about once a
		// second, until onDestroy removes the pending tick.
		handler.postDelayed(nextRefresh, 1000);
	}
	
	/**初始化数据 **/
	private void initData() {
		// Runs on every resume and replaces the adapter with a new one over a freshly loaded list;
		// the handler is handed to the adapter as well.
		listbook = dataBaseService.getBookMarkList();
		playrecord_adapter = new MinePlayrecordAdapter(this, listbook,handler);
		playrecord_book_list.setAdapter(playrecord_adapter);
	}
	
	/**
	 * 删除列表中数据
	 * @param position
	 */
	public void removeRecord(int position) {
		// Removes only from the in-memory list; the database row and the adapter are left as they
		// are.
		listbook.remove(position);
	}
	/**
	 * 重新获取界面焦点，刷新界面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * 界面销毁时停止每秒刷新
	 */
	@Override
	protected void onDestroy() {
		// A null token drops every pending callback and message on this handler, which ends the
		// refresh loop and any queued RECORD_DEL.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 刷新播放记录列表
	 * @param position
	 */
	private void refreshlist(int position){
		// The item must still be in listbook here, because the caller reads listbook.get(position)
		// to delete it from the database first.
		listbook.remove(position);
		// A new adapter over the shortened list is set instead of refreshing the old one.
		playrecord_adapter = new MinePlayrecordAdapter(PlayrecordActivity.this, listbook,handler);
		playrecord_adapter.notifyDataSetChanged();
		playrecord_book_list.setAdapter(playrecord_adapter);
	}
	
	/**
	 * 操作处理器
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For RECORD_DEL, arg1 is the index into listbook of the record to delete.
			int position = msg.arg1;
			switch (msg.what) {
			//删除对应书籍记录
			case RECORD_DEL:
				//判断播放器管理器中书籍是否为空
				if (Player.bookMarkEntity==null) {
					//数据库中直接删除对应书籍记录
					dataBaseService.delBookMarkById(listbook.get(position));
					// With no book in the player, the record is deleted from the database and then
					// from the list.
					refreshlist(position);
					
				}else{
					//判断该书籍与播放器正在播放书籍是否相同
					if(Player.bookMarkEntity.getBookId().equals(listbook.get(position).getBookId())){
						// Book ids match, so the record is kept and only this toast is shown.
						Toast.makeText(PlayrecordActivity.this, "该书籍正在播放，亲，请一会收听完毕再删除", Toast.LENGTH_SHORT).show();
					}else{
						//删除对应书籍记录
						dataBaseService.delBookMarkById(listbook.get(position));
						refreshlist(position);
					}
				}
				
				break;

			}
		};
	};
	
	View.OnClickListener all_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回操作
			case R.id.mine_playrecord_btn_back:
				// The back button and the back key both finish with the same slide-right
				// animation.
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			}
		}
	};
	
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回操作
			finish();
			overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_right_out);
		}
		// The back key is still passed on to the superclass after finish.
		return super.onKeyDown(keyCode, event);
	}


}
