package com.ixvario.android.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Base of the tab pages: a message to handler makes the page load its content through request().
 */
public abstract class BaseFragment extends Fragment {

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			request();
		}
	};

	public abstract void request();
}
