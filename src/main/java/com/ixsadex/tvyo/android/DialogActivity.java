/*
 * Shows a push message, taken from the "message" extra, as a dialog over the running app. OK
 * closes it and launches BootstrapActivity with the message's type, itemId, url, alias and title;
 * close only dismisses it.
 */
package com.ixsadex.tvyo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsadex.tvyo.android.activities.BootstrapActivity;

/**
 * helper activity for the tvyo notification!! This is shown on top of your app
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);

		// Setting the message
		TextView txtMsg = (TextView) findViewById(R.id.dialog_message);
		txtMsg.setText(getIntent().getStringExtra("message"));
	}

	public void doAction(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			finish();

			// Each extra is copied from this activity's own launch intent under the same key, so a
			// missing one is passed on as null.
			Intent i = new Intent(this, BootstrapActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("type", getIntent().getStringExtra("type"));
			i.putExtra("itemId", getIntent().getStringExtra("itemId"));
			i.putExtra("url", getIntent().getStringExtra("url"));
			i.putExtra("alias", getIntent().getStringExtra("alias"));
			i.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(i);

			break;
		case R.id.btn_close:
			finish();
			break;
		}

	}
}
