/*
 * Logs a user in either with a typed username and password or through a QQ sign-in implementation
 * loaded by reflection, then stores the account the server returns. The QQ path chains three
 * asynchronous steps: snsLoginUniqueID gets a unique ID, snsLoginUserName gets a user name, and
 * qqLoginToServer sends both to RequestService.snsLogin. Both paths copy the same model-data
 * fields into a UserEntity, save it through SharedPreferenceUtil, call UserInit.init, reopen the
 * player and finish. One progressDialog is shared by both paths and by onResume, which also closes
 * the player while this screen is in front.
 */
package com.ixvario.android.mineactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixvario.android.entity.UserEntity;
import com.ixvario.android.sns.SNSCallBack;
import com.ixvario.android.sns.SNSLogin;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.LogUtils;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.StaticString;
import com.ixvario.android.util.StringUtils;
import com.ixvario.android.util.UserInit;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	
	private ImageButton mine_login_button;
	private ImageButton mine_if_reg_button;
	//返回按钮
	private ImageButton login_btn_back;
	
	private EditText username_text;
	private EditText password_text;
	
	/**
	 * Hold the last typed credentials, read from the edit texts when the login button is clicked.
	 */
	private String textname;
	private String textpassword;
	
	//qq登录
	private ImageButton qq_login_button;
	
	/**
	 * Created once in initView so every show and dismiss, from any callback, acts on the same
	 * dialog.
	 */
	public ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_login);
		initView();
	}
	
	
	private void initView(){
		username_text = (EditText)findViewById(R.id.mine_login_username_edittext);
		password_text = (EditText)findViewById(R.id.mine_login_password_edittext);
		
		mine_login_button = (ImageButton)findViewById(R.id.mine_login_button);
		mine_if_reg_button = (ImageButton)findViewById(R.id.mine_if_reg_button);
		login_btn_back = (ImageButton)findViewById(R.id.login_btn_back);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据加载中,请稍后......");
		
		mine_login_button.setOnClickListener(all_listener);
		mine_if_reg_button.setOnClickListener(all_listener);
		login_btn_back.setOnClickListener(all_listener);
		
		
		qq_login_button = (ImageButton)findViewById(R.id.qq_login_button);
		qq_login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If the class cannot be loaded or created, the exception is thrown before
					// progressDialog.show(), so no dialog is left open.
					snsLoginUniqueID("QQLogin", 1, StaticString.uResourceType);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	   /**
     * 登录开始
     * 
     * @param loginType 要登录的类型
     * @param snsType 在哪里的登录
     * @param uResourceType 通过app方式登录的。

     * @throws IllegalAccessException 
     * @throws InstantiationException 
     * @throws ClassNotFoundException 
     * 
     */
    public void snsLoginUniqueID(String loginType, final int snsType , final String uResourceType) throws InstantiationException, IllegalAccessException, ClassNotFoundException {  
    	// The implementation class is always the one named by StaticString.QQLogin.
    	final SNSLogin loginImpl = (SNSLogin) Class.forName(StaticString.QQLogin).newInstance();
    	progressDialog.show();
    	loginImpl.getUniqueID(this, new SNSCallBack.UniqueIDCallBack() {
			@Override
			public void onSuccess(String uniqueID) {
				// A non-empty ID continues to the user-name step with the same loginImpl instance;
				// an empty ID dismisses the dialog and shows a failure toast.
				if (!StringUtils.isEmpty(uniqueID)) {
					LogUtils.i("uniqueID", uniqueID);
					snsLoginUserName(loginImpl, uniqueID,snsType,uResourceType);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					Toast.makeText(LoginActivity.this, "获取uniqueID失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFail(int ret, String msg) {
				// A failure or cancel at this step is only logged.
				LogUtils.w("1ret = ", String.valueOf(ret));
			}

			@Override
			public void onCancel(int flag) {
				LogUtils.w("1cancle = ", String.valueOf(flag));
			}
		});
    }
    
    	    
    public void snsLoginUserName(SNSLogin loginImpl,final String uniqueID,final int snsType,final String uResourceType) {
    	loginImpl.getUserName(this, new SNSCallBack.UserNameCallBack() {
			@Override
			public void onSuccess(String userName) {
				// A non-empty name goes on to the server login; an empty one just dismisses the
				// dialog without a message.
				if(!StringUtils.isEmpty(userName)){
					LogUtils.i("userName", userName);
					qqLoginToServer(uniqueID,userName,snsType,uResourceType);
					}else {
						progressDialog.dismiss();
					}
			}
			@Override
			public void onFail(int ret, String msg) {
				LogUtils.w("2ret = ", String.valueOf(ret));
			}

			@Override
			public void onCancel(int flag) {
				LogUtils.w("2cancle = ", String.valueOf(flag));
			}
		});
	}
    
    
    /**
     * outNo is the unique ID from the SNS step; the request is tagged "qqLogin".
     */
    public void qqLoginToServer(String outNo,String userName,int snsType,String uResourceType){
    	RequestService.snsLogin(outNo, userName, snsType, uResourceType, LoginActivity.this, "qqLogin", new RequestCallBack() {
			
			@Override
			public void onResponse(ResponseEntity responseEntity) {
				
				// Only code 0 counts as success. A null response or any other code dismisses the
				// dialog and reports the failure.
				if (responseEntity != null && responseEntity.getCode() == 0) {
					try {
						UserEntity userEntity = new UserEntity();
						// 用户名
						userEntity.setName(responseEntity.getModelData().get("userName").toString());
						//用户ID
						userEntity.setKid(responseEntity.getModelData().get("kid").toString());
						//用户Key
						userEntity.setPid(responseEntity.getModelData().get("key").toString());
						//金额
						userEntity.setMoney(responseEntity.getModelData().get("money").toString());
						//消费金额
						userEntity.setCost(responseEntity.getModelData().get("cost").toString());
						//用户等级
						userEntity.setGrade(responseEntity.getModelData().get("grade").toString());
						//用户下载次数
						userEntity.setDowntimes(responseEntity.getModelData().get("downtimes").toString());
						//到期时间
						userEntity.setListenend(responseEntity.getModelData().get("listen-end-time").toString());
						
						// The user is saved before UserInit.init runs and before getUser is
						// checked below.
						SharedPreferenceUtil.saveUser(userEntity);
						
//						初始化用户信息
						UserInit.init(LoginActivity.this);
						
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						
						// Success is reported only if the stored user can be read back; otherwise
						// the wrong-credentials toast is shown.
						if (!(SharedPreferenceUtil.getUser() == null)) {
							Bundle bundle = LoginActivity.this.getIntent().getExtras();
							if (bundle != null) {
								bundle.getString("transfer");
							}
							Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
							// Reopens the player closed in onResume before leaving the screen.
							PlayerManagerUtil.openPlayer(LoginActivity.this);
							LoginActivity.this.finish();
						} else {
							Toast.makeText(LoginActivity.this, "用户名或密码不正确！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}

				} else {
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMessage() {
				// Called when the request cannot complete for network reasons.
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败,请检查网络状态", Toast.LENGTH_SHORT).show();
			}
		});
    }
    
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reopens the player the same way the back button does.
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			PlayerManagerUtil.openPlayer(LoginActivity.this);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * One listener for the login, register and back buttons, chosen by view id; it also holds the
	 * password login request.
	 */
	View.OnClickListener  all_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mine_login_button: 
						//用户名
						textname = username_text.getText().toString();
						//密码
						textpassword = password_text.getText().toString();
						
						// Only an exactly empty string is rejected; whitespace-only input passes
						// on to the server.
						if (textname.equals("")) {
							Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
						} else {
							if (textpassword.equals("")) {
								Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
							} else {
								
								// The dialog is shown before the network check and dismissed again
								// if there is no connection.
								progressDialog.show();
								int flag_net = EnvironmentUtils
										.getNetworkStatus(LoginActivity.this);
								if (flag_net == EnvironmentUtils.NO_INTNET_CONNECTION) {
									progressDialog.dismiss();
									Toast.makeText(LoginActivity.this,
											"网络不给力,请检查网络",
											Toast.LENGTH_SHORT).show();
								} else {
									// 登录
									login(textname, textpassword);
								}
							}
						}
					break;
				case R.id.mine_if_reg_button:
						Intent intent = new Intent();
						// 使用Bundle传值
						Bundle bundle = new Bundle();
						// RegActivity receives the extra login=loginfor.
						bundle.putString("login", "loginfor");
						
						intent.putExtras(bundle);
						intent.setClass(LoginActivity.this, RegActivity.class);
						startActivity(intent);
					break;
				
				case R.id.login_btn_back:
						PlayerManagerUtil.openPlayer(LoginActivity.this);
						LoginActivity.this.finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					break;
				default: 
					break;
			}
		}
		
		
		/**
		 * 用户登录
		 * @param userName
		 * @param pass
		 */
		public void login(final String userName, String pass) {
			
			// The tag is the name of this anonymous listener class, while the QQ path uses
			// "qqLogin".
			RequestService.login(userName, pass, LoginActivity.this, getClass().getName(), new RequestCallBack(){

				@Override
				public void onResponse(ResponseEntity re) {
					try {
						// Only code 0 counts as success; a null response or any other code shows
						// the wrong-credentials toast.
						if (re != null && re.getCode() == 0) {
							String kid = re.getModelData().get("kid").toString();
							String key = re.getModelData().get("key").toString();
							String cost = re.getModelData().get("cost").toString();
							String grade = re.getModelData().get("grade").toString();
							String money = re.getModelData().get("money").toString();
							String downtimes = re.getModelData().get("downtimes").toString();
							String listenend = re.getModelData().get("listen-end-time").toString();
								
								UserEntity userEntity = new UserEntity();
								// The name is the one typed in, not one from the response as in
								// the QQ path.
								userEntity.setName(userName);
								userEntity.setKid(kid);
								userEntity.setPid(key);
								userEntity.setMoney(money);
								userEntity.setCost(cost);
								userEntity.setGrade(grade);
								userEntity.setDowntimes(downtimes);
								userEntity.setListenend(listenend);
								
								SharedPreferenceUtil.saveUser(userEntity);
//								初始化用户信息
								UserInit.init(LoginActivity.this);
								
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
								PlayerManagerUtil.openPlayer(LoginActivity.this);
								LoginActivity.this.finish();
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(LoginActivity.this, "用户名或密码错误！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}
	};
	
	
	@Override
	protected void onResume() {
		// Dismisses a dialog still showing from an earlier visit and closes the player while the
		// login screen is visible; every exit path reopens it with openPlayer.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		PlayerManagerUtil.colsePlayer(this);
		super.onResume();
	}
	
}
