package com.ixvario.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixvario.android.R;

/**
 * The system announcement, opened at launch when the server's announcement flag is set; its close
 * control finishes it.
 */
public class AnnouncementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement);
		findViewById(R.id.close_webview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
