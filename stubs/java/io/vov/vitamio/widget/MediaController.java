// Stand-in for the Vitamio player library: a plain View in place of the playback controls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;

public class MediaController extends View {

	public MediaController(Context context) {
		super(context);
	}

	public void setAnchorView(View view) {
	}
}
