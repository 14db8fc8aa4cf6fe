/*
 * Shows live channels as rows with a name image, a logo and a current-program line, and starts a
 * channel when its background image is tapped. getView inflates or reuses a row, caching its views
 * in a ViewHolder, and setView fills them from liveChannels at that index. A tap either shows a
 * mobile-data dialog or stores the channel in BootstrapActivity.liveChannel and asks the owning
 * LiveChannelFragment to run initRequest. Item ids and items are plain positions, and data set
 * observers are not stored.
 */
package com.ixsadex.tvyo.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.connection.model.LiveChannel;
import com.ixsadex.tvyo.android.fragments.LiveChannelFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;

public class LiveChannelsListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so changes the caller makes to this list change what getCount and setView
	 * read.
	 */
	private ArrayList<LiveChannel> liveChannels;
	public ImageLoader imageLoader;

	public LiveChannelFragment liveChannelFragment;

	public LiveChannelsListAdapter(Context context, ArrayList<LiveChannel> liveChannels,
								   LiveChannelFragment liveChannelFragment) {
		this.context = context;
		this.liveChannels = liveChannels;
		imageLoader = new ImageLoader(context.getApplicationContext());
		this.liveChannelFragment = liveChannelFragment;
	}

	@Override
	public int getCount() {
		return liveChannels.size();
	}

	/**
	 * Returns the position itself, boxed, rather than the LiveChannel at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Observers are not kept, so notifyDataSetChanged on this adapter reaches no attached list
	 * view.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * The id is the position, so ids are not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * One view type means any recycled row can be reused for any position.
	 */
	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public boolean isEmpty() {
		return liveChannels.isEmpty();
	}

	private static class ViewHolder {

		private ImageView startChannel;
		private	TextView current;
		private ImageView channelLogo;
		private	ImageView channelName;
	}

	private void init(View convertView, ViewHolder holder) {

		holder.startChannel = (ImageView) convertView.findViewById(R.id.live_channel_background);
		holder.channelName = (ImageView) convertView.findViewById(R.id.live_channel_name);
		holder.current = (TextView) convertView.findViewById(R.id.live_channel_current);
		holder.channelLogo = (ImageView) convertView.findViewById(R.id.live_channel_logo);

		// The font is loaded from the assets each time a new row is inflated and applied to the
		// current-program text.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
		holder.current.setTypeface(typeface);
	}

	public View getView(int i, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;

		if (convertView == null) {
			convertView = (RelativeLayout) layoutInflater.inflate(R.layout.live_channel_item, parent, false);

			holder = new ViewHolder();
			init(convertView, holder);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		setView(convertView, i, holder);
		return convertView;
	}

	/**
	 * Both images are loaded by appending the channel's image names to a fixed address prefix; the
	 * click listener is replaced on every bind so a recycled row starts the channel at its new
	 * position.
	 */
	private void setView(View view, final int i, final ViewHolder holder){
		imageLoader.DisplayImage("http://static.media.example/img/content/" + liveChannels.get(i).imageTitle, holder.channelName);
		// The current program name is placed into the string resource's format placeholder.
		holder.current.setText(String.format(context.getResources().getString(R.string.live_channel_current_placeholder),
				liveChannels.get(i).currentProgram));
		imageLoader.DisplayImage("http://static.media.example/img/content/" + liveChannels.get(i).imageTransparent, holder.channelLogo);
		holder.startChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// On a mobile connection with the USE3G setting off, only the dialog is shown and
				// the channel does not start.
				if (TvyoUtilities.isMobileConnection(context) && !TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G)) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_use3g));
					alertDialogBuilder.setMessage(context.getResources().getString(R.string.dialog_message_use3g))
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) { }
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				else {
					try {
						// The chosen channel is stored on the static field before initRequest is
						// called; any exception from either step is printed and the tap does
						// nothing further.
						BootstrapActivity.liveChannel =  liveChannels.get(i);
						liveChannelFragment.initRequest();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
