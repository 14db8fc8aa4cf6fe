/*
 * Loads the details for one item and opens the matching screen in main_content. doTask fetches by
 * content type, first resolving a "gcm" type into the server's own type. It also sends an
 * analytics event when the details carry analytics data. onComplete then routes on the final type
 * to a video, a series, channel, radio or generic details screen. Failures in either step are
 * printed and swallowed, so a failed fetch can leave the screen unchanged or open one with null
 * data.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.ChannelsNavigation;
import com.ixsadex.tvyo.android.activities.SubSeriesNavigation;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.Channel;
import com.ixsadex.tvyo.android.connection.model.DetailResponse;
import com.ixsadex.tvyo.android.connection.model.RadioResponse;
import com.ixsadex.tvyo.android.connection.model.SeriesDetailResponse;
import com.ixsadex.tvyo.android.fragments.DetailsFragment;
import com.ixsadex.tvyo.android.fragments.PlayRadioFragment;
import com.ixsadex.tvyo.android.type.ContentType;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class GetDetailsAsyncTask extends ProgressAsyncTask {

    private String itemID;
    private String type;
    private DetailResponse detailResponse;
    private SeriesDetailResponse seriesDetailResponse;
    private RadioResponse radioResponse;
    private ArrayList<Channel> channelsResponse;
    private Context context;

    public GetDetailsAsyncTask(Context activity, Integer messageID, Boolean cancelable, String itemID, String type) {
        super(activity, messageID, cancelable);
        this.itemID = itemID;
        this.type = type;
        this.context = activity;
    }

    @Override
    protected void doTask() throws Exception {

        Gson gson = new Gson();

        // An exception here skips the remaining fetches. The analytics step still runs, and
        // onComplete still routes on whatever type is set.
        try{
            if (ContentType.DIZI.getId().equals(type)) {
                seriesDetailResponse = TvyoApi.getSeriesDetails(itemID);
            } else if (ContentType.CHANNEL.getId().equals(type)) {
                channelsResponse = TvyoApi.getChannels();
            }

            // For "gcm" the type is replaced by the one the server returns, before the radio check
            // below; onComplete routes on that new value. "88" is parsed as series details, "133"
            // loads the channels, anything else is parsed as details.
            if (type.equals("gcm")) {
                JsonObject jsonObject = TvyoApi.getDetailsWithJson(itemID);
                type = jsonObject.get("type").getAsString();
                if (jsonObject.get("type").getAsString().equals(ContentType.DIZI.getId())) {
                    seriesDetailResponse = gson.fromJson(jsonObject, SeriesDetailResponse.class);
                } else if (jsonObject.get("type").getAsString().equals(ContentType.CHANNEL.getId())) {
                    channelsResponse = TvyoApi.getChannels();
                } else {
                    detailResponse = gson.fromJson(jsonObject, DetailResponse.class);
                }
            }

            // This else runs for every type other than radio. So series, channel and gcm items
            // also fetch plain details, which replace any detailResponse parsed from the gcm JSON.
            if (ContentType.RADIO.getId().equals(type)) {
                JsonObject jsonObject = TvyoApi.getDetailsWithJson(itemID);
                radioResponse = gson.fromJson(jsonObject, RadioResponse.class);
            } else {
                detailResponse = TvyoApi.getDetails(itemID);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // An event is sent only when plain details came back with analytics data. Its category,
        // label and title are taken from that data, and no value is attached.
        if(detailResponse!=null && detailResponse.analytics!=null){
            GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
            mGaInstance.setDebug(false);
            GAServiceManager.getInstance().setDispatchPeriod(60);
            Tracker mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
            String category = detailResponse.analytics.category;
            String label = detailResponse.analytics.label;
            String title = detailResponse.analytics.title;
            mGaTracker.sendEvent(category,label,title,null);
            Log.d("analytics","analytics - category : "+category+" -  label :"+label+" - title : "+title);
        }
    }

    @Override
    protected void onComplete() {


        try {

            // Music items open a video from the plain details rather than a fragment.
            if (ContentType.MUZIK.getId().equals(type)) {
                TvyoUtilities.openVideo(activity, detailResponse);
            } else if (ContentType.DIZI.getId().equals(type)) {
                // The series screen is pushed on the back stack and committed allowing state loss,
                // so a commit after the activity saved its state does not throw.
                FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                SubSeriesNavigation subSeriesNavigation = new SubSeriesNavigation();
                subSeriesNavigation.setDetailResponse(seriesDetailResponse);
                ft.addToBackStack(null);
                ft.replace(R.id.main_content, subSeriesNavigation);
                ft.commitAllowingStateLoss();
            } else if (ContentType.CHANNEL.getId().equals(type)) {
                Channel channel = null;
                // The loop does not stop at a match, so the last channel with this itemID wins. If
                // none matches, channel stays null and reading it below throws into the catch, so
                // no screen opens.
                for(Channel channelResponse : channelsResponse) {
                    if(channelResponse.itemID.equals(itemID)) {
                        channel = channelResponse;
                    }
                }
                // Live display is on when the channel's tvChannelItemID parses to a positive
                // number; for example "12" gives true and "0" gives false. A non-numeric value
                // throws into the catch.
                boolean displayLive = Integer.valueOf(channel.tvChannelItemID)>0;
                FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ChannelsNavigation channelsNavigation = new ChannelsNavigation();
                channelsNavigation.setChannel(channel);
                channelsNavigation.setDisplayLive(displayLive);
                ft.addToBackStack(null);
                ft.replace(R.id.main_content, channelsNavigation);
                ft.commitAllowingStateLoss();
            } else if (ContentType.RADIO.getId().equals(type)) {
                FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                PlayRadioFragment playRadioFragment = new PlayRadioFragment();
                Bundle bundle = new Bundle();
                // The radio screen receives the stream url and the large player image as arguments
                // rather than the response object.
                bundle.putString("url",radioResponse.rtmpUrl);
                bundle.putString("image",radioResponse.imagePlayerBig);
                playRadioFragment.setArguments(bundle);
                ft.replace(R.id.main_content,playRadioFragment);
                ft.addToBackStack(null);
                // Unlike the other branches this uses plain commit, which throws if the activity
                // state is already saved; that exception is caught below.
                ft.commit();
            } else {
                // Any other type, including an unknown one or one left after a failed fetch, opens
                // the generic details screen with detailResponse, which may be null.
                FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                DetailsFragment detailsFragment = new DetailsFragment();
                detailsFragment.setDetailResponse(detailResponse);
                ft.replace(R.id.main_content, detailsFragment);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
