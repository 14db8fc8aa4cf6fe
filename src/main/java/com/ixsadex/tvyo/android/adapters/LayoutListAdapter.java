/*
 * Shows content items as image rows with a title, optional subtitle, badge and duration, and lets
 * the user watch, add to a list or share each one. A long press swaps a row's text panel for an
 * action panel; actionItem and actionView record the one open row, and setView restores that state
 * whenever a row is bound, since rows are recycled. Taps route through handleWatch, which chooses
 * between fetching details, playing on a remote or a mobile-data warning, or through goToFragment,
 * which swaps the main content area. The item list is shared with the ArrayAdapter base.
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
import com.ixsadex.tvyo.android.connection.model.Item;
import com.ixsadex.tvyo.android.fragments.AddToListFragment;
import com.ixsadex.tvyo.android.fragments.ShareFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.type.ContentType;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;

public class LayoutListAdapter extends ArrayAdapter<Item>
{
    /**
     * Must be a FragmentActivity for goToFragment; handleWatch also casts it to Activity and
     * BootstrapActivity on the remote path.
     */
    private Context context;
    /**
     * The same list the ArrayAdapter base was given, so base methods such as clear and addAll
     * change it too.
     */
    private ArrayList<Item> items;
    public ImageLoader imageLoader;
    /**
     * When true, each newly inflated row gets fixed padding.
     */
    private boolean hasHeader = false;
    /**
     * Item whose row shows the action panel, or null when no row does.
     */
    private Item actionItem;
    /**
     * Holder currently showing that panel; rows recycle, so setView reassigns it when the action
     * item is bound again.
     */
    private ViewHolder actionView;
    public LayoutListAdapter(Context context, ArrayList<Item> items, boolean home)
    {
        super(context, R.layout.layout_list_item, items);
        this.context = context;
        this.items = items;
        imageLoader = new ImageLoader(context.getApplicationContext());
    }
    /**
     * Same as the three-argument constructor, then sets header padding for rows inflated later.
     */
    public LayoutListAdapter(Context context, ArrayList<Item> items, boolean home, boolean hasHeader)
    {
        this(context, items, home);
        this.hasHeader = hasHeader;
    }
   

    /** Subclass for caching the child views */
    private static class ViewHolder
    {
        private ImageView contentImage;
        /** Title and action related */
        private View details;
        private TextView title;
        private TextView subtitle;
        private TextView duration;
        private ImageView badge;
        private View actions;
        private View watchNow;
        private View addToList;
        private View share;
    }
    
    /**
     * Runs once per inflated row; recycled rows reuse the holder stored in their tag.
     */
    private void init(View v, ViewHolder holder)
    {
        /** Look up the child views */
        holder.contentImage = (ImageView)v.findViewById(R.id.content_image);
        holder.title = (TextView)v.findViewById(R.id.bottom_layout_title);
        holder.subtitle = (TextView)v.findViewById(R.id.bottom_layout_sub_title);
        holder.duration = (TextView)v.findViewById(R.id.bottom_layout_duration);
        holder.details = v.findViewById(R.id.layout_text);
        holder.actions = v.findViewById(R.id.layout_action);
        holder.watchNow = v.findViewById(R.id.watch_now);
        holder.share  = v.findViewById(R.id.share);
        holder.addToList = v.findViewById(R.id.add_to_list);
        holder.badge = (ImageView)v.findViewById(R.id.badge_image);
    }

    public void clearData()
    {
        // Changes the shared list without notifying, so the list view updates only after
        // notifyDataSetChanged or another change made through the base.
        items.clear();
    }
  
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null)
        {
            /** Create a new view */
            convertView = (RelativeLayout)inflater.inflate(R.layout.layout_list_item, parent, false);
            // Pixel padding set only at inflation; a recycled row keeps it, which holds because
            // hasHeader does not change after construction.
            if(hasHeader){   
                convertView.setPadding(10, 5, 10, 0);
            }
            /** Create the cache for view holder pattern */
            holder = new ViewHolder();
            
            /** Initialize child view */
            init(convertView, holder);
            
            /** Set and cache view holder */
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        setView(convertView, position, holder);
        return convertView;
    }
   protected boolean handleLongClick(ViewHolder holder, Item item)
    {
        if(ContentType.CHANNEL.getId().equals(item.type) || ContentType.MUZIK.getId().equals(item.type)){
            // OnClick will handle this, short circuit this method
            return false; 
        }else if(actionView != null){
            // Closes the panel on the row that had it open, so at most one row shows actions.
            actionView.actions.setVisibility(View.GONE);
            actionView.details.setVisibility(View.VISIBLE);
            actionView = null;
        }
        
        // Long-pressing the open item again closes it; pressing another item opens it on this row.
        // For example, pressing A opens A, pressing B closes A's panel above and opens B, and
        // pressing B again closes B.
        if(actionItem != null && actionItem.equals(item)){
            holder.details.setVisibility(View.VISIBLE);
            holder.actions.setVisibility(View.GONE);
            actionItem = null;
            actionView = null;
        }else{        
            holder.details.setVisibility(View.GONE);
            holder.actions.setVisibility(View.VISIBLE);
            actionItem = item;
            actionView = holder;
        }
        // Rebinding lets setView show the panel on whichever recycled row now holds actionItem.
        notifyDataSetChanged();
        return true;    
    }
    
    private void setView(View convertView,final int position, final ViewHolder holder)
    {
        // Any exception while binding is logged, and the fields not yet set keep what the recycled
        // row showed before; the listeners below are still set.
        try
        {
            String imageUrl = String.format("http://static.cdn.example/img/general_b/%s", items.get(position).image);
            // Images load by URL through the shared ImageLoader; the URL is a fixed prefix plus
            // the item's image name.
            imageLoader.DisplayImage(imageUrl, holder.contentImage, true);
            holder.title.setText(items.get(position).label);
            
            // The badge is shown only for a non-blank name, and hidden otherwise so a recycled row
            // does not keep an old badge.
            if(items.get(position).badgeImage != null && items.get(position).badgeImage.trim().length() > 0)
            {
                String imageBadge = String.format("http://static.cdn.example/img/content/%s", items.get(position).badgeImage);
                imageLoader.DisplayImage(imageBadge, holder.badge, true);
                holder.badge.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.badge.setVisibility(View.GONE);
            }
            
            // With a subtitle the title is kept to one line; without one it may wrap.
            if(items.get(position).title != null && items.get(position).title.trim().length() > 0)
            {
                holder.subtitle.setText(items.get(position).title);
                holder.subtitle.setVisibility(View.VISIBLE);
                
                holder.title.setSingleLine(true);
            }
            else
            {
                holder.title.setSingleLine(false);
                holder.subtitle.setVisibility(View.GONE);
            }
            
            // Restores the panel state on every bind, since a recycled view may have shown the
            // open row before.
            if(actionItem != null && actionItem.equals(items.get(position))){
                holder.details.setVisibility(View.GONE);
                holder.actions.setVisibility(View.VISIBLE);
                actionView = holder;
            }else{ 
                holder.details.setVisibility(View.VISIBLE);
                holder.actions.setVisibility(View.GONE);
            }
            
            // A null, empty or "0" duration clears the text, and so does a value that fails to
            // parse.
            if(items.get(position).duration != null && !items.get(position).duration.equals("") && !items.get(position).duration.equals("0"))
            {
                try{
                    // For example, "95" is parsed and passed as 95 to getDurationString.
                    holder.duration.setText(TvyoUtilities.getDurationString(Integer.valueOf(items.get(position).duration)));
                }catch(Exception e){
                    holder.duration.setText("");
                }
            }
            else
            {
                holder.duration.setText("");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // All three long-press targets share handleLongClick, and each bind replaces the listeners
        // so they refer to this row's current position and holder.
        holder.badge.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                return handleLongClick(holder, items.get(position));
            }
        });
        
        holder.contentImage.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                return handleLongClick(holder, items.get(position));
            }
        });
        
        holder.details.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                return handleLongClick(holder, items.get(position));
            }
        });
        
        // A tap on the image and a tap on the watchNow view both go to handleWatch.
        holder.contentImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleWatch(position);
            }
        });
        
        holder.watchNow.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleWatch(position);
            }
        });
        
        holder.addToList.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AddToListFragment addToListFragment = new AddToListFragment();
                // The fragment gets the item's id and label before it is shown.
                addToListFragment.setItemId(items.get(position).itemID);
                addToListFragment.setName(items.get(position).label);
                goToFragment(addToListFragment);
            }
        });
        
        holder.share.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ShareFragment  shareFragment = new ShareFragment();
                // Arguments carry the label, the seo value and the full image URL, built with the
                // same prefix as the row image.
                Bundle args = new Bundle();
                args.putString("label", items.get(position).label);
                args.putString("seo", items.get(position).seo);
                args.putString("image", String.format("http://static.cdn.example/img/general_b/%s", items.get(position).image));
                shareFragment.setArguments(args);
               goToFragment(shareFragment);
            }
        });
    }

    public ArrayList<Item> getItems()
    {
        return items;
    }

    /**
     * Copies the rows into the list the ArrayAdapter base holds, so its count and getView read the
     * same rows; the base notifies the list view.
     */
    public void setItems(ArrayList<Item> items)
    {
        // Copied first because the argument may be the shared list itself: setItems(getItems())
        // without the copy would clear that list and then add nothing.
        ArrayList<Item> rows = new ArrayList<Item>(items);
        clear();
        addAll(rows);
    }
    
    private void goToFragment(Fragment fragment){
        // Replaces main_content and adds an unnamed back-stack entry so Back undoes the swap;
        // commit schedules it rather than running it at once.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    protected void handleWatch(final int position)
    {
        // Series and channel items always fetch details first, whatever the remote or connection
        // state; a null type throws here.
        if(items.get(position).type.equals(ContentType.DIZI.getId()) || items.get(position).type.equals(ContentType.CHANNEL.getId()))
        {
            new GetDetailsAsyncTask(context, R.string.progress, true, items.get(position).itemID, items.get(position).type).execute();
        }
        else
        {
            // Other items play on the remote when it is active, then switch to the remote-controls
            // tab, which needs the context to be a BootstrapActivity.
            if(RemoteSocket.getInstance().isActive())
            {
                TvyoUtilities.log("Remote active, opening video on remote");
                RemoteSocket.getInstance().playVideo((Activity) context, items.get(position).itemID);
                RemoteSocket.getInstance().hideDialog();
                ((BootstrapActivity)context).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);
            }
            else if(TvyoUtilities.isMobileConnection(context) && !TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G))
            {
                // On mobile data with the 3G setting off, only a warning is shown; its OK button
                // does nothing, so no playback starts.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_use3g));
                alertDialogBuilder.setMessage(context.getResources().getString(R.string.dialog_message_use3g)).setCancelable(false).setPositiveButton(
                        context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else
            {
                // Otherwise details are fetched as for series and channels.
                new GetDetailsAsyncTask(context, R.string.progress, true, items.get(position).itemID, items.get(position).type).execute();
            }
        }
    }
}
