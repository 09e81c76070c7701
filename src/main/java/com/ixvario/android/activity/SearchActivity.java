/*
 * Drives a book search screen where a keyword arrives from the launching Intent, is typed, is
 * picked from locally saved past keywords, or is dictated through a speech recognizer, and every
 * path ends in request. Results fill a second list, and tapping a row opens the book detail screen
 * with the chosen BookEntity. The progress, no-data, keyword and result views are shared state
 * that every path toggles: callers make progress visible before request, and its callback replaces
 * it with results or no-data. initView must run before setlisener and any speech call, because it
 * creates the toast, preferences and recognizer objects those use.
 */
package com.ixvario.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.ixvario.android.R;
import com.ixvario.android.adapter.BookCityFenLeiListAdapter;
import com.ixvario.android.adapter.SearchKeyWordAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.JsonParser;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.StaticString;

import java.util.List;

public class SearchActivity extends BaseActivity {
	private ImageView search_iv;
	private ListView search_listView;
	private EditText search_et;
	private BookCityFenLeiListAdapter fenlei_adapter;
	private RelativeLayout layout_progress;
	private RelativeLayout layout_datanull;

	/**
	 * Results of the latest search, replaced on each response; result-row clicks index into it by
	 * position, so it must stay in step with the adapter set in request.
	 */
	private List<BookEntity> bookList;
	private ListView searchKeyWord_booklist;
	private SearchKeyWordAdapter searchKeyWord_adapter;
	/**
	 * Overwritten in onCreate by the Intent extra, which may be null when none was passed.
	 */
	private String keyword="";
	private ImageButton search_btn_yuyin;
	/**
	 * Saved keywords shown in the keyword list; keyword-row clicks read from it by position.
	 */
	private List<String> list=null;
	
