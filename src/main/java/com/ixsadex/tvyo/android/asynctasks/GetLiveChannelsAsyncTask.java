/*
 * Fetches the live channel list and then either fills a pull-to-refresh list or opens a player for
 * one channel. doTask stores the API result in liveChannelResponse, and onComplete reads it
 * afterwards. The channels flag, fixed by which constructor was used, picks the branch. The two
 * list constructors leave it false, so onComplete rebuilds the list adapter. The item-ID
 * constructor sets it true, so onComplete looks up that channel and shows it in a
 * PlayLiveChannelFragment, unless the device is on a mobile connection with the USE3G setting off.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.adapters.LiveChannelsListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.LiveChannel;
import com.ixsadex.tvyo.android.connection.model.LiveChannelResponse;
import com.ixsadex.tvyo.android.fragments.LiveChannelFragment;
import com.ixsadex.tvyo.android.fragments.PlayLiveChannelFragment;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class GetLiveChannelsAsyncTask extends ProgressAsyncTask {

	private LiveChannelResponse liveChannelResponse;
	private LiveChannelsListAdapter liveChannelsListAdapter;
	private PullToRefreshListView listView;
	/**
	 * True only when the item-ID constructor was used; it sends onComplete into the player branch,
	 * which needs no list view.
	 */
	private boolean channels;
	private String channelItemID;
	private LiveChannel selected;
	LiveChannelFragment liveChannelFragment;

	/**
	 * The adapter passed here is replaced by a fresh one in onComplete, so only the list view
	 * matters on this path.
	 */
	public GetLiveChannelsAsyncTask(Context context, Integer messageID,
			Boolean cancelable, PullToRefreshListView listView,
			LiveChannelsListAdapter liveChannelsListAdapter) {

		super(context, messageID, cancelable);
		this.listView = listView;
		this.liveChannelsListAdapter = liveChannelsListAdapter;
		channels = false;

	}

	public GetLiveChannelsAsyncTask(Context context, Integer messageId,
			Boolean cancelable, PullToRefreshListView listView,
			LiveChannelFragment liveChannelFragment) {
		super(context, messageId, cancelable);
		this.listView = listView;
		this.liveChannelFragment = liveChannelFragment;
		channels = false;
	}

	/**
	 * There is no list view here, so this task can only take the player branch; channelItemID is
	 * later compared with each channel's itemID.
	 */
	public GetLiveChannelsAsyncTask(Context context, int messageID,
			boolean cancelable, String channelItemID) {
		super(context, messageID, cancelable);
		channels = true;
		this.channelItemID = channelItemID;
	}

	@Override
	protected void doTask() throws Exception {
		liveChannelResponse = new LiveChannelResponse();
		liveChannelResponse.channels = TvyoApi.getLiveChannels();
	}

	@Override
	protected void onComplete() {

		if (channels) {

			// On mobile data with USE3G off, only a dialog appears and the channel is not opened.
			// The dialog cannot be cancelled, and its OK listener does nothing beyond dismissing
			// it.
			if (TvyoUtilities.isMobileConnection(activity)
					&& !TvyoApplication.tvyoPrefs
							.getSetting(TvyoConstants.Setting.USE3G)) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						activity);
				alertDialogBuilder.setTitle(activity.getResources().getString(
						R.string.dialog_title_use3g));
				alertDialogBuilder
						.setMessage(
								activity.getResources().getString(
										R.string.dialog_message_use3g))
						.setCancelable(false)
						.setPositiveButton(
								activity.getResources().getString(
										R.string.dialog_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});

				AlertDialog alertDialog = alertDialogBuilder
						.create();
				alertDialog.show();
			} else {

				// This cast needs the task's context to be a FragmentActivity.
				FragmentManager fm = ((FragmentActivity) activity)
						.getSupportFragmentManager();
				// If no channel matches the ID, nothing opens and only a log line is written.
				selected = findSelected(liveChannelResponse, channelItemID);
				if (selected != null) {
					FragmentTransaction ft = fm.beginTransaction();
					PlayLiveChannelFragment playLiveChannelFragment = new PlayLiveChannelFragment();
					Bundle bundle = new Bundle();
					bundle.putString("name", selected.name);
					bundle.putString("current", selected.currentProgram);
					bundle.putString("url", selected.url);
					bundle.putString("itemId", selected.itemID);
					bundle.putString("hashtag", selected.hashtags);
					bundle.putString("name", selected.name);
					// The image URL is the fixed static prefix followed by the channel's
					// imageTransparent value.
					bundle.putString("image", "http://static.media.example/img/content/"+ selected.imageTransparent);
					bundle.putString("currentProgramItemId",
							selected.currentProgramItemId);
					playLiveChannelFragment.setArguments(bundle);
					// The player replaces main_content, and the back stack entry lets Back return
					// to the previous screen. commitAllowingStateLoss lets it open even after the
					// activity has saved its state, where a plain commit would throw.
					ft.replace(R.id.main_content, playLiveChannelFragment);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				} else {
					TvyoUtilities.log("GetLiveChannelsAsyncTask selected is null.");
				}
			}
		} else {
			// The old adapter is detached first. A new one is then built over a copy of the
			// fetched channels, and the refresh indicator is stopped.
			listView.setAdapter(null);
			liveChannelsListAdapter = new LiveChannelsListAdapter(activity,
					new ArrayList<LiveChannel>(liveChannelResponse.channels),
					liveChannelFragment);

			listView.setAdapter(liveChannelsListAdapter);
			listView.onRefreshComplete();

		}
	}

	/**
	 * The scan checks every channel and keeps the last match. With channels whose itemIDs are "5",
	 * "7", "7", an ID of "7" returns the third one. Any ID that matches nothing, including null,
	 * returns null.
	 */
	private LiveChannel findSelected(LiveChannelResponse liveChannelResponse,
			String tv_channel_item_id) {

		LiveChannel ret = null;

		for (LiveChannel channel : liveChannelResponse.channels) {
			if (channel.itemID.equals(tv_channel_item_id))
				ret = channel;
		}

		return (ret);
	}

}
