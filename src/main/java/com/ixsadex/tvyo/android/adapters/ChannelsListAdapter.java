/*
 * Lists channels as logo images and opens a channel screen when a row's background is tapped. The
 * constructor copies the response's channels into its own list, and nothing here changes that list
 * afterwards. getView inflates or recycles a row with a cached ViewHolder, and setView loads the
 * logo by URL and sets a click listener that builds a ChannelsNavigation fragment for that channel
 * and swaps it into the main content area.
 */
package com.ixsadex.tvyo.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.ChannelsNavigation;
import com.ixsadex.tvyo.android.connection.model.Channel;
import com.ixsadex.tvyo.android.connection.model.ChannelResponse;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;

import java.util.ArrayList;

public class ChannelsListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Own copy of the response's channels, made in the constructor.
     */
    private ArrayList<Channel> channels;
    public ImageLoader imageLoader;
    public ChannelsListAdapter(Context context, ChannelResponse response)
    {
        super();
        this.context = context;
        channels = new ArrayList<>(response.getChannels());
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    @Override
    public int getCount()
    {
        return channels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

  
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Observers are not passed to BaseAdapter, so none is kept and notifyDataSetChanged reaches no
     * list view.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }

    /** Subclass for caching the child views */
    private static class ViewHolder
    {
        private ImageView name;
        private ImageView background;
    }
    
    /**
     * Both lookups run once per inflated row; the holder keeps them for recycled rows.
     */
    private void init(View v, ViewHolder holder)
    {
        /** Look up the child views */
        
        holder.background = (ImageView)v.findViewById(R.id.channel_background);
        holder.name = (ImageView)v.findViewById(R.id.channel_name);
      
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null)
        {
            /** Create a new view */
            convertView = (RelativeLayout)inflater.inflate(R.layout.channel_item, parent, false);
            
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
    
    private void setView(View convertView,final int position, ViewHolder holder)
    {
        // The logo URL is a fixed prefix plus the channel's imageTitle, loaded into the row's name
        // ImageView.
        imageLoader.DisplayImage("http://static.cdn.example/img/content/"+channels.get(position).imageTitle, holder.name);
        
        // A new listener replaces the old one on each bind, so a recycled row opens its current
        // channel, captured by position.
        holder.background.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Parsed at tap time: "12" gives true and "0" gives false, while a non-numeric or
                // null id throws when the row is tapped.
                boolean displayLive = Integer.valueOf(channels.get(position).tvChannelItemID) > 0;
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ChannelsNavigation channelsNavigation = new ChannelsNavigation(); 
                channelsNavigation.setChannel(channels.get(position));
                channelsNavigation.setDisplayLive(displayLive);
                // Calling addToBackStack before replace works, since both apply together when the
                // transaction commits.
                ft.addToBackStack(null);
                ft.replace(R.id.main_content, channelsNavigation);
                ft.commit();
            
            }
        });
    }
}
