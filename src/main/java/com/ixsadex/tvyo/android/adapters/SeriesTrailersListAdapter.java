/*
 * Binds SeriesVideoClip trailers into the same row layout and action-panel scheme as the search
 * list: recycled rows keep a HorizontalRowViewHolder tag, setView refills it and reattaches
 * listeners, and long presses toggle a single selected item through actionItem and actionView
 * before redrawing. It reads the Context from ArrayAdapter's getContext, records each row's bound
 * position in holder.index, and draws the action state only after text, duration and thumbnail.
 * Unlike the search list, every item can be toggled and every item shows a duration. Taps play
 * through the remote socket, warn about mobile data, or start a details task with the clip's
 * content type id.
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
import com.ixsadex.tvyo.android.connection.model.SeriesVideoClip;
import com.ixsadex.tvyo.android.fragments.AddToListFragment;
import com.ixsadex.tvyo.android.fragments.ShareFragment;
import com.ixsadex.tvyo.android.lazylist.ImageLoader;
import com.ixsadex.tvyo.android.utilities.HorizontalRowViewHolder;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.List;

public class SeriesTrailersListAdapter extends ArrayAdapter<SeriesVideoClip> {

    /**
     * Same list handed to ArrayAdapter, so clearData and getView act on the adapter's own data.
     */
    private List<SeriesVideoClip> videoClipList;

    public ImageLoader imageLoader;

    private SeriesVideoClip       actionItem = null;
    private HorizontalRowViewHolder   actionView = null;

    public SeriesTrailersListAdapter(Context context, List<SeriesVideoClip> videoClipList) {
        super(context, R.layout.series_item, videoClipList);
        this.videoClipList = videoClipList;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Empties the shared backing list; it does not itself notify the list view or reset
     * actionItem.
     */
    public void clearData() {
        videoClipList.clear();
    }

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

        // Typefaces load from assets each time a new row is inflated, never for recycled rows.
        Typeface typefaceBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/dosis_bold.ttf");
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/dosis_light.ttf");

        holder.title.setTypeface(typefaceBold);
        holder.subtitle.setTypeface(typeface);
        holder.duration.setTypeface(typeface);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final HorizontalRowViewHolder holder;

        if (convertView == null) {
            convertView = (RelativeLayout) inflater.inflate(R.layout.series_item, parent, false);
            holder = new HorizontalRowViewHolder();
            this.init(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (HorizontalRowViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so no state from the row's previous clip survives
        // a bind.
        this.setView(convertView, position, holder);

        return convertView;

    }

    private void setView(View convertView, final int position, final HorizontalRowViewHolder holder) {

        // Any exception is printed and skips the rest of this block, but the listeners below are
        // still attached. The action state is set last.
        try {

            // Read only by the log lines in handleLongClick.
            holder.index = position;

            // Unlike the search list, the list lookups sit inside the try, so an out-of-range
            // position is printed and the listeners are still attached.
            holder.title.setText(videoClipList.get(position).getTitle());

            if ((videoClipList.get(position).getSubtitle() != null) && (videoClipList.get(position).getSubtitle().trim().length() > 0)) {
                holder.subtitle.setText(videoClipList.get(position).getSubtitle());
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.title.setSingleLine(true);
            } else {
                holder.title.setSingleLine(false);
                holder.subtitle.setVisibility(View.GONE);
            }

            // A duration that does not parse as an int shows no duration. There is no per-type
            // exemption here.
            try {
                // A duration such as "90" parses and is formatted; null or "1:30" throws
                // NumberFormatException and leaves the text empty.
                int duration = Integer.parseInt(videoClipList.get(position).getDuration());
                holder.duration.setText(TvyoUtilities.getDurationString(duration));
            } catch (NumberFormatException e) {
                holder.duration.setText("");
            }

            // loading the image
            String url = "http://static.media-host.example/img/general_b/" + videoClipList.get(position).getImage();
            imageLoader.DisplayImage(url, holder.thumbnail);

            // An exception in any earlier step skips this block, so a recycled row keeps the
            // details or actions visibility from its previous clip.
            if ((actionItem != null) && (actionItem.equals(videoClipList.get(position)))) {
                holder.details.setVisibility(View.GONE);
                holder.actions.setVisibility(View.VISIBLE);
                actionView = holder;
            } else {
                holder.details.setVisibility(View.VISIBLE);
                holder.actions.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listeners capture this bind's position and holder and are replaced on the next bind
        // of the row.
        holder.details.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClick(holder, videoClipList.get(position));
            }
        });

        holder.actions.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClick(holder, videoClipList.get(position));
            }
        });

        // An arrow tap uses the same toggle as a long press and ignores its result.
        holder.arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleLongClick(holder, videoClipList.get(position));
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

        // The clip's title becomes the list entry's name.
        holder.addToList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddToListFragment addToListFragment = new AddToListFragment();
                addToListFragment.setItemId(videoClipList.get(position).getItemId());
                addToListFragment.setName(videoClipList.get(position).getTitle());
                goToFragment(addToListFragment);
            }
        });

        holder.share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareFragment shareFragment = new ShareFragment();
                Bundle bundle = new Bundle();
                bundle.putString("label", videoClipList.get(position).getTitle());
                bundle.putString("seo", videoClipList.get(position).getSeo());
                bundle.putString("image", String.format("http://static.media-host.example/img/general_b/%s",videoClipList.get(position).getImage()));
                shareFragment.setArguments(bundle);
                goToFragment(shareFragment);
            }
        });
    }

    /**
     * Has no content-type check, so it always consumes the long press. With clip A selected,
     * pressing B resets A's row, sets actionItem to B and shows B's actions; pressing A again
     * clears both fields and shows its details.
     */
    protected boolean handleLongClick(HorizontalRowViewHolder holder, SeriesVideoClip item) {
        if(actionView != null) {
            TvyoUtilities.log("action index " +actionView.index);
            TvyoUtilities.log("holder action index " +holder.index);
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

        // Forces every visible row back through setView so they all match the new actionItem.
        this.notifyDataSetChanged();

        return true;
    }

    /**
     * An active remote connection takes priority over the mobile-data check; the warning appears
     * only when the USE3G setting is off. The Context must be a BootstrapActivity for the remote
     * branch.
     */
    private void handleClick(int index) {

        if (RemoteSocket.getInstance().isActive()) {
            RemoteSocket.getInstance().playVideo((Activity) getContext(), videoClipList.get(index).getItemId());
            RemoteSocket.getInstance().hideDialog();
            ((BootstrapActivity) getContext()).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);
        } else if (TvyoUtilities.isMobileConnection(getContext()) && !TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle(getContext().getResources().getString(R.string.dialog_title_use3g));
            alertDialogBuilder.setMessage(getContext().getResources().getString(R.string.dialog_message_use3g)).setCancelable(false)
                    .setPositiveButton(getContext().getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        // The dialog cannot be cancelled with back, so OK only closes it and
                        // starts nothing.
                        public void onClick(DialogInterface dialog, int id) {}
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // The id comes from getContentType, which sits outside any try, so a clip with no
            // content type throws here.
            new GetDetailsAsyncTask(getContext(), R.string.progress, true, videoClipList.get(index).getItemId(), videoClipList.get(index).getContentType().getId()).execute();
        }

    }

    /**
     * Replaces main_content and adds the change to the back stack so back returns to the trailers;
     * the Context must be a FragmentActivity.
     */
    private void goToFragment(Fragment fragment) {
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
