/*
 * Lists sport menu entries from a list of MenuResponse items, showing each entry's title and an
 * image that ImageLoader fetches from a fixed host path followed by the item's image name. getView
 * reuses rows through a tagged ViewHolder, and setView rebinds each position. Tapping an entry's
 * image builds a SubSportFragment carrying the item's title, image and link, then replaces the
 * main_content container with it on the back stack. The activity passed in must be a
 * FragmentActivity for that cast to succeed.
 */
package com.ixsadex.tvyo.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.ixsadex.tvyo.android.connection.model.MenuResponse;
import com.ixsadex.tvyo.android.fragments.SubSportFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;

import java.util.ArrayList;

public class SportAllListAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Held by reference; getCount and setView read it directly, so the list must not be null and
     * must cover every position the ListView asks for.
     */
    private ArrayList<MenuResponse> items;
    private ImageLoader imageLoader;

    public SportAllListAdapter(Activity context, ArrayList<MenuResponse> items) {
        this.context = context;
        this.items = items;
        // The loader is built from the application context, not from the activity itself.
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position rather than the MenuResponse at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        final ViewHolder holder;

        if (view == null) {

            // Inflated only for new rows; afterwards the holder stored as the tag spares repeated
            // findViewById calls and typeface loading.
            view = (RelativeLayout) inflater.inflate(R.layout.layout_list_item, viewGroup, false);
            holder = new ViewHolder();
            init(view, holder);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        setView(view, i, holder);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    private static class ViewHolder {
        private ImageView contentImage;
        private TextView title;
        private TextView subtitle;
        private TextView duration;
    }

    private void init(View view, ViewHolder holder) {
        holder.contentImage = (ImageView) view.findViewById(R.id.content_image);
        holder.title = (TextView) view.findViewById(R.id.bottom_layout_title);
        holder.subtitle = (TextView) view.findViewById(R.id.bottom_layout_sub_title);
        holder.duration = (TextView) view.findViewById(R.id.bottom_layout_duration);

        // Both typefaces are created once per inflated row, not on every rebind.
        Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
        Typeface fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_light.ttf");

        holder.title.setTypeface(fontBold);
        holder.subtitle.setTypeface(fontLight);
        holder.duration.setTypeface(fontLight);

    }

    private void setView(View view, final int i, ViewHolder holder) {

        holder.title.setText(items.get(i).title);
        // The URL is a fixed prefix plus the item's image field, so an image value of "a.png"
        // yields the prefix followed by "a.png".
        final String url = "http://static.media-host.example/img/tv_channel_menu/" + items.get(i).image;
        imageLoader.DisplayImage(url, holder.contentImage);

        // Every row hides the subtitle, so the layout never shows it for this list.
        holder.subtitle.setVisibility(View.GONE);

        // The listener is attached to the image, not the whole row, and is replaced on every bind.
        // It captures the final position i and reads the item only when tapped.
        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubSportFragment subSportFragment = new SubSportFragment();
                Bundle bundle = new Bundle();
                // The three fields are passed as string arguments under the keys title, image and
                // link.
                bundle.putString("title", items.get(i).title);
                bundle.putString("image", items.get(i).image);
                bundle.putString("link", items.get(i).link);

                subSportFragment.setArguments(bundle);

                // Throws ClassCastException unless the activity is a FragmentActivity.
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.main_content, subSportFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }
}
