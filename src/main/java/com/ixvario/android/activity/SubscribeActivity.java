/*
 * Loads the plan list once in onCreate and shows it through SubscribeAdapter, or shows the empty
 * layout when there are no plans. The adapter is given this activity's handler, and a message with
 * arg1 = 2 makes handleMessage call topup(). Because topup() reads the cardEntity field, that
 * field must be set before such a message is sent. topup() passes the plan's id, name and parsed
 * price to RequestService.addAliTopup and toasts the reply.
 */
package com.ixvario.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvario.android.R;
import com.ixvario.android.adapter.SubscribeAdapter;
import com.ixvario.android.core.RequestService;
import com.ixvario.android.core.callback.RequestCallBack;
import com.ixvario.android.entity.CardEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.util.Constants;
import com.ixvario.android.util.JsonUtil;

import java.util.List;

/**
 * The monthly-subscription screen: lists the plans from the server; a chosen plan is sent to the
 * server's top-up, whose answer is shown as it comes. Nothing here grants a subscription.
 */
public class SubscribeActivity extends BaseActivity {
	private String tag = this.getClass().getName();
	private ImageButton subscribe_back_btn;
	private ListView subscribe_lv;
	private RelativeLayout subscribe_layout;
	private List<CardEntity> cardList;

	/** The plan last tapped; SubscribeAdapter sets it before it sends arg1 = 2. */
	public CardEntity cardEntity;

	/**
	 * Created during construction on the main thread, so it handles messages there; any arg1 other
	 * than 2 is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 2) {
				topup();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_set);
		subscribe_back_btn = (ImageButton) findViewById(R.id.subscribe_back_btn);
		subscribe_lv = (ListView) findViewById(R.id.subscribe_lv);
		subscribe_layout = (RelativeLayout) findViewById(R.id.subscribe_layout);
		subscribe_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		request();
	}

	private void request() {
		RequestService.getBaoYueTopupTypeList(this, tag, new RequestCallBack() {

			@Override
			public void onResponse(ResponseEntity response) {
				try {
					cardList = JsonUtil.jsonMapToList(response.getModelData(), "cardList",
							CardEntity.class);
					subscribe_lv.setAdapter(SubscribeAdapter.getInstance(SubscribeActivity.this,
							cardList, handler));
					// A size of 0 shows subscribe_layout in place of the list; the adapter is set
					// either way.
					if (cardList.size() > 0) {
						unnullData(subscribe_lv, subscribe_layout);
					} else {
						nullData(subscribe_lv, subscribe_layout);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Sends the chosen plan to the server's top-up and shows its answer. */
	private void topup() {
		// value holds the price as text, so "15" becomes 15.0f; the product comes from the
		// Constants singleton.
		RequestService.addAliTopup(cardEntity.getCid(), 1, Float.parseFloat(cardEntity.getValue()),
				Constants.getInstance().getProduct(), cardEntity.getCname(), this, tag,
				new RequestCallBack() {

					@Override
					public void onResponse(ResponseEntity response) {
						// Code 0 is taken as success; any other code shows the server's
						// description text instead.
						if (response.getCode() == 0) {
							Toast.makeText(SubscribeActivity.this, "包月成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SubscribeActivity.this, response.getDescription(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
