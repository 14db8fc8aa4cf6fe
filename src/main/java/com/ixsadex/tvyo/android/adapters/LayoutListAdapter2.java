/*
 * Binds Item2 rows to list item views that show an image, title, optional subtitle, badge and
 * duration, and lets one row at a time swap its text area for an action bar. getView inflates or
 * reuses a row, caches its child views in a ViewHolder tag and hands it to setView, which fills
 * the views and rewires every listener for the current position. Long presses go through
 * handleLongClick, which tracks the open row in actionItem and actionView; taps go to handleWatch
 * or open a fragment through goToFragment. The items field is the same list the base ArrayAdapter
 * was built with, so clearData, setItems and getItems all act on the rows shown.
 */
package com.ixsadex.tvyo.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixsadex.tvyo.android.connection.model.Item2;
import com.ixsadex.tvyo.android.fragments.AddToListFragment;
import com.ixsadex.tvyo.android.fragments.ShareFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.type.ContentType;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;

public class LayoutListAdapter2 extends ArrayAdapter<Item2> {

	private Context context;
	private ArrayList<Item2> items;
	public ImageLoader imageLoader;
	/**
	 * Holder of the row whose action bar is currently visible, or null when no row is open;
	 * handleLongClick uses it to close that row before opening another.
	 */
	private ViewHolder actionView;
	/**
	 * Item whose action bar is open, matched with equals so the open state follows the item rather
	 * than a recycled view.
	 */
	private Item2 actionItem;
	/**
	 * When true, newly inflated rows get extra side and top padding.
	 */
	private boolean hasHeader = false;
	
	public LayoutListAdapter2(Context context, ArrayList<Item2> items, boolean isHome) {
		
		super(context, R.layout.layout_list_item, items);
		this.context = context;
		this.items = items;
		imageLoader = new ImageLoader(context.getApplicationContext());
	}
	
	public LayoutListAdapter2(Context context, ArrayList<Item2> items, boolean isHome, boolean hasHeader) {
		this(context, items, isHome);
		this.hasHeader = hasHeader;
	}
	
	private static class ViewHolder {
		
		private ImageView contentImage;
		private TextView title;
		private TextView subtitle;
		private TextView duration;
		private View details;
		private View actions;
		private View watchNow;
		private View share;
		private View addToList;
		private ImageView badge;
	}
	
	/**
	 * Looks up each child view once per inflated row so later binds skip findViewById.
	 */
	private void init(View convertView, ViewHolder holder) {
		
		holder.contentImage = (ImageView) convertView.findViewById(R.id.content_image);
    	holder.title = (TextView) convertView.findViewById(R.id.bottom_layout_title);
    	holder.subtitle = (TextView) convertView.findViewById(R.id.bottom_layout_sub_title);
    	holder.duration = (TextView) convertView.findViewById(R.id.bottom_layout_duration);
    	holder.details = convertView.findViewById(R.id.layout_text);
    	holder.actions = convertView.findViewById(R.id.layout_action);
    	holder.watchNow = convertView.findViewById(R.id.watch_now);
    	holder.share = convertView.findViewById(R.id.share);
    	holder.addToList = convertView.findViewById(R.id.add_to_list);
    	holder.badge = (ImageView) convertView.findViewById(R.id.badge_image);
	}
	
	/**
	 * Empties the shared list directly, which sends no change notification; the list redraws only
	 * after notifyDataSetChanged is called.
	 */
	public void clearData() {
		
		items.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = (RelativeLayout) layoutInflater.inflate(R.layout.layout_list_item, parent, false);
            
			// Padding is applied only at inflation; recycled rows already carry it, and every row
			// of one adapter shares the same hasHeader value.
			if (hasHeader)
				convertView.setPadding(10, 5, 10, 0);
			
			holder = new ViewHolder();
            init(convertView, holder);
            
            // The tag carries the holder so a recycled convertView can be rebound without new
            // lookups.
            convertView.setTag(holder);
			
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		
		setView(convertView, position, holder);
		return convertView;
	}
	
	@SuppressWarnings("null")
	protected boolean handleLongClick(ViewHolder holder, Item2 item){
		
		boolean change = false;
		
		if (!ContentType.CHANNEL.getId().equals(item.type) 
				&& !ContentType.MUZIK.getId().equals(item.type)) {
			
			// The previously open holder is closed first, since it may now be bound to a different
			// item after recycling.
			if (actionView != null) {
				actionView.actions.setVisibility(View.GONE);
				actionView.details.setVisibility(View.VISIBLE);
				actionView = null;
			}
			
			// A second long press on the open item closes it; any other item becomes the single
			// open one.
			if (actionItem != null && actionItem.equals(item)) {
				
				holder.details.setVisibility(View.VISIBLE);
				holder.actions.setVisibility(View.GONE);
				actionItem = null;
				actionView = null;
			} else {
				
				holder.details.setVisibility(View.GONE);
				holder.actions.setVisibility(View.VISIBLE);
				actionItem = item;
				actionView = holder;
			}
			
			// Rebinding every visible row makes setView reapply the actionItem state, so recycled
			// rows show the right area.
			notifyDataSetChanged();
			change = true;
		}
		
		// Returning true consumes the long press, so the view does not also deliver a click.
		return change;
	}
	
