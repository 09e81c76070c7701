/*
 * Runs the "mine" tab: it inflates the layout, binds nine buttons to one shared click listener,
 * and shows the login state and the end date of the monthly subscription. initifUser runs when the
 * view is created, on every resume and after logout. It swaps the login and logout buttons
 * according to SharedPreferenceUtil.getUser() and, for a logged-in user, fills the end-date label
 * from cached preferences or from a server request. onActivityCreated sends an empty message to
 * the inherited handler, and request() fetches user info and only logs it.
 */
package com.ixvario.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.fragment.BaseFragment;
import com.ixvario.android.mineactivity.BuyBookActivity;
import com.ixvario.android.mineactivity.CollectActivity;
import com.ixvario.android.mineactivity.LocalDownloadBookActivity;
import com.ixvario.android.mineactivity.LoginActivity;
import com.ixvario.android.mineactivity.PlayrecordActivity;
import com.ixvario.android.mineactivity.RegActivity;
import com.ixvario.android.mineactivity.SetActivity;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.LogUtils;
import com.ixvario.android.util.PlayerManagerUtil;
import com.ixvario.android.util.SharedPreferenceUtil;
import com.ixvario.android.util.UserInit;

public class MineActivity extends BaseFragment {
	/**
	 * The class name, used both as the request tag and as the log tag in request().
	 */
	private String tag = this.getClass().getName();
	private ImageButton mine_buybook_btn,mine_monthly_btn, mine_zhuxiao_btn,mine_reg_btn, 
	mine_login_btn, mine_localdownload_btn, mine_record_btn,mine_mycollect_btn, mine_set_btn;
	private TextView mine_username,mine_user_baoyue;
	
