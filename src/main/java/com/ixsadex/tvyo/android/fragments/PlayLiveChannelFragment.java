/*
 * Plays one live TV channel inside the bootstrap activity and shows a live feed of shared posts
 * next to it. onCreateView reads the channel from the fragment arguments and may swap the stream
 * url for a bandwidth variant. It then starts a fallback chain in which the platform VideoView
 * plays first, an alternative url is tried if one is set, and the Vitamio player is the last
 * resort. playType, hasFocus and resumed are shared across the player callbacks and lifecycle
 * methods, so that playback starts only while the window has focus and resumes only after onResume
 * or a returned ad screen. A Timer polls for new posts every five seconds while the fragment is
 * resumed.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.AdvertisementActivity;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.asynctasks.GetAdsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.UpdateTweetListAsyncTask;
import com.ixsadex.tvyo.android.type.VideoQualityType;
import com.ixsadex.tvyo.android.utilities.M3u8Parser;
import com.ixsadex.tvyo.android.utilities.ParseMediaUrl;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.ixsadex.tvyo.android.utilities.VideoPlazaHelper;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.Creative;
import se.videoplaza.kit.model.LinearCreative;

public class PlayLiveChannelFragment extends ShareBaseFragment implements VideoPlazaHelper.IVideoPlazaAdListener{

    /**
     * Channel display name. It is sent to analytics, shown in the header and slugified for the
     * share links.
     */
    private String name;
    /**
     * Stream url from the arguments; it is kept unchanged while downloadUrl may be replaced.
     */
    private String url;
    private String image;
    /**
     * Secondary source tried by the native error path only when it is non-null and not blank after
     * trimming.
     */
    private String alternativeUrl;
    private VideoView nativeVideoView;
    /**
     * Vitamio player view. It stays null until createVitamioVideo runs, so the null checks in
     * pause, resume and fullscreen code tell which player is active.
     */
    private io.vov.vitamio.widget.VideoView vitamioVideoView;
    private Activity activity;
    private View view;
    private View loadingView;
    private String itemId;
    /**
     * Passed to TvyoUtilities.startEventTimer and cancelled in onPause.
     */
    private Timer eventTimer;
    private Timer autoUpdate;
    /**
     * since_id for the next post poll. It is read by the refresh timer and stored through
     * setMaxId.
     */
    private String maxId;
    private String currentProgramItemId;
    private String current;
    private AlertDialog alertDialog;
    /**
     * The url actually played. It starts as url, may become a bandwidth-specific variant, and is
     * reused when fullscreen changes reload Vitamio.
     */
    private String downloadUrl;
    private ListView shareList;
    /**
     * Set at the end of onCreateView because inside the timer's anonymous Runnable, this refers to
     * the Runnable and not to the fragment.
     */
    private PlayLiveChannelFragment thisFragment;
    private static final int HTTP_PLAYED = 0;
    private static final int ALTERNATIVE_PLAYED = 1;
    /**
     * Null until a player reports onPrepared, then HTTP_PLAYED or ALTERNATIVE_PLAYED. The error
     * handlers use it so that an error after a successful prepare does not trigger another
     * fallback.
     */
    private Integer playType = null;
    private boolean isFullScreen;
    /**
     * Layout size of the video container saved on entering fullscreen and put back by
     * handleBackPress.
     */
    protected int initialWidth;
    protected int initialHeight;
    private Map<String, String> hashtagMap = new HashMap<String, String>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	TvyoUtilities.log("playlive oncreate");
    	// Restores the focus flag written by onSaveInstanceState. hasFocus is initialised to true,
    	// so the null test passes whenever a saved state exists.
    	if(savedInstanceState != null && hasFocus != null){
    		hasFocus = savedInstanceState.getBoolean("hasFocus");
    	}
        // getArguments must hold these keys; a missing key yields a null string rather than an
        // error.
        Bundle bundle = this.getArguments();
        this.name = bundle.getString("name");
        this.url = bundle.getString("url");
        this.current = bundle.getString("current");
        this.image = bundle.getString("image");
        this.currentProgramItemId = bundle.getString("currentProgramItemId");
        this.itemId = bundle.getString("itemId");
         
        // The fragment owns the map, so a repeated onCreateView on the same instance overwrites
        // the same seven keys instead of adding duplicates.
        hashtagMap.put("Star TV", "#startv");
        hashtagMap.put("NTV Spor", "#ntvspor");
        hashtagMap.put("CNBC-E", "#cnbce");
        hashtagMap.put("NTV", "#ntv");
        hashtagMap.put("Kral TV", "#kraltv");
        hashtagMap.put("Kral POP", "#kralpoptv");
        hashtagMap.put("e2", "#e2tv");
      
        activity = getActivity();
        
        //Send data to google analytic
        sendDataToGoogleAnalytic(name, current);
        try {
            // Returning null leaves the fragment without a view. That happens when the device is
            // outside the default HLS list and the Vitamio library check fails.
            if(!TvyoUtilities.isInDefaultHLSList() && !LibsChecker.checkVitamioLibs(activity)){
                return null;
            }
        } catch (Exception e1) {
            // The dialog is kept in alertDialog so onStop can dismiss it.
            alertDialog = TvyoUtilities.showVitamioAlert(getActivity());
            return null;
        }
        view = inflater.inflate(R.layout.fragment_play_channel, container, false);
        loadingView = view.findViewById(R.id.loading);
        downloadUrl = url;
        alternativeUrl = null;
        try{
	        // Reads the saved quality id and defaults to 0. If getById or the preference read
	        // throws, the catch below only logs, and no player is created.
	        VideoQualityType quality = VideoQualityType.getById(TvyoApplication.tvyoPrefs.getSharedPreference().getInt(TvyoConstants.Setting.VIDEO_QUALITY.name(), 0));
	        final Integer bandwidth = quality.getBandwidth();
	        TvyoUtilities.log("Selected video quality: " + quality.name());
	        // For any quality other than AUTO, the playlist's bandwidth map is fetched first and
	        // createNativeVideo runs after it; without a map the original url is played, as for
	        // AUTO.
	        if(!VideoQualityType.AUTO.equals(quality)){
                new ProgressAsyncTask(getActivity()){
                    HashMap<Integer, String> map;
                    @Override
                    protected void onComplete() {
                        if(map != null){
                            // For example, with a map keyed 400000 and 800000 and a desired
                            // 700000, the key that findClosestInteger returns selects which
                            // variant url replaces downloadUrl.
                            Integer compatibleBandwidth = TvyoUtilities.findClosestInteger(map.keySet(), bandwidth);
                            downloadUrl = map.get(compatibleBandwidth);
                            TvyoUtilities.log("Desired bandwidth value: " + String.valueOf(bandwidth) + " compatible bandwidth: " + compatibleBandwidth + " new url " + downloadUrl);
                        }
                        createNativeVideo();
                    }
                    @Override
                    protected void doTask() throws Exception {
                        M3u8Parser parser = new M3u8Parser();
                        try {
                            // A parse failure is swallowed here, so map stays null and onComplete
                            // falls back to the unchanged downloadUrl.
                            map = parser.getBandwidthMap(downloadUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.setShowErrorAlert(false).execute();
	        }
	        else{
	            createNativeVideo();
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("itemId", itemId);
        
        // The host must be a BootstrapActivity; the cast throws otherwise. The button belongs to
        // the activity, so its listener is replaced each time this view is created.
        View fullScreenLiveBtn = ((BootstrapActivity)activity).fullScreenLiveBtn;
        fullScreenLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Enters fullscreen by forcing landscape, hiding the status bar, tab bar,
                    // header and the non-video section, then stretching the video container to the
                    // screen width.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);                    
                    getActivity().findViewById(R.id.main_tab_bar).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.header_wrapper).setVisibility(View.GONE);
                    view.findViewById(R.id.video_unrelated).setVisibility(View.GONE);
                    RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.video_image_live);
                    parent.invalidate();
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    final LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) parent.getLayoutParams();
                    // The pre-fullscreen size is captured before it is overwritten so that
                    // handleBackPress can put it back.
                    initialWidth = layoutParams.width;
                    initialHeight = layoutParams.height;
                    layoutParams.width = dm.widthPixels;
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.leftMargin = 0;
                    parent.setLayoutParams(layoutParams);
                    if(vitamioVideoView != null){
                        // Vitamio is given its path again after the resize and the loading
                        // indicator is shown until its onPrepared hides it.
                        vitamioVideoView.setVideoPath(downloadUrl);
                        loadingView.setVisibility(View.VISIBLE);                        
                    }
                    isFullScreen = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        ImageView facebookShare = (ImageView)this.view.findViewById(R.id.facebook_share);
        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The share path is the fixed prefix plus the slugified channel name.
                    shareFacebook(name, "canli-tv/" + TvyoUtilities.slugify(name), image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        ImageView twitterShare = (ImageView)this.view.findViewById(R.id.twitter_share);
        twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareTwitter(name, TvyoUtilities.slugify(name), image, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        ((BootstrapActivity)getActivity()).updateHeader(this.name);
        fullScreenLiveBtn.setVisibility(View.VISIBLE);
        
        this.shareList = (ListView)view.findViewById(R.id.play_channel_share_list);
        try {
            HashMap<String, String> dataHashMap = new HashMap<String, String>();
            // The first fetch uses since_id 0; later polls from setRefreshTimer pass maxId
            // instead.
            dataHashMap.put("program_item_id", this.currentProgramItemId);
            dataHashMap.put("since_id", "0");
            UpdateTweetListAsyncTask updateTweetListAsyncTask = new UpdateTweetListAsyncTask(getActivity(), this.shareList, dataHashMap, this);
            updateTweetListAsyncTask.execute();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        TvyoUtilities.sendVideoSeen(activity, itemId);
        // Requests ads for this item; the results return through onAdFound or onAdNotFound.
        new GetAdsAsyncTask((BootstrapActivity)getActivity(), 7, true, "item", itemId).execute();
        thisFragment = this;
        return view;
    }
    
    /**
     * Sends one event using the channel as both category and action and the program as label, with
     * no value. Any exception is only logged, so an analytics failure never stops the view from
     * being built.
     */
    private void sendDataToGoogleAnalytic(String channel, String program){
        try {
            GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
            mGaInstance.setDebug(false);
            // Queued hits are dispatched every 60 seconds.
            GAServiceManager.getInstance().setDispatchPeriod(60);
            Tracker easyTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
            easyTracker.sendEvent(channel, channel, program, null);                
            Log.d("analytics", "analytics - channel : " +  channel + " -  program :" + program );                
          
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each call makes a new Timer because a cancelled java.util.Timer cannot schedule again.
     * onResume calls this after every onPause cancellation. The first run is after 5000 ms and
     * each later run is 5000 ms apart.
     */
    private void setRefreshTimer(){
        this.autoUpdate = new Timer();  
        this.autoUpdate.schedule(new TimerTask() {
            public void run() {
                try {
                    // TimerTask runs on the Timer's own thread, so the fetch is posted to the UI
                    // thread before it builds the AsyncTask and touches the list view.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                HashMap<String, String> dataHashMap = new HashMap<String, String>();
                                dataHashMap.put("program_item_id", currentProgramItemId);
                                // maxId holds whatever setMaxId last stored and may still be null
                                // before the first result arrives.
                                dataHashMap.put("since_id", maxId);
                                UpdateTweetListAsyncTask updateTweetListAsyncTask = new UpdateTweetListAsyncTask(getActivity(), shareList, dataHashMap, thisFragment);
                                updateTweetListAsyncTask.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                     
            }
        }, 5000L, 5000L);    
    }
    
    public String getMaxId(){
        return this.maxId;
    }
    
    public void setMaxId(String id){
        this.maxId = id;
    }
    
    @Override
    public void onDestroy() {
        // Timer.cancel has no further effect when called again, so the repeated cancels in
        // onPause, onStop, onDetach and onDestroy do no harm.
        if(autoUpdate != null){
            autoUpdate.cancel();            
    }
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        if(autoUpdate != null){
            autoUpdate.cancel();            
        }
        super.onDetach();
    }
    
    public void onPause() {
        if(autoUpdate != null){
            autoUpdate.cancel();            
        }
        super.onPause();
        // Clears both flags so that onWindowFocusChanged cannot call doResume until onResume or
        // onActivityResult sets resumed again.
        resumed = false;
        hasFocus = false;
        try {
            if(nativeVideoView != null){
            	System.out.println("Native video view(Live channel) stop position: " + this.nativeVideoView.getCurrentPosition());
                // Only the player that exists is paused; createVitamioVideo nulls nativeVideoView,
                // so at most one of these branches runs once Vitamio has taken over.
                nativeVideoView.pause();
            }
            if(vitamioVideoView != null){
            	System.out.println("Native video view(Live channel) stop position: " + this.vitamioVideoView.getCurrentPosition());
                vitamioVideoView.pause();
            }
            if(this.eventTimer != null){
                this.eventTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onResume() {
    	TvyoUtilities.log("playlive onResume");
        super.onResume();
        // Marks the fragment as resumed so that the next window-focus gain calls doResume and
        // restarts playback.
        resumed = true;
        setRefreshTimer();
    }
    
    @Override
    public void refreshConnection(){
    }
    
    /**
     * Restarts whichever player exists and the event timer, then clears resumed so that a later
     * focus change without a new onResume does not start playback again.
     */
    private void doResume(){
    	try {
            // The Vitamio library check is repeated here only for devices outside the default HLS
            // list, matching the check in onCreateView.
            if(!TvyoUtilities.isInDefaultHLSList()){
                LibsChecker.checkVitamioLibs(getActivity());
            }
            if(nativeVideoView != null){
                this.nativeVideoView.start();
            }
            if(vitamioVideoView != null){
                this.vitamioVideoView.start();
            }
            startEventTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resumed = false;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        startEventTimer();
    }
    
    @Override
    public void onStop() {
        super.onStop();      
        if(autoUpdate != null){
            autoUpdate.cancel();            
    }
        // Dismisses the Vitamio or share dialog so it isn't left attached to a stopped activity.
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }
    
    
    /**
     * Final fallback, reached from the native or alternative error paths or when the device is on
     * the HLS ban list. It hides the native view and nulls its field so pause and resume only
     * touch Vitamio.
     */
    private void createVitamioVideo(){
    	TvyoUtilities.log("playlive create vitmaio");
        vitamioVideoView = (io.vov.vitamio.widget.VideoView)view.findViewById(R.id.vitamio_video_view);
        vitamioVideoView.setVideoPath(downloadUrl);
        MediaController mediaController = new MediaController(activity);
		vitamioVideoView.setMediaController(mediaController);
        // The buffer size is 1024 * 1024 * 5, which is 5,242,880 bytes.
        vitamioVideoView.setBufferSize(1024*1024*5);
        // Playback starts only while the window has focus; otherwise doResume starts it later.
        if(hasFocus){
            vitamioVideoView.requestFocus();
            vitamioVideoView.start();
        }
        view.findViewById(R.id.native_video_view).setVisibility(View.GONE);
        nativeVideoView = null;
        loadingView.setVisibility(View.VISIBLE);
        vitamioVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                	TvyoUtilities.log("vitamio onprepeared");
                    mp.setScreenOnWhilePlaying(true);                    
                    loadingView.setVisibility(View.GONE);                    
                    // A fresh controller is attached once the stream is prepared, replacing the
                    // one set before preparation.
                    MediaController mc = new MediaController(getActivity());
                    vitamioVideoView.setMediaController(mc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
      
        
        vitamioVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors from Vitamio are only reported, because no further fallback exists.
                loadingView.setVisibility(View.GONE);
                reportVideoError(what + ", " + extra , "video error, cannot play vitamio");
                return false;
            }
        });
    }
    
    
    /**
     * Switches the given platform view to alternativeUrl. The url is resolved off the UI thread
     * with ParseMediaUrl and the view is set up in onPostExecute. If parsing throws or returns
     * null, the raw alternativeUrl is played instead.
     */
    private void updateToAlternative(final VideoView videoView){
        new AsyncTask<Object, Object, Object>(){
            String mediaUrl;
            @Override
            protected Void doInBackground(Object... objects) {
                try {
                    mediaUrl = new ParseMediaUrl().parse(alternativeUrl);
                    TvyoUtilities.log("Parsed media url  " + mediaUrl);
                } catch (Exception e) {
                    TvyoUtilities.log("Alternative_url parse error " + mediaUrl);
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                mediaUrl = mediaUrl == null ? alternativeUrl : mediaUrl;
                TvyoUtilities.log("Alternative media url  " + mediaUrl);
                videoView.setVideoPath(mediaUrl);
                // Replaces the native error listener. An error before this source has prepared
                // moves on to Vitamio, and an error after that is only reported. Returning true
                // marks the error as handled.
                videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                        try {
                            TvyoUtilities.log("video error, what: " + what + " extra: " + extra + " playType : alternative" );
                            if(playType == null || ALTERNATIVE_PLAYED != playType){
                                loadingView.setVisibility(View.GONE);
                                reportVideoError(what + ", " + extra , "video error, changing from alternative to vitamio");
                                createVitamioVideo();
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        reportVideoError(what + ", " + extra , "video error,  alternative onPrepeared called before");
                        return true;
                    }
                });
                videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                    public void onPrepared(android.media.MediaPlayer mp) {
                        try {
                            mp.setScreenOnWhilePlaying(true);
                            // Marks the alternative as successfully prepared, which turns later
                            // errors into report-only cases.
                            playType = ALTERNATIVE_PLAYED;
                            TvyoUtilities.log("video prepeared, type : " + playType);
                            loadingView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    if(hasFocus){
                        videoView.start();
                    }
                } catch (Exception e) {
                    // A synchronous failure of start takes the same route to Vitamio as an
                    // asynchronous error, unless the alternative had already prepared.
                    if(playType == null || ALTERNATIVE_PLAYED != playType){
                      loadingView.setVisibility(View.GONE);
                      reportVideoError(e.getMessage(), "video exception, changing from alternative to vitamio");
                      createVitamioVideo();
                    }
                    e.printStackTrace();
                }    
            }
        }.execute();
    }
    
    /**
     * First stage of the fallback chain. It plays downloadUrl in the platform VideoView and
     * installs listeners that move to the alternative or to Vitamio on failure. On the HLS ban
     * list it skips native playback entirely.
     */
    private void createNativeVideo(){
        nativeVideoView = (VideoView)view.findViewById(R.id.native_video_view);
        nativeVideoView.setVideoPath(downloadUrl);
        nativeVideoView.setMediaController(new android.widget.MediaController(activity));
        nativeVideoView.requestFocus();
        loadingView.setVisibility(View.VISIBLE);
        nativeVideoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                try {
                    TvyoUtilities.log("video error, what: " + what + " extra: " + extra + " playType : " + playType);
                    // An error after the native stream has prepared is only logged, so a running
                    // stream never switches player.
                    if(playType != null && HTTP_PLAYED == playType){
                        System.err.println("video error, HLS onPrepeared called before");
                    }                    
                    else if(alternativeUrl != null && alternativeUrl.trim().length() > 0){
                        updateToAlternative(nativeVideoView);
                        System.err.println("video error, changing from native to alternative");
                    }
                    else{
                        System.err.println("video error, no alternative changing from native to vitamio");
                          loadingView.setVisibility(View.GONE);
                          createVitamioVideo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true in every branch, so the error counts as handled by this listener.
                return true;
            }
        });
        nativeVideoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {   
            public void onPrepared(android.media.MediaPlayer mp) {
                try {
                    mp.setScreenOnWhilePlaying(true);
                    // Marks native HLS as successfully prepared, which makes later errors
                    // log-only.
                    playType = HTTP_PLAYED;
                    TvyoUtilities.log("video onPrepared, type: " + playType);
                    loadingView.setVisibility(View.GONE);
                    // On KitKat and later the controller is anchored to a separate view from the
                    // one used on older releases.
                    if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.KITKAT)
                    {
                    	android.widget.MediaController mc = new android.widget.MediaController(getActivity());
                    	nativeVideoView.setMediaController(mc);
                        mc.setAnchorView(getView().findViewById(R.id.native_anchor_kitkat));
                    }
                    else
                    {
                    	android.widget.MediaController mc = new android.widget.MediaController(getActivity());
                    	nativeVideoView.setMediaController(mc);
                        mc.setAnchorView(getView().findViewById(R.id.native_anchor));
                    }	
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // Devices on the ban list never start the native player and go straight to the
            // alternative url or to Vitamio.
            if(TvyoUtilities.isInHLSBanList()){
                if(alternativeUrl != null && alternativeUrl.trim().length() > 0){
                    updateToAlternative(nativeVideoView);
                    TvyoUtilities.log("device is in HLS exception list, changing from native to alternative");
                }
                else{
                    TvyoUtilities.log("device is in HLS exception list, changing from native to vitamio");
                    loadingView.setVisibility(View.GONE);
                    createVitamioVideo();
                }
            }else{
            	if(hasFocus){
                    nativeVideoView.start();
                }	
            }
        } catch (Exception e) {
            try {
                // When start or the ban-list check throws, the same alternative-then-Vitamio route
                // is taken unless the native stream had already prepared.
                if(playType == null || HTTP_PLAYED != playType){
                    if(alternativeUrl != null && alternativeUrl.trim().length() > 0){
                        updateToAlternative(nativeVideoView);
                        reportVideoError(e.getMessage(), "video exception, changing from native to alternative");
                    }
                    else{
                    	reportVideoError(e.getMessage(), "video exception, no alternative  changing from native to vitamio");
                        loadingView.setVisibility(View.GONE);
                        createVitamioVideo();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }    
    }
    
    /**
     * Adds the activity and this channel's itemId to every error report.
     */
    private void reportVideoError(String what, String errorMessage){
        TvyoUtilities.reportVideoError(activity, what, errorMessage, itemId);
    }
   
    private void startEventTimer(){        
        // Uses mGaTracker, which is inherited from the base fragment.
        TvyoUtilities.startEventTimer(eventTimer, mGaTracker);        
    }
    
    @Override
    protected void showActivateShare() {
        // The dialog cannot be cancelled, so only its button closes it, and the button adds no
        // other action. It is stored in alertDialog so onStop dismisses it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Sosyal Paylaşım Kapalı");
        alertDialogBuilder.setMessage("Lütfen ayarlardan sosyal medya paylaşımlarını aktif hale getirin.").setCancelable(false).setPositiveButton(
                activity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    
    /**
     * Returns true when the press was used to leave fullscreen and false otherwise, so the caller
     * can fall back to its default back handling. The saved initialWidth and initialHeight exist
     * here because isFullScreen is set only after they are recorded.
     */
    public boolean handleBackPress(){
        if(isFullScreen){
            try{
                ((BootstrapActivity)getActivity()).exitFullscreen();            
                RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.video_image_live);                
                view.findViewById(R.id.video_unrelated).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                layoutParams.width = initialWidth;
                layoutParams.height = initialHeight;
                parent.setLayoutParams(layoutParams);
                if(vitamioVideoView != null){
                    // Vitamio reloads downloadUrl after the size change and shows the loading
                    // indicator again, mirroring the fullscreen entry.
                    vitamioVideoView.setVideoPath(downloadUrl);
                    loadingView.setVisibility(View.VISIBLE);                        
                }
                isFullScreen = false;
                return true;
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Boxed Boolean, written by focus changes, onPause and restored state, and unboxed wherever
     * playback decides whether to start.
     */
    Boolean hasFocus = true;
    boolean resumed = false;
    /**
     * Playback resumes only when focus arrives while resumed is true, meaning after onResume or a
     * returned activity result.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        this.hasFocus = hasFocus;
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && resumed){
            doResume();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from AdvertisementActivity (request code 100) marks the fragment as resumed,
        // so the next focus gain calls doResume.
        resumed = true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasFocus", hasFocus);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAdFound(Ad ad) {
    	TvyoUtilities.log("VideoPlaza: Bulunan reklam sayisi: "+ ad.getCreatives().size());
		// Only the first creative is used and it is cast to LinearCreative; an empty list or a
		// non-linear creative throws here.
		Creative creativeItem = ad.getCreatives().get(0);
        final LinearCreative creative = (LinearCreative)creativeItem;
        Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
        intent.putExtra("advertisement_url", creative.getClickThroughUri());
        intent.putExtra("advertisement_video_url", creative.getMediaFiles().get(0).getUri());
        // With no media uri the ad is only counted as an impression. Otherwise the creative is
        // kept in TvyoApplication.creative and the ad screen opens, with playback resuming through
        // onActivityResult and focus.
        if(creative.getMediaFiles().get(0).getUri() == null || creative.getMediaFiles().get(0).getUri().equals("")){
        	if(VideoPlazaHelper.tracker != null){
        		VideoPlazaHelper.tracker.track(ad, "impression");
        	}
        	TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");
        	
        }
        else{
        	TvyoApplication.creative = creativeItem;
        	startActivityForResult(intent, 100); 
        }
	}
	
	
    
    @Override
	public void onAdNotFound() {
    	if(VideoPlazaHelper.tracker != null){
    		// Tracks the impression against the creative stored by an earlier onAdFound, and does
    		// so only when a tracker exists.
    		VideoPlazaHelper.tracker.track(TvyoApplication.creative, "impression");
    		TvyoUtilities.log("VideoPlaza: AD_TRACKING_EVENT_IMPRESSION");
    	}
    	// No ad will be shown, so playback resumes at once instead of waiting for an activity
    	// result.
    	doResume();
	}
}