	private Toast mToast;
	private SharedPreferences mSharedPreferences;
	// 语音识别对象
	private SpeechRecognizer iatRecognizer;
	// 语音识别UI
	private RecognizerDialog iatDialog;
	
	
    /**
     * Starts recognition without a dialog, reading engine and rate under literal keys with
     * defaults "iat" and "rate16k"; results and events arrive through recognizerListener.
     */
    public void showIatInvisble() {
    	
		if (iatRecognizer == null) {
			iatRecognizer = SpeechRecognizer.createRecognizer(SearchActivity.this);
		}
		String engine = mSharedPreferences.getString("iat_engine", "iat");
		iatRecognizer.setParameter("cloud_grammar", null);
		// 设置语音引擎
		iatRecognizer.setParameter("domain", engine);
		// 设置采样率
		String rate = mSharedPreferences.getString("iat_rate", "rate16k");
		// Any value other than "rate8k", including the default, selects 16000.
		if (rate.equals("rate8k")) {
			iatRecognizer.setParameter("sample_rate", "8000");
		} else {
			iatRecognizer.setParameter("sample_rate", "16000");
		}
		
		// poi功能
		if("poi".equals(engine)) {
			String province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province),getString(R.string.preference_default_poi_province));
			String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city),getString(R.string.preference_default_poi_city));
			// Province and city are joined with no separator, e.g. "A" and "B" give "AB".
			iatRecognizer.setParameter("search_area", province + city);
		}
		
		// Cleared because each recognition result is appended, so earlier text would otherwise
		// prefix the dictated words.
		search_et.setText(null);
		
		iatRecognizer.startListening(recognizerListener);
		showTip(getString(R.string.text_iat_begin));
    }
	/**
	 * 显示听写对话框
	 */
	public void showIatDialog() {
		// Created lazily as well, although initView already builds one; unlike showIatInvisble,
		// preference keys and defaults here come from string resources.
		if (iatDialog == null) {
			iatDialog = new RecognizerDialog(SearchActivity.this);
		}
		
		String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine), getString(R.string.preference_default_iat_engine));
		iatDialog.setParameter("cloud_grammar", null);
		iatDialog.setParameter("domain", engine);
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
		if(rate.equals("rate8k")) {
			iatDialog.setParameter("sample_rate", "8000");
		} else {
			iatDialog.setParameter("sample_rate", "16000");
		}
		
		// poi功能
		if("poi".equals(engine)) {
			Log.d("IatPreferenceActivity==============>", "");
			String province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province),getString(R.string.preference_default_poi_province));
			String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city),getString(R.string.preference_default_poi_city));
			iatDialog.setParameter("search_area", province + city);
		}
		
		search_et.setText(null);
		
		// recoListener appends every result it receives to the cleared field.
		iatDialog.setListener(recoListener);
		iatDialog.show();
		showTip(getString(R.string.text_iat_begin));
	}
	
	/**
	 * Null or empty messages are skipped; one shared toast is reused, so a new tip replaces the
	 * text of the one showing.
	 */
	private void showTip(final String str) {
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("id", 1234567890);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);
		initView();
		setlisener();
		
		// 获取上个Activity传来的keyword
		keyword=getIntent().getStringExtra(StaticString.KEY_BOOK_INFO);
		/**
		 *@Desc 传入了关键词时，隐藏热词列表，直接走接口
		 */
		if(keyword!=null && !keyword.equals("")){
			
			searchKeyWord_booklist.setVisibility(View.GONE);
			layout_progress.setVisibility(View.VISIBLE);
			layout_datanull.setVisibility(View.GONE);
			search_listView.setVisibility(View.GONE);
			searchKeyWord_booklist.setVisibility(View.GONE);
			// The extra is searched untrimmed and not saved to the keyword history, unlike the
			// search-button path.
			search_et.setText(keyword);

			request(keyword);
			
		}
		
	}

	/**
	 * Logs in to the speech service with the app id before the recognizer is built; loginListener
	 * reports only failure. Ends with searchKeyWordData, which sets the initial panel visibility.
	 */
	private void initView() {
		// 使用SpeechUser之前需先调用login方法登录
		SpeechUser.getUser().login(SearchActivity.this, null, null,"appid=" + getString(R.string.app_id), loginListener);
		mToast = Toast.makeText(SearchActivity.this, "", Toast.LENGTH_LONG);
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		iatRecognizer = SpeechRecognizer.createRecognizer(SearchActivity.this);
		iatDialog = new RecognizerDialog(SearchActivity.this);
		
		// 从控件所在的布局中得到它
		searchKeyWord_booklist=(ListView)findViewById(R.id.search_searchKeyWord_booklist);
		layout_progress = (RelativeLayout) findViewById(R.id.search_layout_progress);
		//上面的语音输入
		search_btn_yuyin=(ImageButton) findViewById(R.id.search_btn_yuyin);
		layout_datanull = (RelativeLayout) findViewById(R.id.search_layout_datanull);
		search_et = (EditText) findViewById(R.id.search_et);
		search_iv=(ImageView) findViewById(R.id.search_btn);
		search_listView=(ListView) findViewById(R.id.search_booklist);
		// A transparent cache color hint and zero divider height apply to both lists alike.
		searchKeyWord_booklist.setCacheColorHint(0x00000000);
		searchKeyWord_booklist.setDividerHeight(0);
		
		search_listView.setCacheColorHint(0x00000000);
		search_listView.setDividerHeight(0);	
		searchKeyWordData();
	}

	/**
	*@Fun
	*@Desc 顶部部热词推荐,读取本地记录
	*/
	private void searchKeyWordData(){
		
        // A non-empty history fills the keyword list and hides progress; an empty one shows the
        // no-data layout and hides both lists.
        list=SharedPreferenceUtil.getSearchList();
        if(list.size()>0){
        	searchKeyWord_adapter= new SearchKeyWordAdapter(SearchActivity.this, list);
        	searchKeyWord_booklist.setAdapter(searchKeyWord_adapter);
        	searchKeyWord_adapter.notifyDataSetChanged();
        	layout_progress.setVisibility(View.GONE);
        }else{
			layout_progress.setVisibility(View.GONE);
			layout_datanull.setVisibility(View.VISIBLE);
			
			search_listView.setVisibility(View.GONE);
			searchKeyWord_booklist.setVisibility(View.GONE);
        }
		
	}
	
	/**
	 *@Fun
	 *@Desc 设置事件
	 */
	private void setlisener(){
		search_btn_yuyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Defaults to true, so the dialog is used unless the preference was set to false.
				boolean isShowDialog = mSharedPreferences.getBoolean(getString(R.string.preference_key_iat_show), true);
				if (isShowDialog) {
					// 显示听写对话框
					showIatDialog();
				} else {
					// 不显示听写对话框
					if (null == iatRecognizer) {
						iatRecognizer = SpeechRecognizer.createRecognizer(SearchActivity.this);
					}

					// A tap while listening stops the recording; otherwise a new dialog-less
					// session starts.
					if (iatRecognizer.isListening()) {
						iatRecognizer.stopListening();
						showTip("停止录音");
						((Button) findViewById(android.R.id.button1)).setEnabled(false);
					} else {
						showIatInvisble();
					}
				}
			}
		});
		
		/**
		 * 手动点击搜索按钮搜索
		 * @desc
		 */
	    search_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check is on untrimmed text, so a field of only spaces passes, is saved as
				// typed, and is searched as an empty string after trim.
				if (search_et.getText().toString().equals("")) {
					Toast.makeText(SearchActivity.this, "请输入您想要搜索的书籍名称或作者姓名", Toast.LENGTH_LONG).show();
				} else {
					layout_progress.setVisibility(View.VISIBLE);
					layout_datanull.setVisibility(View.GONE);
					search_listView.setVisibility(View.GONE);
					searchKeyWord_booklist.setVisibility(View.GONE);
					
					//关键词添加至本地
					SharedPreferenceUtil.saveSearchKeyWord(search_et.getText().toString());
					//索引搜索接囗
					request(search_et.getText().toString().trim());
					
				}
			}
		});
	    
	    /**
		 * 列表点击事件
		 */
	    searchKeyWord_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
	    	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// A saved keyword is searched again without being saved a second time.
				search_et.setText(list.get(position));
				
				layout_progress.setVisibility(View.VISIBLE);
				layout_datanull.setVisibility(View.GONE);
				search_listView.setVisibility(View.GONE);
				searchKeyWord_booklist.setVisibility(View.GONE);
				
				request(search_et.getText().toString().trim());
				
			}
		});
	    
	    
	    /**
		 * 列表点击事件
		 */
	    search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// Reopens the player before leaving; onResume closes it again when this screen
				// returns.
				PlayerManagerUtil.openPlayer(SearchActivity.this);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The BookEntity travels under the same key that onCreate reads its keyword from.
				bundle.putSerializable(StaticString.KEY_BOOK_INFO, bookList.get(position));
				intent.putExtras(bundle);
				intent.setClass(SearchActivity.this,BookDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				
			}
		});
	}
	
	
	/**
	 * SpeechListener 登录回调函数.
	 * */
	private SpeechListener loginListener = new SpeechListener() {
		/**
		 * 回调函数 在语音登录执行完成后调用
		 * 
		 * @param errorInfo
		 *            不为null时登录失败
		 */
		@Override
		public void onCompleted(SpeechError errorInfo) {
			if (errorInfo != null) {
				// 未登录成功
				Toast.makeText(SearchActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onData(byte[] buffer) {
		}

	};
	
	/**
	 * Used by showIatDialog; every result is appended whether or not isLast is set, and errors are
	 * ignored.
	 */
	RecognizerDialogListener recoListener = new RecognizerDialogListener(){
		//返回结果
		public void onResult(RecognizerResult results, boolean isLast) {
					
					String text = JsonParser.parseIatResult(results.getResultString());
					search_et.append(text);
					search_et.setSelection(search_et.length());
				}
		
		//识别回调错误.
		public void onError(SpeechError error) {
					
				}
	};
	/**
	 * Used by showIatInvisble; each speech event shows a tip, and the final result or an error
	 * resets the button text and enables it.
	 */
	RecognizerListener recognizerListener=new RecognizerListener(){

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}
		@Override
		public void onError(SpeechError error) {
			
			// The error's plain description is shown before the button is reset, so the user sees
			// why recognition stopped.
			showTip(error.getPlainDescription(true));
			
			((Button) findViewById(android.R.id.button1))
					.setText("开始");
			((Button) findViewById(android.R.id.button1)).setEnabled(true);
			
		}
		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
		}
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			
			String text = JsonParser.parseIatResult(results.getResultString());
			search_et.append(text);
			search_et.setSelection(search_et.length());
			// Partial results are appended as they come; only the last one re-enables the button.
			if (isLast) {
				// 最后的结果
				((Button) findViewById(android.R.id.button1)).setText("开始");
				((Button) findViewById(android.R.id.button1)).setEnabled(true);
			}		
		}
		@Override
		public void onVolumeChanged(int volume) {
			
			showTip("当前正在说话，音量大小：" + volume);
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
			
		}	
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, including coming back from the detail screen.
		PlayerManagerUtil.colsePlayer(SearchActivity.this);
	}
	@Override
	public void onStop() {
		// Hides any pending tip and cancels running recognition and the dialog once the screen is
		// no longer visible.
		mToast.cancel();
		if (null != iatRecognizer) {
			iatRecognizer.cancel();
		}
		if (null != iatDialog) {
			iatDialog.cancel();
		}
		super.onStop();
	}
	
	/**
	 * Back reopens the player, finishes with a right slide, and still passes the key to the
	 * superclass, returning its result; other keys go straight to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 监听到返回按钮点击事件
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				PlayerManagerUtil.openPlayer(SearchActivity.this);
				finish();
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			}
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends the keyword with the fixed argument "1", tagged with this class's name; the callback
	 * decides which panel replaces the progress layout.
	 */
	public void request(String key){
		
		RequestService.searchBook(key,"1",
				this, getClass().getName(), new RequestCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(ResponseEntity response) {
						try {
							/******** 处理数据 *********/
							bookList = JsonUtil.jsonMapToList(
									response.getModelData(), "bookList",
									BookEntity.class);
							// A non-empty list shows the results, and an empty list shows the
							// no-data layout. If parsing or anything else throws, the stack trace
							// is printed and the no-data layout shows in place of the progress
							// layout set by the caller.
							if (bookList.size() != 0) {

								// A new adapter is built for each response instead of updating the
								// previous one.
								fenlei_adapter = new BookCityFenLeiListAdapter(
										SearchActivity.this, bookList);
								search_listView.setAdapter(fenlei_adapter);
								// With a non-empty list, the adapter count picks unnullData or
								// nullData, given the result list and progress layout; both
								// branches hide the no-data layout.
								if (fenlei_adapter.getCount() > 0) {
									unnullData(search_listView,layout_progress);
									layout_datanull.setVisibility(View.GONE);
								} else {
									nullData(search_listView,layout_progress);
									layout_datanull.setVisibility(View.GONE);
								}
							} else {
								layout_progress.setVisibility(View.GONE);
								layout_datanull.setVisibility(View.VISIBLE);
								search_listView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							layout_progress.setVisibility(View.GONE);
							layout_datanull.setVisibility(View.VISIBLE);
						}
					}
				});
	}
		
}
