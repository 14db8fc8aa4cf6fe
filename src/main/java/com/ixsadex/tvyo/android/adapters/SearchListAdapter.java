/*
 * Binds SearchData results into list rows, where a row either shows its details panel or swaps it
 * for an actions panel with watch, share and add-to-list buttons. getView reuses recycled rows
 * through a HorizontalRowViewHolder kept as the view's tag, and setView refills that holder and
 * reattaches every listener on each bind. Long presses and the arrow go to handleLongClick, which
 * records the chosen item in actionItem and its row in actionView, then redraws the list so
 * setView can reapply the state. Taps go to handleClick, which plays through the remote socket,
 * warns about mobile data, or starts a details task. Add-to-list and share open a fragment through
 * goToFragment.
 */
package com.ixsadex.tvyo.android.adapters;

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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.ixsadex.tvyo.android.connection.model.SearchData;
import com.ixsadex.tvyo.android.fragments.AddToListFragment;
import com.ixsadex.tvyo.android.fragments.ShareFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.type.ContentType;
import com.ixsadex.tvyo.android.utilities.HorizontalRowViewHolder;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;

public class SearchListAdapter extends ArrayAdapter<SearchData> {

    /**
     * Item whose row shows the actions panel, or null when none does; setView compares it with
     * equals, so every row whose item equals it is drawn with actions.
     */
    private SearchData         actionItem;
    /**
     * Holder last drawn in actions mode; handleLongClick flips it back to details before changing
     * the selection, because a recycled row keeps its visibility until it is bound again.
     */
    private HorizontalRowViewHolder actionView;
    /**
     * Same list handed to ArrayAdapter, so getView positions index straight into it.
     */
    private ArrayList<SearchData> items;
    private Context context;

    public ImageLoader imageLoader;

