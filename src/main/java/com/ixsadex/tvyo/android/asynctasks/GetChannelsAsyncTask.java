/*
 * Fetches the channel list into a response object created up front. When that list holds at least
 * one channel, the task puts it in a pull-to-refresh list through a new ChannelsListAdapter.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;

import com.ixsadex.tvyo.android.adapters.ChannelsListAdapter;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.ChannelResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GetChannelsAsyncTask extends ProgressAsyncTask {

    private PullToRefreshListView listView;
    private ChannelResponse response;

    public GetChannelsAsyncTask(Context activity, Integer messageId, Boolean cancelable, PullToRefreshListView listView) {
        super(activity, messageId, cancelable);
        this.listView = listView;
        this.response = new ChannelResponse();
    }


    @Override
    protected void doTask() throws Exception {
        this.response.setChannels(TvyoApi.getChannels());
    }

    @Override
    protected void onComplete() {
        if (response != null && response.getChannels() != null && response.getChannels().size() > 0) {
            listView.setAdapter(new ChannelsListAdapter(activity, response));
        }
        // Runs whether or not channels came back, so the pull-to-refresh indicator always stops;
        // an empty result leaves the old adapter in place.
        listView.onRefreshComplete();
    }
}
