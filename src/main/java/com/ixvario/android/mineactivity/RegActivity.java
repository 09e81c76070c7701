/*
 * Collects a username, an email and a password typed twice, checks them locally, then sends them
 * to RequestService.register. The callback turns the server response into a result number and
 * posts it to a handler, which shows a toast and, on success, returns to LoginActivity. The player
 * is closed whenever the screen resumes. It is reopened on leaving by back only when the opening
 * intent had no "login" extra.
 */
package com.ixvario.android.mineactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.activity.BaseActivity;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.StaticString;

/**
 * @describe 注册页面
 * 
 * 
 */
public class RegActivity extends BaseActivity {

	private EditText user_text, mail_text, psw_text, psw_again_text;
	private ImageButton mine_reg_button,reg_btn_back;
	private String textusername, textemail, textpassword, textpasswordagain;
	/**
	 * Created in onCreate on the main thread, so the results posted from the request callback are
	 * handled there.
	 */
	private Handler handler;
	/**
	 * Null when the intent has no "login" extra; only then does leaving by back reopen the player.
	 */
	private String login = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_reg);
		initView();
		
		//处理注册后显示的结果
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 holds the mapped result from the register callback; a value with no case
				// here, such as server code 3, shows nothing.
				switch (msg.arg1) {
				case 0:
					Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(RegActivity.this,
							LoginActivity.class);
					// CLEAR_TOP brings back an existing LoginActivity in the task, if there is
					// one, and removes the activities above it; finish also closes this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;

				case -1:
					Toast.makeText(RegActivity.this, "注册出现异常，请重新注册！",
							Toast.LENGTH_SHORT).show();
					break;

				// Results 1 and 2 show the same message; result 1 comes from server code 4.
				case 1:
					Toast.makeText(RegActivity.this, "用户信息传递出问题，请联系客服！",
							Toast.LENGTH_SHORT).show();
					break;

				case 2:
					Toast.makeText(RegActivity.this, "用户信息传递出问题，请联系客服！",
							Toast.LENGTH_SHORT).show();
					break;

				case 4:
					Toast.makeText(RegActivity.this, "用户名已经被人注册，请更换用户名！",
							Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(RegActivity.this, "该邮箱已经被注册，请更换邮箱！",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		};
		
	
		
		
	}

	private void initView() {
		login = this.getIntent().getStringExtra("login");
		user_text = (EditText) this.findViewById(R.id.mine_reg_username_edittext);
		mail_text = (EditText) this.findViewById(R.id.mine_reg_email_edittext);
		psw_text = (EditText) this.findViewById(R.id.mine_reg_password_edittext);
		psw_again_text = (EditText) this.findViewById(R.id.mine_reg_password_again_edittext);
		mine_reg_button = (ImageButton) this.findViewById(R.id.mine_reg_button);
		reg_btn_back = (ImageButton) this.findViewById(R.id.reg_btn_back);
		mine_reg_button.setOnClickListener(all_listener);
		reg_btn_back.setOnClickListener(all_listener);
	}

	
	@Override
	protected void onResume() {
		//关闭播放 
		PlayerManagerUtil.colsePlayer(this);
		// Closes the player each time this screen comes to the front, before the superclass's
		// resume runs.
		super.onResume();
	}
	
	
	View.OnClickListener all_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reg_btn_back:
				if(login==null){
					//打开播放
					PlayerManagerUtil.openPlayer(RegActivity.this);
				}
				finish();
				overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				break;
			case R.id.mine_reg_button:
				// Values are not trimmed, so a name made only of spaces passes the empty check.
				textusername = user_text.getText().toString();
				textemail = mail_text.getText().toString();
				textpassword = psw_text.getText().toString();
				textpasswordagain = psw_again_text.getText().toString();
				// Each failed check shows a toast and breaks out of the switch, so no request is
				// sent; the empty fields are checked before the password match.
				if (textusername.equals("")) {
					Toast.makeText(RegActivity.this, "用户名不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (textemail.equals("")) {
					Toast.makeText(RegActivity.this, "邮箱不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (textpassword.equals("")) {
					Toast.makeText(RegActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (textpasswordagain.equals("")) {
					Toast.makeText(RegActivity.this, "确认密码不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (!textpassword.equals(textpasswordagain)) {
					Toast.makeText(RegActivity.this, "密码与确认密码不一致",
							Toast.LENGTH_SHORT).show();
					break;
				}
				//用户信息注册
				 RequestService.register(textemail, textusername,
						textpassword, StaticString.uResourceType, RegActivity.this, "reg",
						new RequestCallBack() {

							@Override
							public void onResponse(ResponseEntity responseEntity) {
								// Mapping: null gives -1, code 0 gives 0, code 5 gives 4 when the
								// description contains 用户名 and 5 otherwise, code 4 gives 1, and
								// any other code passes through unchanged, so code 2 gives 2.
								int result = 0;
								if (responseEntity == null) {
									result = -1;
								} else if (responseEntity.getCode() == 0) {
									result = 0;
								}
								if (responseEntity != null
										&& responseEntity.getCode() == 5) {
									if (responseEntity.getDescription()
											.contains("用户名")) {
										result = 4;
									} else {
										result = 5;
									}
								}else if(responseEntity!= null && responseEntity.getCode()==4){
									result = 1;
								}else if (responseEntity != null) {
									result = responseEntity.getCode();
								}
								// The result is posted to the handler instead of being acted on
								// here, so the toast and the navigation run in handleMessage.
								Message msg_finish = handler.obtainMessage();
								msg_finish.arg1 = result;
								msg_finish.sendToTarget();
							}

						});

				break;
			}

		}

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same as the back button: the player is reopened only when no "login" extra was
			// given.
			if(login==null){
				//打开播放
				PlayerManagerUtil.openPlayer(this);
			}
			finish();
			overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_right_out);
		}
		// After finish, the key event is still passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

}
