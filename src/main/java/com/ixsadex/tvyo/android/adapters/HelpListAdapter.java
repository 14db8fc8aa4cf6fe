/*
 * Lists help categories by name and opens a question screen for the one tapped. The constructor
 * gathers the response's non-empty help lists into a map keyed by row position, in a fixed order.
 * getCount, getView and the click handler all read that map, and each row's label comes from the
 * first entry of its list. getView inflates or recycles a row with a cached ViewHolder before
 * setParentView binds text and listener.
 */
package com.ixsadex.tvyo.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.connection.model.HelpResponse;
import com.ixsadex.tvyo.android.connection.model.TabContent;
import com.ixsadex.tvyo.android.fragments.HelpQuestionFragment;

import java.util.HashMap;
import java.util.List;

public class HelpListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Keys run 0, 1, 2 with no gaps, one per non-empty list, so any row position below getCount is
     * a valid key.
     */
    private HashMap<Integer, List<TabContent>> helpContent;
    /**
     * Loaded once per adapter and applied to each row's text when that row is first inflated.
     */
    private Typeface typefaceBold;
    
    @SuppressLint("UseSparseArrays")
    public HelpListAdapter(final Context context, final HelpResponse helpResponse)
    {
        super();
        this.context = context;
        this.helpContent = new HashMap<Integer, List<TabContent>>();
        // Next free key; it advances only when a list is stored. For example, if the first two
        // lists are null or empty and the third has entries, the third gets key 0.
        int i = 0;
        // A null response leaves the map empty, so the list shows no rows.
        if(helpResponse != null)
        {
            if(helpResponse.yeniBaslayanlara != null && helpResponse.yeniBaslayanlara.size() > 0)
            {
                helpContent.put(i, helpResponse.yeniBaslayanlara);
                i++;
            }
            if(helpResponse.teknikDesktek != null && helpResponse.teknikDesktek.size() > 0)
            {
                helpContent.put(i, helpResponse.teknikDesktek);
                i++;
            }
            if(helpResponse.sikcaSorualan != null && helpResponse.sikcaSorualan.size() > 0)
            {
                helpContent.put(i, helpResponse.sikcaSorualan);
                i++;
            }
            if(helpResponse.digerSorular != null && helpResponse.digerSorular.size() > 0)
            {
                helpContent.put(i, helpResponse.digerSorular);
                i++;
            }
            if(helpResponse.facebook != null && helpResponse.facebook.size() > 0)
            {
                helpContent.put(i, helpResponse.facebook);
                i++;
            }
            if(helpResponse.sosyalPaylasim != null && helpResponse.sosyalPaylasim.size() > 0)
            {
                helpContent.put(i, helpResponse.sosyalPaylasim);
                i++;
            }
        }
        // The font file must exist in assets; createFromAsset fails otherwise.
        typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
    }

    @Override
    public int getCount()
    {
        return helpContent.size();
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
    public boolean hasStableIds()
    {
        // Ids are positions, and the map does not change after construction, so they stay valid.
        return true;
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
        // Empty only when the constructor stored no list.
        return helpContent.isEmpty();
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

    /** Subclass for caching the child views */
    private static class ViewHolder
    {
        private TextView text;
    }
    
    private void init(View v, ViewHolder holder)
    {
        /** Look up the child views */
        holder.text = (TextView)v.findViewById(R.id.parent_main);
        // Set here, once per inflated view, since a recycled view keeps its typeface.
        holder.text.setTypeface(typefaceBold);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null)
        {
            /** Create a new view */
            convertView = (LinearLayout)inflater.inflate(R.layout.help_item_parent, parent, false);
            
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
        setParentView(convertView, position, holder);
        return convertView;
    }
    
    /**
     * Sets the view for each parent element.
     * 
     * @param convertView The child rows' common view.
     * @param position The position of the item on dataset.
     * @param holder The various items on convertView.
     */
    private void setParentView(View convertView, final int position, ViewHolder holder)
    {
        // get(0) always finds an entry, because the constructor stores only lists with at least
        // one.
        holder.text.setText(helpContent.get(position).get(0).categoryName);
        // Replaced on each bind so a recycled row opens its current category.
        holder.text.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(null);
                HelpQuestionFragment helpQuestionFragment = new HelpQuestionFragment();
                // The fragment receives the whole list for this row, and its name is again read
                // from the first entry.
                helpQuestionFragment.setHelpContentList(helpContent.get(position));
                helpQuestionFragment.setCategoryName(helpContent.get(position).get(0).categoryName);
                ft.replace(R.id.main_content, helpQuestionFragment);
                ft.commit();
            }
        });
        
    }
}
