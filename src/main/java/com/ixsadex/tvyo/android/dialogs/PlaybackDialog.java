/*
 * Modal dialog that asks whether to resume playback or start over. onCreate builds an untitled
 * window with a transparent background from dialog_playback and wires both buttons to onClick.
 * Both buttons dismiss the dialog. The caller then reads getResult, which gives RESULT_OK after
 * resume and 0 after start over on a fresh dialog.
 */
package com.ixsadex.tvyo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixsadex.tvyo.android.R;

public class PlaybackDialog extends Dialog implements View.OnClickListener {

	public static final int RESULT_OK = 1;

	/**
	 * Starts at 0 and only the resume button sets it. Start over leaves it unchanged.
	 */
	private int result;

	public PlaybackDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpWindow();
		setUpViews();
	}

	private void setUpWindow() {
		// requestWindowFeature has to run before setContentView, or Android throws. Keep this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dialog_playback);
		// The dialog can't be cancelled, so the back key can't close it. The user must pick one of
		// the two buttons.
		setCancelable(false);
	}

	private void setUpViews() {
		findViewById(R.id.button_resume).setOnClickListener(this);
		findViewById(R.id.button_start_over).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_resume:
			result = PlaybackDialog.RESULT_OK;
			dismiss();
			break;
		case R.id.button_start_over:
			dismiss();
			break;
		}
	}

	public int getResult() {
		return result;
	}

}
