/*
 * Shows tweets as rows holding the author's name, the tweet text and the profile picture. It
 * extends ArrayAdapter, so the superclass supplies the count and items from the same list passed
 * to the constructor. getView inflates share_item only for new rows, caches the child views in a
 * tagged ViewHolder, and setView rebinds every row from tweetList.
 */
package com.ixsadex.tvyo.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.connection.model.TweetModel;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;

import java.util.List;

public class TweetListAdapter extends ArrayAdapter<TweetModel> {
    /**
     * The same list reference handed to the superclass, so the positions in setView line up with
     * ArrayAdapter's count.
     */
    private List<TweetModel> tweetList;
    private ImageLoader imageLoader;

    public TweetListAdapter(Context context, int textViewResourceId, List<TweetModel> tweetList) {
        // getView below inflates share_item itself, so the textViewResourceId given to the
        // superclass plays no part in this class's rows.
        super(context, textViewResourceId, tweetList);
        this.tweetList = tweetList;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;

        // New rows are inflated and set up once; recycled rows reuse the holder stored in their
        // tag.
        if (view == null) {

            view = (RelativeLayout) inflater.inflate(R.layout.share_item, viewGroup, false);
            holder = new ViewHolder();
            init(view, holder);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        setView(view, i, holder);
        return view;
    }

    private static class ViewHolder {
        private ImageView profilePic;
        private TextView name;
        private TextView content;

    }

    private void init(View view, ViewHolder holder) {
        holder.profilePic = (ImageView) view.findViewById(R.id.share_item_profile_pic);
        holder.name = (TextView) view.findViewById(R.id.share_item_name);
        holder.content = (TextView) view.findViewById(R.id.share_item_content);

        // Both typefaces are created from assets once per inflated row.
        Typeface fontBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/dosis_bold.ttf");
        Typeface fontLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/dosis_light.ttf");

        holder.name.setTypeface(fontBold);
        holder.content.setTypeface(fontLight);

    }

    private void setView(View view, final int i, final ViewHolder holder) {
        // Each TweetModel at this position must have a non-null user, or this line throws.
        holder.name.setText(tweetList.get(i).user.name);
        holder.content.setText(tweetList.get(i).text);
        // The profile picture is loaded by URL into the row's ImageView, which may be a recycled
        // one.
        imageLoader.DisplayImage(tweetList.get(i).user.profileImageUrl, holder.profilePic);
    }
}
