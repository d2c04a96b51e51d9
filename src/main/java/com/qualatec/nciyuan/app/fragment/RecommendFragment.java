/*
 * Shows comic and game recommendations as two child fragments in a tab host whose own tab strip is
 * hidden, so a radio group does the switching. onCreateView inflates the layout once and keeps it
 * in a field for later calls. initView registers both tabs, selects the comic tab, and then calls
 * initRadio, which maps each radio button id to a tab tag.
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
import com.qualatec.nciyuan.util.Constant;

public class RecommendFragment extends Fragment implements Constant {
	public static final String TAG = RecommendFragment.class.getSimpleName();
	private View view;

	private FragmentTabHost mTabHost;
	private RadioGroup radioGroup;
	/**
	 * These tag strings are used both to register the tabs and to switch them, so the values must
	 * stay the same in both places.
	 */
	private String ComicRecomment = "ComicRecomment";
	private String GameRecomment = "GameRecomment";
	private RadioButton comic_radioButton;
	private RadioButton game_radioButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			// The cached view may still be attached to an earlier container, and Android throws if
			// a view that already has a parent is added again.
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
		comic_radioButton= (RadioButton) view.findViewById(R.id.rb_favirate);
		comic_radioButton.setText("漫画");
		game_radioButton= (RadioButton) view.findViewById(R.id.rb_download);
		game_radioButton.setText("游戏");
		// setup must run before addTab; the child fragment manager keeps the tab fragments nested
		// inside this fragment.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.fl_tabcontent);
		mTabHost.addTab(
				mTabHost.newTabSpec(ComicRecomment).setIndicator(ComicRecomment),
				RecommendComicFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(GameRecomment).setIndicator(GameRecomment),
				RecommendGameFragment.class, null);
		// With the tab strip gone, the indicator labels are never shown, and the radio group is
		// the only way to change tabs.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		// 设置默认添加的标签
		mTabHost.setCurrentTabByTag(ComicRecomment);
		initRadio(view);
	}

	private void initRadio(View v) {
		radioGroup=(RadioGroup) v.findViewById(R.id.shelf_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id is ignored, so the current tab stays as it is.
				switch(checkedId){
				case R.id.rb_favirate:
					mTabHost.setCurrentTabByTag(ComicRecomment);
					break;
				case R.id.rb_download:
					mTabHost.setCurrentTabByTag(GameRecomment);
					break;
				}
			}
		});
	}

}
