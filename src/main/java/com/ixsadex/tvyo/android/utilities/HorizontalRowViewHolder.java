package com.ixsadex.tvyo.android.utilities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one series_item row, kept as the row's tag so that recycled rows skip the lookups.
 */
public class HorizontalRowViewHolder {
	public ImageView thumbnail;
	public TextView title;
	public TextView subtitle;
	public TextView duration;
	public View details;
	public View actions;
	public View watchNow;
	public View share;
	public View addToList;
	public View arrow;
	/**
	 * Position of the row the views show now.
	 */
	public int index;
}
