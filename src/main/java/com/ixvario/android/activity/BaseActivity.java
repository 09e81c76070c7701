package com.ixvario.android.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvario.android.core.DataBaseService;

/**
 * Base of the app's screens: the database service, and the switch between a list and the layout
 * shown in its place when it is empty.
 */
public class BaseActivity extends FragmentActivity {

	protected DataBaseService dataBaseService = new DataBaseService(this);

	/** No data: the list hides and the layout in its place shows. */
	public void nullData(ListView listView, RelativeLayout layout) {
		listView.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	/** Data: the list shows and the layout in its place hides. */
	public void unnullData(ListView listView, RelativeLayout layout) {
		listView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
	}
}
