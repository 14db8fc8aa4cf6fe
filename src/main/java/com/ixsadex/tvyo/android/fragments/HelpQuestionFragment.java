/*
 * Shows one help category: its name as a heading and its questions as a list, both set by the
 * caller before the view is made. The page header shows the general help title, not the category
 * name. Nothing is loaded here or saved in the instance state, so a recreated fragment shows an
 * empty list and an empty heading.
 */
package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.adapters.QuestionListAdapter;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.connection.model.TabContent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class HelpQuestionFragment extends TrackedFragment {

	/**
	 * When this is null the list gets no adapter.
	 */
	private List<TabContent> helpContentList;
	private String categoryName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help_question, container, false);
		TextView textView = (TextView) view.findViewById(R.id.help_header);
		textView.setText(categoryName);
		PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.question_list);
		if (helpContentList != null) {
			listView.setAdapter(new QuestionListAdapter(getActivity(), helpContentList));
		}
		((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.setting_help) );

		return view;
	}
	
	/**
	 * Left empty because all content comes in through the setters.
	 */
	@Override
	public void refreshConnection() {
	}

	public List<TabContent> getHelpContentList() {
		return helpContentList;
	}

	public void setHelpContentList(List<TabContent> helpContentList) {
		this.helpContentList = helpContentList;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
