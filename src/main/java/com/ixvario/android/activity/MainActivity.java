/*
 * Hosts the three-tab main screen and offers to resume the latest bookmark at startup. On creation
 * it asks the server whether an announcement page should open, builds the tab fragments and hands
 * them to FragmentTabAdapter, and starts the Player service. If a bookmark has a matching book, a
 * dialog asks whether to continue it. Confirming stores the book, its cover bitmap and zero-based
 * episode position in ShareData, then request() fetches the audio list and hands it to
 * Player.mpBinder. The back key must be pressed twice within 2000 ms to exit, which saves play
 * time, stops the Player service and ends the process.
 */
package com.ixvario.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.adapter.FragmentTabAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.StaticMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity{
	private LinearLayout tab_shucheng,tab_wode,tab_faxian;
	private ImageView tab_shucheng_iv,tab_wode_iv,tab_faxian_iv;
	private RadioGroup rgs;

	/**
	 * Filled in onCreate and read later by the confirm listener and by request(), so those
	 * callbacks see whatever bookmark was chosen at startup.
	 */
	private List<BookMarkEntity> listbook = null;// 书签列表
	private BookMarkEntity bookMarkEntity = null;// 书签实体类
	/**
	 * request() dereferences this without a null check; it is reached only through the confirm
	 * button, and that dialog is built only when this is non-null.
	 */
	private BookEntity bookEntity = null;// 书籍实体类

	private TextView prompt_text;// 提示框文字
	private ImageButton mine_ld_queren; // 续听确认按钮
	private ImageButton mine_ld_quxiao; // 放弃续听按钮

	private boolean isShowAnnouncement=false;
	/**
	 * Holds the "value" entry of the announcement response; only the exact string "true" opens
	 * AnnouncementActivity.
	 */
	private String checkAnnouncement=null;
	
    /**
     * Static, so it is shared by every instance of this activity; initView clears it before
     * adding, leaving three fragments in tab order: BookCityActivity, MineActivity,
     * DiscoveryActivity.
     */
    public static List<Fragment> fragments = new ArrayList<Fragment>(3); // 用来放fragment的列表
    
    /**
     * activity回收后的恢复
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores a fixed long under "id"; onCreate passes null to super and never reads the saved
        // bundle itself.
        outState.putLong("id", 1234567890);
    }

	private long exitTime = 0;//退出时间
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView adds new tab fragments, so the fragment manager does not restore the saved ones
        // over them.
        super.onCreate(null);
        setContentView(R.layout.main);
        // The announcement request is asynchronous, so the tabs are built by initView before its
        // answer arrives and AnnouncementActivity opens on top of them.
        requestAnnouncement();
        initView();
        
        Intent intent=new Intent();
		intent.setClass(this,Player.class);//启动播放服务
		// Started on every creation; in this class it is stopped only on the double-back exit path
		// in onKeyDown.
		startService(intent);
		
		listbook = dataBaseService.getBookMarkList();
			if (listbook.size() != 0) {
				// The last bookmark in the list, the latest dated, is the one offered for resuming.
				// An empty list skips the dialog.
				bookMarkEntity = listbook.get(listbook.size() - 1);
				// A bookmark whose book id has no stored book shows no dialog.
				bookEntity = dataBaseService.getBookById(bookMarkEntity.getBookId());
				if (bookMarkEntity !=null) {
					if(bookEntity != null){
						final LayoutInflater inflater= LayoutInflater.from(this);  // 获取LayoutInflater对象
						View v= inflater.inflate(R.layout.mine_local_download_dialog, null);
						
						final Dialog dialog=new Dialog(this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog.setContentView(v);//添加布局文件到 Dialog 对象 
						dialog.show();
						prompt_text = (TextView) v.findViewById(R.id.mine_local_download_prompt_text);
						// The bookmark index is one-based here; the confirm listener and request()
						// subtract one for the player.
						prompt_text.setText("   您是否继续收听《"+bookMarkEntity.getBookName()+"》的第"+bookMarkEntity.getIdx()+"集？");
						mine_ld_queren = (ImageButton) v.findViewById(R.id.mine_local_download_queren_btn);
						mine_ld_quxiao = (ImageButton) v.findViewById(R.id.mine_local_download_quxiao_btn);
						mine_ld_queren.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// A cover already saved as APP_IMAGE_PATH plus BIdNo plus ".jpg"
								// is decoded from disk; otherwise StaticMethod.getBitmap builds it
								// from the book's image code.
								String imgPath= ShareData.APP_IMAGE_PATH+bookEntity.getBIdNo()+".jpg";
								File mfile=new File(imgPath);
								Bitmap mbitmap;
								if (mfile.exists()) {
									mbitmap = BitmapFactory
											   .decodeFile(imgPath);
										}else{
											mbitmap=StaticMethod.getBitmap(bookEntity.getBImageCode(),bookEntity.getBIdNo());
										}
								ShareData.bookEntity = bookEntity;
								ShareData.bitmapsyk = mbitmap;
								// Converts the one-based index to a zero-based position: idx "3"
								// gives book_pos 2. A non-numeric idx makes parseInt throw inside
								// this listener.
								ShareData.book_pos = Integer.parseInt(bookMarkEntity.getIdx())-1;
							     // The request only starts the asynchronous fetch, so the dialog
							     // is dismissed right after without waiting for playback.
							     request();
								dialog.dismiss();
							}
						});
						mine_ld_quxiao.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			}
	}
	private void request(){
		// The activity's class name is passed as the request tag.
		RequestService.getAudioListByBIdNo(bookEntity.getBIdNo(), "1", this, this.getClass().getName(),
				new RequestCallBack() {
					@Override
					public void onResponse(ResponseEntity response) {

						if (response != null) {
								List<AudioEntity> audioList = null;
							try {
								// Any exception here, including a failed JSON mapping, is only
								// printed, and playback is not started.
								audioList = JsonUtil.jsonMapToList(response
										.getModelData(), "audioList", AudioEntity.class);
								// Called before setCurrentBook, so it acts on whatever book the
								// player held before this one.
								Player.mpBinder.updateNoteCurrPlayTime();
								Player.mpBinder.setCurrentBook(bookEntity);
								Player.mpBinder.play(audioList,
										Integer.parseInt(bookMarkEntity.getIdx()) - 1, false);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
		});
	}
	/**
	 * 查询错误公告显示标志
	 */
	private void requestAnnouncement(){
		RequestService.checkAnnouncementShow(this,this.getClass().getName(), new RequestCallBack(){
			@Override
			public void onResponse(ResponseEntity response) {
				if(response!=null){
					 checkAnnouncement=(String) response.getModelData().get("value");
					// With no connection the response is ignored even when "value" is "true".
					if(EnvironmentUtils.getNetworkStatus(MainActivity.this)==EnvironmentUtils.NO_INTNET_CONNECTION){
					}else{
						if(checkAnnouncement!=null&&checkAnnouncement.equals("true")){
							Intent intent=new Intent();
							intent.setClass(MainActivity.this, AnnouncementActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		tab_shucheng = (LinearLayout) findViewById(R.id.tab_shucheng);
	    tab_wode = (LinearLayout) findViewById(R.id.tab_wode);
	    tab_faxian = (LinearLayout) findViewById(R.id.tab_faxian);
	    
	    tab_shucheng_iv = (ImageView) findViewById(R.id.tab_shucheng_iv);
	    tab_wode_iv = (ImageView) findViewById(R.id.tab_wode_iv);
	    tab_faxian_iv = (ImageView) findViewById(R.id.tab_faxian_iv);
	    
	    rgs=(RadioGroup) this.findViewById(R.id.tabs_rg);
	    
	    fragments.clear();
	    fragments.add(new BookCityActivity());
	    fragments.add(new MineActivity());
	    fragments.add(new DiscoveryActivity());
	    
        // The adapter gets the radio group, the three tab layouts and their icons, and shows the
        // fragments inside R.id.tab_content.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs, 
        													   tab_shucheng,tab_wode,tab_faxian,
        													   tab_shucheng_iv,tab_wode_iv,tab_faxian_iv);
        // The extra tab-change listener is empty, so switching tabs is handled entirely by the
        // adapter.
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener()
        {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index)
            {
            }
        });
	}
	
	
	
	
	protected void onResume() {
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
		
	};

	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	          // exitTime starts at 0, so the first press always shows the toast. With a first
	          // press at 10000 ms, a second at 11500 ms (1500 apart) exits, while one at 12500 ms
	          // shows the toast again and restarts the window.
	          if ((System.currentTimeMillis()-exitTime) > 2000) {
	              Toast.makeText(this, "再按一次退出搜音客" , Toast.LENGTH_SHORT).show();
	              exitTime = System.currentTimeMillis();
	          } else {
	        	  //退出程序
	        	  if(Player.mpBinder.getCurrentBook()!=null){
	        			Player.mpBinder.updateNoteCurrPlayTime();
	        		}
	        	  ShareData.isbookDetailLieBiaoAdapter = false;
	        	  Intent intent=new Intent();
	          		intent.setClass(this,Player.class);//停止播放服务
	          		this.stopService(intent);
	              System.gc();
	              // Ends the whole process; returning true consumes the key so the default back
	              // handling never runs.
	              System.exit(0);
	          }
	          return true;
	      }
	      // Every other key, and back key-up events, get the default handling.
	      return super.onKeyDown(keyCode, event);
	  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
