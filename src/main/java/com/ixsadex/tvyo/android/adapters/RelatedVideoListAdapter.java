/*
 * Shows related videos as list rows on top of ArrayAdapter, reusing row views through a view
 * holder stored in each row's tag. setView fills in the label, the optional title, the duration
 * and the thumbnail, and attaches listeners that share playback, add-to-list and share logic. A
 * long press or a tap on the arrow makes a row show its action panel in place of its details. Only
 * one row can be open at a time, tracked by actionItem and actionView. Each toggle calls
 * notifyDataSetChanged, so every visible row is rebound against the new actionItem.
 */
package com.ixsadex.tvyo.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.asynctasks.GetDetailsAsyncTask;
import com.ixsadex.tvyo.android.connection.RemoteSocket;
import com.ixsadex.tvyo.android.connection.model.Item;
import com.ixsadex.tvyo.android.fragments.AddToListFragment;
import com.ixsadex.tvyo.android.fragments.ShareFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.HorizontalRowViewHolder;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.List;

public class RelatedVideoListAdapter extends ArrayAdapter<Item> {
	
	private Context context;
	/**
	 * The same list handed to ArrayAdapter; setView and the listeners read items through this
	 * reference.
	 */
	private List<Item> items;
	public ImageLoader imageLoader;
	/**
	 * The item whose row shows the action panel, or null when none is open.
	 */
	private Item actionItem;
	/**
	 * The holder currently showing the action panel, so the next toggle can close it directly.
	 */
	private HorizontalRowViewHolder actionView;
	
	public RelatedVideoListAdapter(Context context, List<Item> items) {
		super(context, R.layout.series_item, items);		
		this.context = context;
		this.items = items;		
		// The image loader gets the application context, not the activity context.
		imageLoader = new ImageLoader(context.getApplicationContext());
	}
	
	/**
	 * Runs only for newly inflated rows, so view lookups and typeface loading are not repeated on
	 * recycle.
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
		
		Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_light.ttf");		
		holder.title.setTypeface(typefaceBold);
		holder.subtitle.setTypeface(typeface);
		holder.duration.setTypeface(typeface);
	}
	
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		HorizontalRowViewHolder holder;
		if(view==null) {
			// The cast needs the series_item root to be a RelativeLayout; the parent supplies
			// layout params without the row being attached.
			view = (RelativeLayout) inflater.inflate(R.layout.series_item, viewGroup, false);
			holder = new HorizontalRowViewHolder();
			init(view, holder);
			view.setTag(holder);
		} else
			holder = (HorizontalRowViewHolder) view.getTag();
		
		setView(view, i, holder);
		
		return view;
	}

	/**
	 * The default-locale warning is suppressed for the share URL's String.format, which formats
	 * only a %s.
	 */
	@SuppressLint("DefaultLocale")
	private void setView(View view, final int i, final HorizontalRowViewHolder holder) {
		try {
			Item item = items.get(i);
			
			// With a non-blank title, the label stays on one line above a visible subtitle. When
			// the title is null or only whitespace (for example "  " trims to length 0), the label
			// may wrap and the subtitle is hidden.
			holder.title.setText(item.label);				
			if(item.title != null && item.title.trim().length() > 0){
				holder.subtitle.setText(item.title);
				holder.title.setSingleLine(true);
				holder.subtitle.setVisibility(View.VISIBLE);
			}
			else{
				holder.title.setSingleLine(false);
				holder.subtitle.setVisibility(View.GONE);
			}
			// A null or non-numeric duration shows no duration; the thumbnail and visibility
			// updates below still run.
			try {
				int duration = Integer.parseInt(items.get(i).duration);
				holder.duration.setText(TvyoUtilities.getDurationString(duration));
			} catch (NumberFormatException e) {
				holder.duration.setText("");
			}
			String url = "http://static.videohost.example/img/general_b/"+items.get(i).image;
			imageLoader.DisplayImage(url, holder.thumbnail);
			
			// Rebinding the open item updates actionView to the holder now showing it, since rows
			// are recycled as the list scrolls.
			if(actionItem != null && actionItem.equals(items.get(i))) {
				holder.details.setVisibility(View.GONE);			
				holder.actions.setVisibility(View.VISIBLE);
				actionView = holder;
			}
			else {
				holder.details.setVisibility(View.VISIBLE);			
				holder.actions.setVisibility(View.GONE);
			}						
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Long presses on the details or the action panel, and a tap on the arrow, all toggle the
		// action panel for this row's item.
		holder.details.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				return handleLongClick(holder, items.get(i));
			}
		});
		
		holder.actions.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				return handleLongClick(holder, items.get(i));
			}
		});
		
		holder.arrow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				handleLongClick(holder, items.get(i));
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
				AddToListFragment fr = new AddToListFragment();
				fr.setItemId(items.get(i).itemID);
				fr.setName(items.get(i).label);
				
				goToFragment(fr);
			}
		});
		
		holder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {			
				ShareFragment fr = new ShareFragment();
				Bundle bundle = new Bundle();
				// The share fragment receives the label, the seo value and the full image URL
				// under the keys label, seo and image.
				bundle.putString("label", items.get(i).label);
				bundle.putString("seo", items.get(i).seo);
				bundle.putString("image", String.format("http://static.videohost.example/img/general_b/%s", items.get(i).image));				
			
				fr.setArguments(bundle);
				
				goToFragment(fr);
			}
		});		
	}
	
	/**
	 * First closes any open panel. If the same item was open, it stays closed and the state is
	 * cleared; otherwise this row opens and is recorded. For example, a long press on A opens A, a
	 * long press on B closes A and opens B, and a second long press on B closes B.
	 */
	protected boolean handleLongClick(HorizontalRowViewHolder holder, Item item) {
		if(actionView != null) {
			actionView.details.setVisibility(View.VISIBLE);
			actionView.actions.setVisibility(View.GONE);
			actionView = null;
		}
			
		if(actionItem != null && actionItem.equals(item)) {
			holder.details.setVisibility(View.VISIBLE);
			holder.actions.setVisibility(View.GONE);
			actionItem = null;
			actionView = null;
		}
		else {
			holder.details.setVisibility(View.GONE);
			holder.actions.setVisibility(View.VISIBLE);			
			actionItem = item;
			actionView = holder;
		}
		// Rebinds the visible rows so each one's visibility matches the new actionItem.
		notifyDataSetChanged();
		return true; //consume long click
	}

	private void handleClick(int i) {
		// A connected remote takes priority over the mobile-data check and the background details
		// task.
		if(RemoteSocket.getInstance().isActive()) {
			// Plays on the remote, hides the socket's dialog, and switches to the remote-controls
			// tab; context must be a BootstrapActivity, or the cast throws.
			RemoteSocket.getInstance().playVideo((Activity) context, items.get(i).itemID);							
			RemoteSocket.getInstance().hideDialog();
			
			((BootstrapActivity) context).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);
		}
		else if(TvyoUtilities.isMobileConnection(context) && !TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G)) {
			// Shown on a mobile connection when the USE3G setting is off; the dialog cannot be
			// cancelled with Back, its OK button only closes it, and nothing plays.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);					
			alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_use3g));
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
			new GetDetailsAsyncTask(context, R.string.progress, true, items.get(i).itemID, items.get(i).type).execute();
		}
	}
	
	/**
	 * Context must be a FragmentActivity; the fragment replaces main_content and goes onto the
	 * back stack, so Back returns to this list.
	 */
	private void goToFragment(Fragment fr) {
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_content, fr);
		ft.addToBackStack(null);
		ft.commit();
	}
}
