/*
 * Shows main categories as image tiles and opens a screen for the one tapped. getView reuses or
 * inflates a row, caches its ImageView in a ViewHolder tag, then setView picks the tile image and
 * click target from the category's name. A tap goes through goToFragment, which swaps the main
 * content area and records a back-stack entry. The adapter reads the caller's list directly, so
 * its count and rows follow that list.
 */
package com.ixsadex.tvyo.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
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

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.MusicNavigation;
import com.ixsadex.tvyo.android.activities.SeriesNavigation;
import com.ixsadex.tvyo.android.activities.SportNavigation;
import com.ixsadex.tvyo.android.connection.model.Category;
import com.ixsadex.tvyo.android.fragments.ChannelListFragment;
import com.ixsadex.tvyo.android.fragments.LiveChannelFragment;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter
{
    /**
     * Must be a FragmentActivity, since goToFragment casts it to one to reach the support fragment
     * manager; it also supplies the inflater and the drawables.
     */
    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list show up on the next getCount or
     * bind.
     */
    private ArrayList<Category> categories;
    
    public CategoryListAdapter(Context context, ArrayList<Category> categories)
    {
        super();
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount()
    {
        return categories.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the Category, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Ids are positions, so they are not stable: the caller's list may change.
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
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

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        // Delegates to BaseAdapter so notifyDataSetChanged reaches the list view.
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        super.unregisterDataSetObserver(observer);
    }

    /** Subclass for caching the child views */
    private static class ViewHolder
    {
        private ImageView categoryBackground;
    }
    
    /**
     * Runs once per inflated row; later binds read the cached view from the holder instead of
     * searching the layout again.
     */
    private void init(View v, ViewHolder holder)
    {
        /** Look up the child views */
        holder.categoryBackground = (ImageView)v.findViewById(R.id.category_background);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Fetched on each call but only used when no recycled view is passed in.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A null convertView means the list has no row to recycle; otherwise the passed view was
        // made here earlier and already carries a ViewHolder tag.
        if (convertView == null)
        {
            /** Create a new view */
            convertView = (RelativeLayout)inflater.inflate(R.layout.category_item, parent, false);
            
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
        // Binding runs for new and recycled rows alike, so every row's image and listener match
        // its current position.
        setView(convertView, position, holder);
        return convertView;
    }
    
    /**
     * Picks the drawable and target screen by exact, case-sensitive category name. The image and
     * listener are set on every bind, and cleared for an unknown name, because a recycled view
     * still carries those of the row it showed before.
     */
    private void setView(View convertView,final int position, ViewHolder holder)
    {
        // For example, a category named "spor" gets the sport tile and opens SportNavigation,
        // while "Spor" falls to the final branch with no image and no listener. A null name throws
        // here, since equals is called on it.
        if(categories.get(position).name.equals("dizi"))
        {
            holder.categoryBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_maincategory_series));
            holder.categoryBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    goToFragment(new SeriesNavigation());
                    
                    
                }
            });
        }
        else if(categories.get(position).name.equals("spor"))
        {
            holder.categoryBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_maincategory_sport));
            holder.categoryBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    goToFragment(new SportNavigation());
                    
                    
                }
            });
        }
        else if(categories.get(position).name.equals("kanallar"))
        {
            holder.categoryBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_maincategory_channels));
            holder.categoryBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToFragment(new ChannelListFragment());
                }
            });
        }
        else if(categories.get(position).name.equals("muzik"))
        {
            holder.categoryBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_maincategory_music));
            holder.categoryBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToFragment(new MusicNavigation());
                }
            });
        }else if(categories.get(position).name.equals("canli"))
        {
            holder.categoryBackground.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_maincategory_canli));
            holder.categoryBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToFragment(new LiveChannelFragment());
                }
            });
        }
        else
        {
            holder.categoryBackground.setImageDrawable(null);
            holder.categoryBackground.setOnClickListener(null);
        }
    }
     
    private void goToFragment(Fragment fragment)
    {
        // Throws ClassCastException if the context is not a FragmentActivity.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces whatever fragment fills main_content; the unnamed back-stack entry lets Back
        // undo the replacement.
        ft.replace(R.id.main_content, fragment);
        ft.addToBackStack(null);
        // commit schedules the transaction rather than running it at once.
        ft.commit();
    }
}
