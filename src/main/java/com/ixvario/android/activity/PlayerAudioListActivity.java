/*
 * Shows the player's current playlist for one book and lets the user jump to a chapter. The book
 * arrives as a Serializable intent extra from PlayerActivity, while the list itself is read from
 * Player.mpBinder. A tap switches the player to that book and chapter and records the position.
 * Leaving by the on-screen back button or the back key relaunches PlayerActivity.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvario.android.R;
import com.ixvario.android.adapter.PlayerAudioListAdapter;
import com.ixvario.android.entity.AudioBaseEntity;
import com.ixvario.android.entity.AudioEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.player.Player;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.StackBlurManager;
import com.ixvario.android.util.StaticString;

import java.util.List;

public class PlayerAudioListActivity extends BaseActivity {
	private ImageView back_btn;
	private ListView listView;
	private TextView audiolist_show_tv;
	private List<AudioEntity> audioList ;
	private LinearLayout player_audiolist_layout;
	private BookEntity bookEntity;
	private StackBlurManager _stackBlurManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_audiolist);
		initView();
		initData();
		setListener();
		
	}
	
	public void initView() {
		back_btn = (ImageView) findViewById(R.id.player_audiolist_back_btn);
		listView = (ListView) findViewById(R.id.player_audiolist);
		audiolist_show_tv = (TextView) findViewById(R.id.player_audiolist_show_tv);
		player_audiolist_layout = (LinearLayout) findViewById(R.id.player_audiolist_layout);
	}
	
	public void setListener() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PlayerAudioListActivity.this, PlayerActivity.class);
				startActivity(intent);
				PlayerAudioListActivity.this.finish();
				PlayerAudioListActivity.this.overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves the play time first, while the previously playing audio is still current.
				// Only then does it switch the book and start the tapped position.
				Player.mpBinder.updateNoteCurrPlayTime();	
				Player.mpBinder.setCurrentBook(bookEntity);
				Player.mpBinder.play(audioList, position, false);
				AudioBaseEntity audioBaseEntity = new AudioBaseEntity();
				audioBaseEntity.setAudioId(audioList.get(position).getChapterIdNo());
				// noteMarkService receives the 1-based chapter number, so the first row passes 1,
				// while ShareData.book_pos keeps the 0-based index.
				dataBaseService.noteMarkService(audioBaseEntity, position+1, bookEntity);
				ShareData.book_pos = position;
			}
		});
	}
	
	public void initData() {
		// The extra must be present, because the title line dereferences it; PlayerActivity starts
		// this screen only with a non-null book.
		bookEntity = (BookEntity) getIntent().getSerializableExtra(StaticString.KEY_BOOK_INFO);
		audioList= Player.mpBinder.getPlayList();
		audiolist_show_tv.setText(bookEntity.getBNameCode());
		Bitmap bitmap = null;
		if (ShareData.bitmapsyk != null) {
			bitmap = ShareData.bitmapsyk;
		}
		_stackBlurManager = new StackBlurManager(bitmap);
		// A stronger blur than the player screen's radius of 20.
		_stackBlurManager.process(40);
		Drawable drawable = new BitmapDrawable(_stackBlurManager.returnBlurredImage());
		player_audiolist_layout.setBackgroundDrawable(drawable);
		playerAudioListAdapter = new PlayerAudioListAdapter(this, audioList,bookEntity);
		listView.setAdapter(playerAudioListAdapter);
	}
	
	private PlayerAudioListAdapter playerAudioListAdapter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same as the on-screen back button: reopens PlayerActivity with a right-slide
			// animation. The event still goes to super afterwards.
			Intent intent = new Intent();
			intent.setClass(PlayerAudioListActivity.this, PlayerActivity.class);
			startActivity(intent);
			PlayerAudioListActivity.this.finish();
			PlayerAudioListActivity.this.overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_right_out);
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
