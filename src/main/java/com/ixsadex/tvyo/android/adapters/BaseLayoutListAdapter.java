/*
 * Abstract adapter base that only holds a context and an item list as protected fields for
 * subclasses.
 */
package com.ixsadex.tvyo.android.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ixsadex.tvyo.android.connection.model.Item;

import java.util.ArrayList;

public abstract class BaseLayoutListAdapter extends BaseAdapter
{
    protected Context context;
    protected ArrayList<Item> items;
}