	private void setView(View view, final int position, final ViewHolder holder) {
		
		try {
			
			// Setting all values in listview
			String image = String.format("http://static.media.example/img/general_b/%s", items.get(position).image);
			// The image name from the item is placed into a fixed address pattern before loading
			// into the row's image.
			imageLoader.DisplayImage(image, holder.contentImage, true);
			holder.title.setText(items.get(position).label);
			
			// A badge is loaded and shown only when badgeImage has non-blank text; otherwise the
			// badge view is hidden.
			if (items.get(position).badgeImage != null && items.get(position).badgeImage.trim().length() > 0) {
				
				image = String.format("http://static.media.example/img/content/%s", items.get(position).badgeImage);
				imageLoader.DisplayImage(image, holder.badge, true);
				holder.badge.setVisibility(View.VISIBLE);
			} else {
				holder.badge.setVisibility(View.GONE);
			}
			
			// With a subtitle the title is kept to one line; without one the title may wrap into
			// the freed space.
			if (items.get(position).title != null && items.get(position).title.trim().length() > 0) {
				holder.subtitle.setText(items.get(position).title);
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.title.setSingleLine(true);
			} else {
				holder.title.setSingleLine(false);
				holder.subtitle.setVisibility(View.GONE);
			}
			
			if (actionItem != null && actionItem.equals(items.get(position))) {
				
				holder.details.setVisibility(View.GONE);
				holder.actions.setVisibility(View.VISIBLE);
				// The open item may now sit in a different recycled holder, so actionView is
				// re-pointed at the one showing it.
				actionView = holder;
				
			} else {
				
				holder.details.setVisibility(View.VISIBLE);
				holder.actions.setVisibility(View.GONE);
			}
			
			// sets duration
			if (items.get(position).duration != null
					&& !items.get(position).duration.equals("")
					&& !items.get(position).duration.equals("0")) {
				
				// A non-numeric duration throws here and shows no duration.
				try {
					holder.duration.setText(TvyoUtilities.getDurationString(Integer.valueOf(items.get(position).duration)));
				} catch (Exception e) {
					holder.duration.setText("");
				}
				
			} else {
				holder.duration.setText("");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Listeners are replaced on every bind because a recycled holder would otherwise keep
		// acting on its old position.
		holder.badge.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return handleLongClick(holder, items.get(position));
			}
		});
		
		holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return handleLongClick(holder, items.get(position));
			}
		});
		
		holder.details.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				return handleLongClick(holder, items.get(position));
			}
		});
		
		// Tapping the image does the same as the watch-now action.
		holder.contentImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleWatch(position);
			}
		});
		
		holder.watchNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleWatch(position);
			}
		});
		
		// Opens the add-to-list screen for this row's item id and label.
		holder.addToList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AddToListFragment addToListFragment = new AddToListFragment();
				addToListFragment.setItemId(items.get(position).itemID);
				addToListFragment.setName(items.get(position).label);
				goToFragment(addToListFragment);
			}
		});
		
		// The share screen receives label, seo and the full image address through its arguments
		// bundle.
		holder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ShareFragment shareFragment = new ShareFragment();
				
				Bundle bundle = new Bundle();
				bundle.putString("label", items.get(position).label);
				bundle.putString("seo", items.get(position).seo);
				bundle.putString("image", String.format("http://static.media.example/img/general_b/%s", items.get(position).image));
				shareFragment.setArguments(bundle);
				
				goToFragment(shareFragment);
			}
		});
	}
	
	public ArrayList<Item2> getItems() {
		return items;
	}

	/**
	 * The rows are copied before clear() so that passing the adapter's own list still works:
	 * clear() would otherwise empty that list before addAll reads it, leaving zero rows.
	 */
	public void setItems(ArrayList<Item2> items) {
		// The rows go into the list the base holds, so its count and getView read the same rows.
		ArrayList<Item2> rows = new ArrayList<Item2>(items);
		clear();
		addAll(rows);
	}

	/**
	 * Requires the adapter's context to be a FragmentActivity; the fragment replaces main_content
	 * and is put on the back stack so Back returns to the list.
	 */
	private void goToFragment(Fragment fragment) {
										
		FragmentManager fragmentManager = ((FragmentActivity)this.context).getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.main_content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * DIZI and CHANNEL items go straight to the details request. Other items play on the remote
	 * when it is active, stop with a dialog on mobile data when the USE3G setting is off, and
	 * otherwise load details.
	 */
	protected void handleWatch(int position) {
		
		if (items.get(position).type.equals(ContentType.DIZI.getId()) || items.get(position).type.equals(ContentType.CHANNEL.getId())) {
			// these types skip the remote and mobile data checks
		} else if (RemoteSocket.getInstance().isActive()) {
			
			TvyoUtilities.log("Remote active, opening video on remote");
			// This path casts context to Activity and to BootstrapActivity, so the adapter must
			// live in a BootstrapActivity.
			RemoteSocket.getInstance().playVideo((Activity) context, items.get(position).itemID);
			RemoteSocket.getInstance().hideDialog();
			((BootstrapActivity) context).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);
			return; // we are done here
		} else if (TvyoUtilities.isMobileConnection(context) && !TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G)) {
			
			// The OK button only closes the dialog; nothing is played.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_use3g));
			alertDialogBuilder.setMessage(context.getResources().getString(R.string.dialog_message_use3g))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog,int id) {}
					});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			alertDialog.show();
			return;
		}
		// Starts the details request for the item's id and type, passing the progress string
		// resource.
		new GetDetailsAsyncTask(context, R.string.progress, true, items.get(position).itemID, items.get(position).type)
			.execute();
	}
}