	/**
	 * The end time read from the "ixvario_listenEndTime" preferences during the last initifUser
	 * call.
	 */
	String listen_end_time=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("onCreateView==========>", "MineActivity");
		// The view fields must be bound here before initifUser, which uses them straight away.
		View view=inflater.inflate(R.layout.mine_city_fragment, null);
		findViewById(view);
		initifUser();
		return view;
	}
	
	private void initifUser(){
		if (SharedPreferenceUtil.getUser() != null) {
			mine_zhuxiao_btn.setVisibility(View.VISIBLE);
			mine_zhuxiao_btn.setEnabled(true);
			mine_login_btn.setVisibility(View.GONE);
			mine_login_btn.setEnabled(false);
			// getUser is called twice; the name shown comes from the second call.
			mine_username.setText(SharedPreferenceUtil.getUser().getName());
			// The end time is cached in the "ixvario_listenEndTime" preferences. The server is
			// asked only when no value is cached and network status is not -1.
			listen_end_time = getActivity().getSharedPreferences(
					"ixvario_listenEndTime", getActivity().MODE_PRIVATE).getString(
					"listenEndTime", null);
			if(listen_end_time==null){
				// With network status -1 nothing is requested, and the label keeps whatever text
				// it had.
				if(EnvironmentUtils.getNetworkStatus(getActivity())!=-1){
					RequestService.checkUserBaoYueTime(getActivity(), "checkUserBaoYueTime",new RequestCallBack(){
					@Override
					public void onResponse(ResponseEntity response) {
						String listenEndTime=null;
						try {
							// The mapping sits inside the try, so a null response or a missing
							// "endTime" leaves listenEndTime null, and the label is cleared below.
							listenEndTime = JsonUtil.jsonMapToObject(
									response.getModelData(), "endTime",String.class);
							LogUtils.i("包月到期时间：", listenEndTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (listenEndTime!= null) {
							// Caching the value means later initifUser calls take the cached
							// branch and make no request until the preference is removed.
							SharedPreferences sharedPreferences 
								= getActivity().getSharedPreferences("ixvario_listenEndTime",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("listenEndTime",listenEndTime);
							editor.commit();
							// Only the first ten characters are shown, so the value must be at
							// least ten characters long; a 19-character timestamp shows its first
							// ten.
							mine_user_baoyue.setText("包月到期："+listenEndTime.substring(0, 10));
						} else {
							mine_user_baoyue.setText("");
						}
					 }
					});
				}
			}else{
				// Cached path: the label is filled with no network call, using the same
				// ten-character cut.
				mine_user_baoyue.setText("包月到期："+listen_end_time.substring(0, 10));
			}
		} else {
			// The logged-out branch only swaps the buttons; it leaves the name and end-date labels
			// alone, which is why the logout case clears them itself.
			mine_login_btn.setVisibility(View.VISIBLE);
			mine_login_btn.setEnabled(true);
			mine_zhuxiao_btn.setVisibility(View.GONE);
			mine_zhuxiao_btn.setEnabled(false);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The message is sent with no what, arg or object, so the inherited handler gets an empty
		// message once the host activity exists.
		Message message=handler.obtainMessage();
		message.sendToTarget();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-run on each resume, so returning from LoginActivity or RegActivity refreshes the
		// buttons and labels.
		initifUser();
	}
	private void findViewById(View v) {
		mine_buybook_btn=(ImageButton) v.findViewById(R.id.mine_buybook_btn_firstage);
		mine_monthly_btn=(ImageButton) v.findViewById(R.id.mine_monthly_btn_firststage);
		mine_username = (TextView) v.findViewById(R.id.mine_usernametext_btn_firststage);
		mine_user_baoyue = (TextView) v.findViewById(R.id.mine_username_baoyue_btn_firststage);
		mine_zhuxiao_btn = (ImageButton) v.findViewById(R.id.mine_zhuxiao_btn_firststage);
		mine_reg_btn = (ImageButton) v.findViewById(R.id.mine_reg_btn_firststage);
		mine_login_btn = (ImageButton) v.findViewById(R.id.mine_login_btn_firststage);
		mine_localdownload_btn = (ImageButton) v.findViewById(R.id.mine_localdownload_btn_firststage);
		mine_record_btn = (ImageButton) v.findViewById(R.id.mine_record_btn_firststage);
		mine_mycollect_btn = (ImageButton) v.findViewById(R.id.mine_mycollect_btn_firststage);
		mine_set_btn = (ImageButton) v.findViewById(R.id.mine_set_btn_firststage);
		
		mine_buybook_btn.setOnClickListener(all_listener);
		mine_monthly_btn.setOnClickListener(all_listener);
		mine_reg_btn.setOnClickListener(all_listener);
		mine_login_btn.setOnClickListener(all_listener);
		mine_localdownload_btn.setOnClickListener(all_listener);
		mine_record_btn.setOnClickListener(all_listener);
		mine_mycollect_btn.setOnClickListener(all_listener);
		mine_set_btn.setOnClickListener(all_listener);
		mine_zhuxiao_btn.setOnClickListener(all_listener);
	}

	/**
	 * One listener serves every button and picks the action by view id; each navigation case uses
	 * the same slide-left transition.
	 */
	View.OnClickListener all_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
        		case R.id.mine_reg_btn_firststage:
        			startActivity(new Intent(getActivity(), RegActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			break;
        		case R.id.mine_login_btn_firststage:
        			startActivity(new Intent(getActivity(), LoginActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			break;
        		case R.id.mine_zhuxiao_btn_firststage:
        			// After logout the labels are cleared, and initifUser runs again so the
        			// buttons follow what getUser now returns.
        			UserInit.logout(getActivity());
        			Toast.makeText(getActivity(), "注销成功！", Toast.LENGTH_SHORT).show();
        			mine_username.setText("");
        			mine_user_baoyue.setText("");
        			initifUser();
        			break;
        		case R.id.mine_localdownload_btn_firststage:
        			startActivity(new Intent(getActivity(), LocalDownloadBookActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			break;
        		case R.id.mine_record_btn_firststage:
        			startActivity(new Intent(getActivity(), PlayrecordActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			break;
        		case R.id.mine_mycollect_btn_firststage:
        			startActivity(new Intent(getActivity(), CollectActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			break;
        		case R.id.mine_set_btn_firststage:
        			// The player is closed only before opening SetActivity and SubscribeActivity.
        			PlayerManagerUtil.colsePlayer(getActivity());
        			startActivity(new Intent(getActivity(), SetActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			break;
        		case R.id.mine_monthly_btn_firststage:
        			PlayerManagerUtil.colsePlayer(getActivity());
        			startActivity(new Intent(getActivity(), SubscribeActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        			break;
        		case R.id.mine_buybook_btn_firstage:
        			// This case has no break and falls through to default, which only breaks.
        			startActivity(new Intent(getActivity(), BuyBookActivity.class));
        			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        		default:
        		break;
			}
		}
	};
	@Override
	public void request() {
		// The response is only logged; nothing on screen changes.
		RequestService.getUserInfo(getActivity(), tag,new RequestCallBack() {
			@Override
			public void onResponse(ResponseEntity response) {
					LogUtils.d(tag, response.getModelData().toString());
			}
		});
	}
}
