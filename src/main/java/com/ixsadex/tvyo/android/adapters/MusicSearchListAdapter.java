/*
 * Shows music search results as list rows, reusing row views through a view holder stored in each
 * row's tag. getView inflates or recycles a row, then setView fills in the title, label, duration
 * and thumbnail for the result at that position and attaches fresh listeners. A tap on the row or
 * on Watch Now goes to handleClick. If the remote socket is active, the video plays there;
 * otherwise a dialog appears on mobile data when the 3G setting is off; otherwise the details are
 * loaded in the background. Add-to-list and share open a fragment in the main content area through
 * goToFragment, which pushes onto the back stack.
 */
package com.ixsadex.tvyo.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.asynctasks.GetDetailsAsyncTask;
import com.ixsadex.tvyo.android.connection.RemoteSocket;
import com.ixsadex.tvyo.android.connection.model.MusicSearchResponse;
import com.ixsadex.tvyo.android.connection.model.SearchData;
import com.ixsadex.tvyo.android.fragments.AddToListFragment;
import com.ixsadex.tvyo.android.fragments.ShareFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.HorizontalRowViewHolder;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

public class MusicSearchListAdapter extends BaseAdapter {

	/**
	 * All row counts and bindings read data from this response's list, so it and its data list
	 * must be non-null before the list asks for rows.
	 */
	private MusicSearchResponse searchResponse;	
	private Context context;
	public ImageLoader imageLoader;
	/**
	 * setView compares every bound row against this item, and the row that matches shows its
	 * action panel instead of its details.
	 */
	private SearchData actionItem;	
	
	public MusicSearchListAdapter(MusicSearchResponse searchResponse, Context context) {
		super();
		this.searchResponse = searchResponse;
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		// An empty data list gives zero rows, so the list draws nothing.
		return searchResponse.data.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, boxed, not the SearchData at that position.
		return i ;
	}

