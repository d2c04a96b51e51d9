/*
 * Shelf screen with a favorites tab and a downloads tab. A FragmentTabHost hosts
 * ShelfFavirateHelpFragment and ShelfDownFragment through the child fragment manager. Its own tab
 * widget is hidden, and a RadioGroup switches tabs by tag. The inflated view is cached in a field
 * and reused across onCreateView calls, so initView runs only once per fragment instance.
 */
package com.qualatec.nciyuan.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualatec.nciyuan.R;

/**
 * 书架：收藏与下载两个标签
 */
public class ShelfFavirateAndDownFragment extends Fragment {
	public static final String TAG = ShelfFavirateAndDownFragment.class.getSimpleName();
	private View view;

	private FragmentTabHost mTabHost;
	private RadioGroup radioGroup;
	private String Favirate = "Favirate";
	private String Down = "Down";
	private RadioButton favirate_radioButton;
	private RadioButton download_radioButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse, the cached view is first detached from its old parent, because a view that
		// still has a parent cannot be added to a new container.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} else {
			view = View.inflate(getActivity(), R.layout.ncy_recommend_comic_game, null);
			initView(view);
		}
		return view;
	}

	private void initView(View view) {
		mTabHost = (FragmentTabHost) view.findViewById(R.id.shelf_tab);
		favirate_radioButton = (RadioButton) view.findViewById(R.id.rb_favirate);
		favirate_radioButton.setText("收藏");
		download_radioButton = (RadioButton) view.findViewById(R.id.rb_download);
		download_radioButton.setText("下载");
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.fl_tabcontent);
		mTabHost.addTab(
				mTabHost.newTabSpec(Favirate).setIndicator(Favirate),
				ShelfFavirateHelpFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(Down).setIndicator(Down),
				ShelfDownFragment.class, null);
		// The built-in tab bar is hidden, so the radio buttons are the only visible way to switch
		// tabs.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		// 设置默认添加的标签
		mTabHost.setCurrentTabByTag(Favirate);
		initRadio(view);
	}

	private void initRadio(View v) {
		radioGroup = (RadioGroup) v.findViewById(R.id.shelf_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves the current tab unchanged.
				switch (checkedId) {
				case R.id.rb_favirate:
					mTabHost.setCurrentTabByTag(Favirate);
					break;
				case R.id.rb_download:
					mTabHost.setCurrentTabByTag(Down);
					break;
				}
			}
		});
	}

}
