/*
 * Backs an expandable watch list whose groups come from a WatchlistResponse and whose children are
 * loaded on demand per group. Group rows for DIZI or CHANNEL items expand to show their episodes,
 * fetched once through WatchListDetailAsyncTask, which receives this adapter and can fill childMap
 * via setChildList. Other group rows, and child rows, start playback on the remote when
 * RemoteSocket is active, or otherwise open details unless the mobile-data setting blocks it.
 * Tapping a bullet on any row adds or removes that item in selection lists owned by the caller,
 * and the bullet images are redrawn from those lists each time a row is bound.
 */
package com.ixsadex.tvyo.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.asynctasks.GetDetailsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.WatchListDetailAsyncTask;
import com.ixsadex.tvyo.android.connection.RemoteSocket;
import com.ixsadex.tvyo.android.connection.model.WatchListDetailItem;
import com.ixsadex.tvyo.android.connection.model.WatchListMainItem;
import com.ixsadex.tvyo.android.connection.model.WatchlistResponse;
import com.ixsadex.tvyo.android.type.ContentType;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warnings for the Integer-keyed HashMaps and for SimpleDateFormat being built
 * without an explicit Locale.
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class WatchListAdapter extends BaseExpandableListAdapter {

    // Group data; the index into mainItemList is the group position used everywhere in this
    // adapter.
    private WatchlistResponse watchlistResponse;
    // Children cached by group position. A missing key means that group's details were never
    // fetched, which handleGroupClick uses to decide between starting a fetch and expanding
    // directly.
    private Map<Integer, List<WatchListDetailItem>> childMap = new HashMap<Integer, List<WatchListDetailItem>>();
    // Expanded state per group, used to pick the expand icon; a missing key counts as collapsed.
    private Map<Integer, Boolean> expandedMap = new HashMap<Integer, Boolean>();
    private ExpandableListView listView;
    private Context context;

    // The caller's own list objects are kept, so bullet taps here change the caller's selection
    // directly; membership is tested with contains, so it follows the items' equals.
    private List<WatchListMainItem> selectedMainItemList;
    private List<WatchListDetailItem> selectedDetailItemList;

    // Set by setChildList to the type of the most recent call.
    public String type;

    public WatchListAdapter(Context context, WatchlistResponse watchlistResponse, ExpandableListView listView,
            List<WatchListMainItem> selectedMainItemList, List<WatchListDetailItem> selectedDetailItemList,
            Map<Integer, Boolean> expandedMap) {
        this.context = context;
        this.watchlistResponse = watchlistResponse;
        this.listView = listView;
        this.selectedMainItemList = selectedMainItemList;
        this.selectedDetailItemList = selectedDetailItemList;
        // Returning true consumes group clicks, so the list view never expands or collapses a
        // group itself; expansion happens only through the row listener in setGroupView and
        // handleGroupClick.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads from the lazily filled cache, so it works only for groups whose children were
        // stored with setChildList.
        return childMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    // Holds a child row's views so a recycled row is rebound without repeated findViewById
    // lookups.
    private static class ChildViewHolder {
        private TextView title;
        private TextView info;
        private ImageView imageButton;
        private RelativeLayout clickableArea;
    }

    // Runs once per newly inflated child row: it caches the views in the holder and applies the
    // asset font to both text fields.
    private void initChild(View v, final ChildViewHolder holder, final WatchListDetailItem detailItem) {
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.info = (TextView) v.findViewById(R.id.info);
        holder.imageButton = (ImageView) v.findViewById(R.id.group_select);
        holder.clickableArea = (RelativeLayout) v.findViewById(R.id.clickArea);

        Typeface face;
        face = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_light.ttf");

        holder.title.setTypeface(face);
        holder.info.setTypeface(face);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // holder is attached as the tag; recycled rows get their holder back from that tag.
        if (convertView == null) {
            convertView = (LinearLayout) inflater.inflate(R.layout.unused_watch_list_child, parent, false);
            WatchListDetailItem detailItem = childMap.get(groupPosition).get(childPosition);
            holder = new ChildViewHolder();
            initChild(convertView, holder, detailItem);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Binding happens for new and recycled rows alike, so a reused row always shows the
        // current item and its listeners point at it.
        setChildView(convertView, groupPosition, childPosition, holder);

        return convertView;
    }

    // Fills a child row from childMap: the bullet state, the two click listeners, the title or
    // label, and a duration and date line. If the group has no cached children, the row is left as
    // it is.
    private void setChildView(View v, int groupPosition, int childPosition, final ChildViewHolder holder) {
        if (childMap.get(groupPosition) != null) {

            final WatchListDetailItem detailItem = childMap.get(groupPosition).get(childPosition);

            // The bullet is always drawn from the shared selection list, so a recycled row never
            // keeps another item's bullet state.
            if (selectedDetailItemList.contains(detailItem)) {
                holder.imageButton.setImageResource(R.drawable.img_active_bullet);
            } else {
                holder.imageButton.setImageResource(R.drawable.img_passive_bullet);
            }

            // Toggles the item in the shared list and swaps the bullet image right away, without
            // rebuilding the list.
            holder.imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (selectedDetailItemList.contains(detailItem)) {
                        selectedDetailItemList.remove(detailItem);
                        holder.imageButton.setImageResource(R.drawable.img_passive_bullet);
                    } else {
                        selectedDetailItemList.add(detailItem);
                        holder.imageButton.setImageResource(R.drawable.img_active_bullet);
                    }
                }
            });

            // DIZI and CHANNEL items open their details at once; any other type goes through the
            // remote and mobile-data checks before playback.
            holder.clickableArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (detailItem.type.equals(ContentType.DIZI.getId()) || detailItem.type.equals(ContentType.CHANNEL.getId())) {
                        new GetDetailsAsyncTask(context, R.string.progress, true, detailItem.itemId.toString(),
                                detailItem.type.toString()).execute();
                    } else {

                        // While a remote session is active, the video plays on the remote and the
                        // app switches to the remote controls tab; this needs the context to be a
                        // BootstrapActivity.
                        if (RemoteSocket.getInstance().isActive()) {
                            TvyoUtilities.log("Remote active, opening video on remote");
                            RemoteSocket.getInstance().playVideo((Activity) context, detailItem.itemId.toString());
                            RemoteSocket.getInstance().hideDialog();
                            ((BootstrapActivity) context).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);

                        } else {
                            // On a mobile connection with the USE3G setting off, only an
                            // informational dialog is shown; its OK button does nothing beyond
                            // closing it, so no details are loaded.
                            if (TvyoUtilities.isMobileConnection(context)
                                    && !(TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G))) {

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                // Set title
                                alertDialogBuilder.setTitle(context.getResources()
                                        .getString(R.string.dialog_title_use3g));

                                // Set dialog message
                                alertDialogBuilder
                                        .setMessage(
                                                context.getResources().getString(R.string.dialog_message_use3g))
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                context.getResources().getString(R.string.dialog_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // do nothing
                                                    }
                                                });

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();
                            } else {
                                // Otherwise, on Wi-Fi or with USE3G allowed, the details screen is
                                // loaded.
                                new GetDetailsAsyncTask(context, R.string.progress, true, detailItem.itemId
                                        .toString(), detailItem.type.toString()).execute();
                            }
                        }

                    }
                }
            });

            Calendar cal = Calendar.getInstance();
            // The timestamp is in seconds, and the long literal makes the multiplication run in
            // long, so a value of 2,000,000,000 becomes 2,000,000,000,000 ms without wrapping. A
            // value of 0 formats as 01.01.1970 in a UTC time zone.
            cal.setTimeInMillis(detailItem.releaseDateTimestamp * 1000L);
            Date date = cal.getTime();
            SimpleDateFormat textDate = new SimpleDateFormat("dd.MM.yyyy");

            // The type of this child's group decides whether the row shows its title or its label.
            if (watchlistResponse.mainItemList.get(groupPosition).type.equals(ContentType.DIZI.getId())) {
                holder.title.setText(detailItem.title);
            } else {
                holder.title.setText(detailItem.label);
            }

            // Produces the formatted duration, then the fixed literal text, then the date as
            // dd.MM.yyyy.
            holder.info.setText(TvyoUtilities.getDurationString(detailItem.duration.intValue()) + " YAYIN TARİHİ - "
                    + textDate.format(date));
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the server's itemCount, not from the size of the cached child list,
        // so the two must agree once the children are loaded.
        return watchlistResponse.mainItemList.get(groupPosition).itemCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return watchlistResponse.mainItemList.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return watchlistResponse.mainItemList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    // Holds a group row's views for reuse, the same way ChildViewHolder does for child rows.
    private static class GroupViewHolder {

        private TextView text;
        private TextView subTitle;
        private ImageView imageButton;
        private RelativeLayout groupRow;
        private View arrow;
        public View expandIcon;
    }

    // Only the group name gets the asset font; the subtitle keeps the layout's own font.
    private void initGroup(View v, GroupViewHolder holder) {
        holder.text = (TextView) v.findViewById(R.id.group_name);
        holder.subTitle = (TextView) v.findViewById(R.id.group_sub_title);
        holder.imageButton = (ImageView) v.findViewById(R.id.group_select);
        holder.groupRow = (RelativeLayout) v.findViewById(R.id.group_row);
        holder.arrow = v.findViewById(R.id.arrow);
        holder.expandIcon = v.findViewById(R.id.expand_icon);

        Typeface face;
        face = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_light.ttf");

        holder.text.setTypeface(face);

    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = (LinearLayout) inflater.inflate(R.layout.unused_watch_list_group, parent, false);
            holder = new GroupViewHolder();
            initGroup(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // As with children, every bind refreshes the row, so recycled group rows show the correct
        // item, icons and listeners.
        setGroupView(convertView, groupPosition, holder);
        return convertView;
    }

    // Binds one group row. Series-like groups show an expand icon and a video count, while other
    // groups show an arrow and an optional subtitle.
    private void setGroupView(View v, final int groupPosition, GroupViewHolder holder) {
        final WatchListMainItem mainItem = watchlistResponse.mainItemList.get(groupPosition);

        final String type = watchlistResponse.mainItemList.get(groupPosition).type;
        // DIZI and CHANNEL groups are treated as expandable series; every other type acts as a
        // single playable item.
        final boolean isSerie = watchlistResponse.mainItemList.get(groupPosition).type.equals(ContentType.DIZI
                .getId())
                || watchlistResponse.mainItemList.get(groupPosition).type.equals(ContentType.CHANNEL.getId());

        if (isSerie) {
            holder.arrow.setVisibility(View.GONE);
            holder.expandIcon.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.GONE);
        }

        if (selectedMainItemList.contains(mainItem)) {
            holder.imageButton.setImageResource(R.drawable.img_active_bullet);
        } else {
            holder.imageButton.setImageResource(R.drawable.img_passive_bullet);
        }

        // Here the clicked view is the bullet ImageView itself, so it is cast and updated
        // directly.
        holder.imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (selectedMainItemList.contains(mainItem)) {
                    selectedMainItemList.remove(mainItem);
                    ((ImageView) v).setImageResource(R.drawable.img_passive_bullet);
                } else {
                    selectedMainItemList.add(mainItem);
                    ((ImageView) v).setImageResource(R.drawable.img_active_bullet);
                }
            }
        });

        final ImageView expandIcon = (ImageView) v.findViewById(R.id.expand_icon);
        // Row clicks go here instead of to the list view's group click, which the constructor's
        // listener consumes.
        holder.groupRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleGroupClick(v, isSerie, groupPosition, type);
            }
        });

        // A null entry is checked first because unboxing a missing Boolean would throw.
        if (expandedMap.get(groupPosition) != null && expandedMap.get(groupPosition)) {
            expandIcon.setImageResource(R.drawable.expanded_row_ico);
        } else {
            expandIcon.setImageResource(R.drawable.not_expanded_row_ico);
        }

        // For example, a series labelled "Show" with itemCount 12 shows "Show ( 12 VIDEO )";
        // non-series rows show only the label.
        holder.text.setText(mainItem.label + (isSerie ? " ( " + mainItem.itemCount + " VIDEO )" : ""));

        // The subtitle appears only for non-series items that have a non-empty title.
        if (isSerie || mainItem.title.length() <= 0) {
            holder.subTitle.setVisibility(View.GONE);
        } else {
            holder.subTitle.setText(mainItem.title);
            holder.subTitle.setVisibility(View.VISIBLE);
        }
    }

    // Toggles expansion for series groups, updating both expandedMap and the icon. It starts a
    // details fetch on the first expand and expands from the cache after that. Non-series groups
    // go through the same remote and mobile-data rules as child rows.
    private void handleGroupClick(View v, Boolean isSerie, int groupPosition, String type) {
        if (isSerie) {
            final ImageView expandIcon = (ImageView) v.findViewById(R.id.expand_icon);
            // Collapsing marks the group false in expandedMap rather than removing it, so the
            // expanded-state check in setGroupView reads false.
            if (expandedMap.get(groupPosition) != null && expandedMap.get(groupPosition)) {
                expandIcon.setImageResource(R.drawable.not_expanded_row_ico);
                expandedMap.put(groupPosition, false);
                listView.collapseGroup(groupPosition);

            } else {
                expandIcon.setImageResource(R.drawable.expanded_row_ico);
                expandedMap.put(groupPosition, true);
                // On the first expand no children are cached, so the async task gets this adapter,
                // the position and the list view; the group is expanded here only when the
                // children are already in childMap.
                if (childMap.get(groupPosition) == null) {

                    WatchListDetailAsyncTask asyncTask = new WatchListDetailAsyncTask(context, R.string.progress,
                            false, watchlistResponse.mainItemList.get(groupPosition).itemId, this, groupPosition,
                            listView, type);
                    asyncTask.execute();

                } else {
                    listView.expandGroup(groupPosition);
                }
            }
        } else {

            final WatchListMainItem mainItem = watchlistResponse.mainItemList.get(groupPosition);

            // The same remote-playback path as child rows, but it logs through System.out instead
            // of TvyoUtilities.log.
            if (RemoteSocket.getInstance().isActive()) {
                System.out.println("Remote active, opening video on remote");
                RemoteSocket.getInstance().playVideo((Activity) context, mainItem.itemId.toString());
                RemoteSocket.getInstance().hideDialog();
                ((BootstrapActivity) context).getTabNavigation().changeTab(TabNavigation.REMOTE_CONTROLS);

            } else {
                // The same mobile-data block as child rows: the dialog only informs the user, and
                // no playback or details load follows.
                if (TvyoUtilities.isMobileConnection(context)
                        && !(TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G))) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    // Set title
                    alertDialogBuilder
                            .setTitle(context.getResources().getString(R.string.dialog_title_use3g));

                    // Set dialog message
                    alertDialogBuilder.setMessage(
                            context.getResources().getString(R.string.dialog_message_use3g)).setCancelable(false)
                            .setPositiveButton(context.getResources().getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing
                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else {
                    // Opens details for the group item itself, using its own id and type.
                    new GetDetailsAsyncTask(context, R.string.progress, true, mainItem.itemId.toString(),
                            mainItem.type.toString()).execute();
                }
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        // Both id methods return the constant 0, so ids cannot identify rows, and false tells the
        // list view not to rely on them.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable through the list view; their taps are handled by the row's
        // own listeners.
        return false;
    }

    // Children are cached by group position. The type is a single adapter-wide field that keeps
    // the last call's value; child rows read their own group's type.
    public void setChildList(int groupPosition, List<WatchListDetailItem> itemList, String type) {
        // Storing the list does not refresh the list view; a caller that needs the rows shown must
        // expand or notify afterwards.
        childMap.put(groupPosition, itemList);
        this.type = type;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Only defers to the base class; expandedMap is kept up to date in handleGroupClick, not
        // here.
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only defers to the base class, like onGroupCollapsed.
        super.onGroupExpanded(groupPosition);
    }

}
