/*
 * Fetches the user's notification count in the background and shows it on a badge. doTask asks
 * TvyoApi for the count using the stored session id. onComplete runs on the UI thread once
 * ProgressAsyncTask has ruled out an exception or a cancel. It writes the number into the badge
 * text and shows the badge and its background, or hides both when the count is missing,
 * unsuccessful or zero. An optional settings label also gets the count appended to the my-lists
 * string.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.NotificationCountResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

public class NotificationCountAsyncTask extends ProgressAsyncTask
{
	private TextView notificationCountText;
	private ImageView notificationBackground;
	private Context context;
	/**
	 * Optional; only the six-argument constructor sets it, so it stays null for the five-argument
	 * form and onComplete then skips it.
	 */
	private TextView settingsNotificationCountText;
	
	
	public NotificationCountAsyncTask(Context context, Integer messageID,Boolean cancelable,TextView notificationCountText,ImageView notificationBackground)
	{
		super(context, messageID, cancelable);
		this.context = context;
		this.notificationCountText = notificationCountText;
		this.notificationBackground = notificationBackground;
	}
	
	public NotificationCountAsyncTask(Context context, Integer messageID,Boolean cancelable,TextView notificationCountText,ImageView notificationBackground,TextView settingsNotificationCountText)
	{
		super(context, messageID, cancelable);
		this.context = context;
		this.notificationCountText = notificationCountText;
		this.notificationBackground = notificationBackground;
		this.settingsNotificationCountText = settingsNotificationCountText;
	}
	
	/**
	 * Written by doTask on the worker thread and read by onComplete; stays null when the base
	 * class skips doTask because the device is offline, which leads to the hiding branch.
	 */
	protected NotificationCountResponse notificationCountResponse;

	@Override
	protected void doTask() throws Exception
	{
		String sessionId = TvyoUtilities.getSessionId();
		notificationCountResponse = TvyoApi.getNotificationCount(
				sessionId);
		
	}
	

	@Override
	protected void onComplete()
	{
		// A null count, a count of 0 or success false all fall through to hiding the badge; e.g.
		// count 3 shows "3" while count 0 hides it.
		if(notificationCountResponse != null && notificationCountResponse.success && notificationCountResponse.notificationCount != null
				&& notificationCountResponse.notificationCount > 0)
		{
			notificationCountText.setText(notificationCountResponse.notificationCount +"");
			notificationCountText.setVisibility(View.VISIBLE);
			notificationBackground.setVisibility(View.VISIBLE);
			
			if(settingsNotificationCountText != null)
			{
				// Builds text such as "<my lists> (3)" from the localized string resource.
				settingsNotificationCountText.setText(context.getResources().getString(R.string.my_lists)
						+ " (" + (settingsNotificationCountText != null ? notificationCountResponse.notificationCount : "0") + ")");
			}
		}
		else
		{
			if(notificationCountText != null)
				notificationCountText.setVisibility(View.INVISIBLE);
			if(notificationBackground != null)
				notificationBackground.setVisibility(View.INVISIBLE);
		}
	}
	
}
