/*
 * A two-button dialog built around the collection screen's handler and the row position it was
 * opened for. Confirming posts one message and then dismisses the dialog.
 */
package com.ixvario.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.ixvario.android.R;
import com.ixvario.android.mineactivity.CollectActivity;

/**
 * Asks whether to delete a collected book. Confirming sends what 0 with "del" = the row position
 * to the collection screen's handler, which deletes it.
 */
public class MineCollectDelBookDialog extends Dialog {
	private int position;
	private Handler handler;

	public MineCollectDelBookDialog(Activity activity, int theme, int position, Handler handler) {
		super(activity, theme);
		this.position = position;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_collect_dialog);
		ImageButton queren = (ImageButton) findViewById(R.id.mine_collect_queren_btn);
		ImageButton quxiao = (ImageButton) findViewById(R.id.mine_collect_quxiao_btn);
		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = CollectActivity.DEL;
				Bundle bundle = new Bundle();
				// The position travels as a string, so row 3 is sent as "3" and the receiver must
				// parse it back.
				bundle.putString("del", String.valueOf(position));
				msg.setData(bundle);
				msg.sendToTarget();
				dismiss();
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No message is sent, so the collection is left unchanged.
				dismiss();
			}
		});
	}
}
