/*
 * Built once with the tab fragments, the container id and three tab layouts with their icons. It
 * adds fragment 0 at once and wires each tab layout to showTab with that tab's index. showTab
 * builds one transaction that hides every other added fragment and shows, or first adds, the
 * chosen one; setSelected then marks the tab and its icon. The RadioGroup is only passed on to the
 * listener.
 */
package com.ixvario.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches MainActivity's tab fragments in one container. A tab's fragment is added the first time
 * it is shown and afterwards only hidden and shown, so each page keeps its state.
 */
public class FragmentTabAdapter {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private LinearLayout[] tabs;
	private ImageView[] tabImages;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs,
			LinearLayout tab_shucheng, LinearLayout tab_wode, LinearLayout tab_faxian,
			ImageView tab_shucheng_iv, ImageView tab_wode_iv, ImageView tab_faxian_iv) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// tab_shucheng is index 0, tab_wode 1 and tab_faxian 2, matching positions in fragments,
		// which must therefore hold at least three entries.
		this.tabs = new LinearLayout[] { tab_shucheng, tab_wode, tab_faxian };
		this.tabImages = new ImageView[] { tab_shucheng_iv, tab_wode_iv, tab_faxian_iv };

		// 默认显示第一页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		setSelected(0);

		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTab(index);
					if (onRgsExtraCheckedChangedListener != null) {
						// v.getId() is the id of the tapped tab layout, passed on as checkedId.
						onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(
								FragmentTabAdapter.this.rgs, v.getId(), index);
					}
				}
			});
		}
	}

	/**
	 * Shows the fragment at idx and hides the others that are already added.
	 */
	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			// Fragments never shown are not added yet, so they are skipped rather than hidden.
			if (i != idx && fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		Fragment fragment = fragments.get(idx);
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		setSelected(idx);
	}

	private void setSelected(int idx) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == idx);
			// The layout and its icon both get the selected state, so their selectors switch
			// together.
			tabImages[i].setSelected(i == idx);
		}
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * Told of every tab tap, after the tab's fragment is shown.
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