	@Override
	public long getItemId(int i) {
		// Row ids equal positions, which hasStableIds reports as stable.
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public int getItemViewType(int position) {
		// There is one row layout, so any recycled view can be rebound to any position.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return searchResponse.data.isEmpty();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}
	
	/**
	 * Called once for each newly inflated row, so the holder's view lookups and font setup are not
	 * repeated when a row is recycled.
	 */
	private void init(View view, HorizontalRowViewHolder holder) {		
		holder.thumbnail = (ImageView) view.findViewById(R.id.series_thumbnail);		
		holder.title = (TextView) view.findViewById(R.id.series_title);
		holder.subtitle = (TextView) view.findViewById(R.id.series_subtitle);
		holder.duration = (TextView) view.findViewById(R.id.series_duration);
		
		holder.details = view.findViewById(R.id.series_cell);	
		
		holder.actions = view.findViewById(R.id.layout_action);
		holder.watchNow = view.findViewById(R.id.watch_now);
		holder.share = view.findViewById(R.id.share);
		holder.addToList = view.findViewById(R.id.add_to_list);
		holder.arrow = view.findViewById(R.id.arrow);
		
		// Both typefaces are loaded from the app's assets each time a row is inflated: bold for
		// the title, light for the subtitle and duration.
		Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_light.ttf");		
		holder.title.setTypeface(typefaceBold);
		holder.subtitle.setTypeface(typeface);
		holder.duration.setTypeface(typeface);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		HorizontalRowViewHolder holder;
		if(view==null) {
			// Inflating with the parent but without attaching lets the parent supply layout
			// params; the cast needs the layout root to be a RelativeLayout.
			view = (RelativeLayout) inflater.inflate(R.layout.series_item, viewGroup, false);
			holder = new HorizontalRowViewHolder();
			init(view, holder);
			view.setTag(holder);
		}
		else
			holder = (HorizontalRowViewHolder) view.getTag();

		// Binding runs for new and recycled rows alike, because a recycled row still holds the
		// previous position's content.
		setView(view, i, holder);
		
		return view;
	}
	
	/**
	 * Any exception while filling in content is printed, and the rest of the content for that row
	 * is left as it was; the listeners below are still attached. Listeners are replaced on every
	 * bind because the holder may now belong to a different position, and each closure captures
	 * this call's i.
	 */
	private void setView(View view, final int i, final HorizontalRowViewHolder holder) {		
		try {
			holder.title.setText(searchResponse.data.get(i).title);
			holder.subtitle.setText(searchResponse.data.get(i).label);			
			// A null or non-numeric duration shows no duration; the thumbnail and visibility
			// updates below still run.
			try {
				int duration = Integer.parseInt(searchResponse.data.get(i).duration);
				holder.duration.setText(TvyoUtilities.getDurationString(duration));
			} catch (NumberFormatException e) {
				holder.duration.setText("");
			}
			// The item's image path is appended to a fixed image base URL; the share action builds
			// the same URL.
			String url = "http://static.videohost.example/img/general_b/"+searchResponse.data.get(i).image;
			imageLoader.DisplayImage(url, holder.thumbnail);
			
			// Only the one row equal to actionItem shows the action panel; every other row is
			// reset to its details, which matters for recycled rows.
			if(actionItem != null && actionItem.equals(searchResponse.data.get(i))) {
				holder.details.setVisibility(View.GONE);			
				holder.actions.setVisibility(View.VISIBLE);
			}
			else {
				holder.details.setVisibility(View.VISIBLE);			
				holder.actions.setVisibility(View.GONE);
			}						
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Long presses on the details or the action panel, and a tap on the arrow, all go to
		// handleLongClick with this position's item.
		holder.details.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				return handleLongClick(holder, searchResponse.data.get(i));
			}
		});
		
		holder.actions.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				return handleLongClick(holder, searchResponse.data.get(i));
			}
		});
		
		holder.arrow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				handleLongClick(holder, searchResponse.data.get(i));
			}
		});
		
		// A tap on the row body and a tap on Watch Now both start playback for this position.
		holder.details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				handleClick(i);				
			}
		});
		
		holder.watchNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				handleClick(i);				
			}
		});
		
		holder.addToList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The new fragment gets the item's ID and uses its label as the name.
				AddToListFragment fr = new AddToListFragment();
				fr.setItemId(searchResponse.data.get(i).itemID);
				fr.setName(searchResponse.data.get(i).label);
				
				goToFragment(fr);
			}
		});
		
		holder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {			
				// The share fragment receives the label, the seo value and the full image URL as
				// string arguments under the keys label, seo and image.
				ShareFragment fr = new ShareFragment();
				Bundle bundle = new Bundle();
				bundle.putString("label", searchResponse.data.get(i).label);
				bundle.putString("seo", searchResponse.data.get(i).seo);
				bundle.putString("image", String.format("http://static.videohost.example/img/general_b/%s", searchResponse.data.get(i).image));				
			
				fr.setArguments(bundle);
				
				goToFragment(fr);
			}
		});		
	}
	
	private boolean handleLongClick(final HorizontalRowViewHolder holder,
			SearchData item) {		
		
		return true; //consume long click
	}
	
	/**
	 * The three branches are checked in order, so a connected remote takes priority over the
	 * mobile-data check.
	 */
	private void handleClick(int i) {
		if(RemoteSocket.getInstance().isActive()) {
			// Playback goes to the remote, the socket's dialog is hidden, and the app switches to
			// the remote-controls tab; context must be a BootstrapActivity, or the cast throws.
			RemoteSocket.getInstance().playVideo((Activity) context, searchResponse.data.get(i).itemID);							
			RemoteSocket.getInstance().hideDialog();
			
			((BootstrapActivity) context).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);
		}
		else if(TvyoUtilities.isMobileConnection(context) && !TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G)) {
			// Shown on a mobile connection when the USE3G setting is off; nothing plays.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);					
			alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_use3g));
			// The dialog cannot be cancelled with Back, and its OK button only closes it.
			alertDialogBuilder.setMessage(context.getResources().getString(R.string.dialog_message_use3g))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {								
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else {
			// Otherwise it passes the progress string resource, the item ID and the item type to a
			// background task.
			new GetDetailsAsyncTask(context, R.string.progress, true, searchResponse.data.get(i).itemID, searchResponse.data.get(i).type).execute();
		}
	}
	
	/**
	 * Context must be a FragmentActivity; the fragment replaces whatever is in main_content.
	 */
	private void goToFragment(Fragment fr) {
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_content, fr);
		// Adding to the back stack lets Back return to this list.
		ft.addToBackStack(null);
		ft.commit();
	}
}