    public SearchListAdapter(Context context, ArrayList<SearchData> items) {
        super(context, R.layout.layout_list_item, items);
        this.items = items;
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Runs once per newly inflated row, never for recycled ones, so the findViewById lookups and
     * asset font loads happen only when a row is created.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getView inflates series_item itself, so the layout passed to super in the constructor is
        // not used for these rows.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final HorizontalRowViewHolder holder;

        if (convertView == null) {
            convertView = (RelativeLayout) inflater.inflate(R.layout.series_item, parent, false);
            holder = new HorizontalRowViewHolder();
            this.init(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (HorizontalRowViewHolder) convertView.getTag();
        }

        // Called for new and recycled rows alike, so every text, visibility and listener is
        // rewritten; skipping any of them would leave the previous item's state on a reused row.
        this.setView(convertView, position, holder);

        return convertView;
    }

    private void setView(View convertView, final int position, final HorizontalRowViewHolder holder) {

        // Read outside the try, so an out-of-range position is not caught here and propagates to
        // the caller.
        SearchData searchData = items.get(position);

        // Any exception is printed and skips the rest of this block. The listeners below sit
        // outside the try, so they are always attached.
        try {

            holder.title.setText(searchData.label);

            // A blank title such as "  " trims to length 0, so the subtitle is hidden and the
            // label may wrap onto several lines; otherwise the label is kept to one line above the
            // subtitle.
            if ((searchData.title != null) && (searchData.title.trim().length() > 0)) {
                holder.subtitle.setText(searchData.title);
                holder.title.setSingleLine(true);
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.title.setSingleLine(false);
                holder.subtitle.setVisibility(View.GONE);
            }

            // Reapplies the selection after recycling, and points actionView at whichever row is
            // now drawing the selected item so handleLongClick resets the right one.
            if ((actionItem != null) && (actionItem.equals(items.get(position)))) {
                holder.details.setVisibility(View.GONE);
                holder.actions.setVisibility(View.VISIBLE);
                actionView = holder;
            } else {
                holder.details.setVisibility(View.VISIBLE);
                holder.actions.setVisibility(View.GONE);
            }

            // Items whose type is "88" show no duration. For all other items a duration that does
            // not parse as an int shows as empty.
            if (ContentType.DIZI.getId().equals(items.get(position).type)) {
                holder.duration.setVisibility(View.GONE);
            } else {

                holder.duration.setVisibility(View.VISIBLE);
                try {
                    int duration = Integer.parseInt(items.get(position).duration);
                    holder.duration.setText(TvyoUtilities.getDurationString(duration));
                } catch (NumberFormatException e) {
                    holder.duration.setText("");
                }

            }

            // The thumbnail path is a fixed base plus the item's image name; string concatenation
            // turns a null image into the text "null" rather than throwing.
            String url = "http://static.media-host.example/img/general/" + items.get(position).image;
            imageLoader.DisplayImage(url, holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listeners capture this bind's position and holder; because setView runs again on
        // every bind, they are replaced whenever the row shows another item.
        holder.details.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClick(holder, items.get(position));
            }
        });

        holder.actions.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClick(holder, items.get(position));
            }
        });

        // An arrow tap uses the same toggle as a long press but discards its return value, so for
        // CHANNEL and MUZIK items it does nothing.
        holder.arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleLongClick(holder, items.get(position));
            }
        });

        // Tapping the details panel and tapping watchNow both start playback for this position.
        holder.details.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });

        holder.watchNow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });

        holder.addToList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddToListFragment addToListFragment = new AddToListFragment();
                addToListFragment.setItemId(items.get(position).itemID);
                addToListFragment.setName(items.get(position).label);
                goToFragment(addToListFragment);
            }
        });

        // The shared image uses the general_b path, not the general path used for the thumbnail.
        holder.share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareFragment shareFragment = new ShareFragment();
                Bundle bundle = new Bundle();
                bundle.putString("label", items.get(position).label);
                bundle.putString("seo", items.get(position).seo);
                bundle.putString("image", String.format("http://static.media-host.example/img/general_b/%s", items.get(position).image));
                shareFragment.setArguments(bundle);
                goToFragment(shareFragment);
            }
        });
    }

    /**
     * Returns false for CHANNEL and MUZIK items, so the long press is not consumed and no actions
     * appear. Otherwise it toggles: with A selected, pressing B resets A's row, sets actionItem to
     * B and shows B's actions; pressing A again clears actionItem and actionView and shows its
     * details.
     */
    protected boolean handleLongClick(HorizontalRowViewHolder holder, SearchData item) {
        if (ContentType.CHANNEL.getId().equals(item.type) || ContentType.MUZIK.getId().equals(item.type)) {
            return false;
        }

        if (actionView != null) {
            actionView.details.setVisibility(View.VISIBLE);
            actionView.actions.setVisibility(View.GONE);
            actionView = null;
        }

        if ((actionItem != null) && (actionItem.equals(item))) {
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

        // Forces every visible row through setView, so rows not touched above also match the new
        // actionItem.
        this.notifyDataSetChanged();

        return true;
    }

    /**
     * Branch order matters: an active remote connection wins even on mobile data; the mobile-data
     * warning applies only when the USE3G setting is off. context must be a BootstrapActivity for
     * the remote branch.
     */
    private void handleClick(int index) {
        SearchData item = items.get(index);
        TvyoUtilities.log("is active ==============>>>>>>>>>>>: " + RemoteSocket.getInstance().isActive());
        if (RemoteSocket.getInstance().isActive()) {
            RemoteSocket.getInstance().playVideo((Activity) context, items.get(index).itemID);
            RemoteSocket.getInstance().hideDialog();
            ((BootstrapActivity) context).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);
        } else if (TvyoUtilities.isMobileConnection(context) && !TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.dialog_title_use3g));
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.dialog_message_use3g)).setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        // The dialog cannot be cancelled with back, so OK is the only way to close
                        // it; it starts nothing.
                        public void onClick(DialogInterface dialog, int id) {}
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // Passes the item's type so the task can load details for that kind of content.
            new GetDetailsAsyncTask(context, R.string.progress, true, items.get(index).itemID, item.type).execute();
        }
    }

    /**
     * Replaces main_content and pushes the change on the back stack so back returns to the list;
     * context must be a FragmentActivity or the cast throws.
     */
    private void goToFragment(Fragment fragment) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
