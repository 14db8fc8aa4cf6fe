package com.ixsadex.tvyo.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.connection.model.TabContent;

/**
 * Shows one help entry. setQuestion must be called before the view is first created; a recreated
 * fragment gets it back from its saved state.
 */
public class QuestionFragment extends TrackedFragment {

	private TabContent question;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_question, container,
				false);
		if (savedInstanceState != null) {
			question = savedInstanceState.getParcelable("question");
		}

		TextView header = (TextView) view.findViewById(R.id.help_header);
		header.setText(question.question);
		
		TextView answer = (TextView) view.findViewById(R.id.help_content);
		answer.setText(question.answer);
		BootstrapActivity bootStrapActivity = (BootstrapActivity) this
				.getActivity();

		// The host must be a BootstrapActivity; the cast throws otherwise. Its header is set to
		// the help title.
		bootStrapActivity.updateHeader(this.getResources().getString(
				R.string.setting_help));

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("question", question);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void refreshConnection() {
		
	}
	
	/**
	 * @return the question
	 */
	public TabContent getQuestion() {
		return question;
	}

	/**
	 * @param question the question to set
	 */
	public void setQuestion(TabContent question) {
		this.question = question;
	}
	
	
}
