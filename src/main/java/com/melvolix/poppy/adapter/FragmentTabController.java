/*
 * Keeps a RadioGroup of tabs and a list of fragments in step, so that only the fragment at the
 * checked tab's position is shown in the container. The constructor adds the fragment at the
 * static currentIndex, checks its tab and then registers itself as the group's listener. A tap on
 * a tab reaches onCheckedChanged, while code calls switchTo; both pause the old fragment, resume
 * or add the new one and hand off to showOnly, which hides the others and records the new index.
 * Fragment positions, RadioGroup child positions and tabIds entries must all line up.
 */
package com.melvolix.poppy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.LogUtils;

import java.util.List;

/**
 * Switches the fragments shown in a container when the checked tab of a RadioGroup changes.
 */
public class FragmentTabController implements RadioGroup.OnCheckedChangeListener {
	private int containerId;
	/**
	 * Despite its name this holds the activity; its support fragment manager opens every
	 * transaction.
	 */
	private FragmentActivity fragmentManager;
	private List<BaseFragment> fragments;
	private RadioGroup radioGroup;
	/**
	 * Static, so all instances share it and a newly built controller starts on the last shown tab.
	 */
	public static int currentIndex = 0;
	private static int[] tabIds = { R.id.fragment_discover, R.id.fragment_chat, R.id.fragment_kaca, R.id.fragment_friends, R.id.fragment_my };

	public FragmentTabController(FragmentActivity fragmentManager, List<BaseFragment> fragments, int containerId, RadioGroup radioGroup) {
		super();
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		this.containerId = containerId;
		this.radioGroup = radioGroup;

		FragmentTransaction transaction = fragmentManager.getSupportFragmentManager().beginTransaction();
		transaction.add(containerId, getCurrentFragment());
		transaction.commit();

		this.radioGroup.check(tabIds[currentIndex]);
		this.radioGroup.setOnCheckedChangeListener(this);

	}

	public void switchTo(int index) {
		if (currentIndex == index) {
			return;
		}

		Fragment fragment = fragments.get(index);
		FragmentTransaction transaction = beginTransaction(index);
		if (getCurrentFragment().isAdded()) getCurrentFragment().onPause();
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			transaction.remove(fragment);
			transaction.add(containerId, fragment);
		}
		transaction.commit();
		showOnly(index);

		// The listener is removed while checking the button so check() does not call
		// onCheckedChanged and run the switch again; the tab listener is therefore not told about
		// switchTo.
		radioGroup.setOnCheckedChangeListener(null);
		radioGroup.check(tabIds[currentIndex]);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtils.logDebug("fragmentTabAdapter", "onCheckedChanged");
		// The checked id becomes a child position i, which also picks the fragment and the ids
		// entry, so the group must hold only tab buttons in fragment order.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction transaction = beginTransaction(i);

				if (getCurrentFragment().isAdded()) getCurrentFragment().onPause();

				if (fragment.isAdded()) {
					fragment.onResume();
				} else {
					transaction.remove(fragment);
					transaction.add(containerId, fragment);
				}

				transaction.commit();
				showOnly(i);

				if (listener != null) {
					listener.onTabChanged(group, checkedId, i);
				}
				String[] ids = { "discover", "chat", "kacha", "friend", "my" };
				com.umeng.a.f.a(fragmentManager, "V4_Fragment_Switch", ids[i]);
			}
		}
	}

	/**
	 * 切换tab
	 * 
	 * @param index
	 */
	public void showOnly(int index) {
		// Each fragment gets its own committed transaction; currentIndex changes only after the
		// loop, so getCurrentFragment returns the old fragment until then.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction transaction = beginTransaction(index);
			if (index == i) {
				transaction.show(fragment);
			} else {
				transaction.hide(fragment);
			}
			transaction.commit();
		}

		currentIndex = index;
	}

	private FragmentTransaction beginTransaction(int index) {
		FragmentTransaction transaction = fragmentManager.getSupportFragmentManager().beginTransaction();

		return transaction;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public BaseFragment getCurrentFragment() {
		return fragments.get(currentIndex);
	}

	public interface OnTabChangeListener {
		public void onTabChanged(RadioGroup group, int checkId, int index);
	}

	private OnTabChangeListener listener;

	public void setOnTabChangeListener(OnTabChangeListener l) {
		listener = l;
	}

}
