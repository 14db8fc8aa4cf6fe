/*
 * Drives the playback screens through the Host helper with Robolectric's VideoView shadows.
 * Opening content must route by type; video URLs must follow the chosen quality and fall back on
 * errors; the playback position must be saved either on the phone or on the backend, depending on
 * sign-in; ads with their countdown must play before the video; live channels and radio must
 * refresh tweets; and sharing must hand text to an installed app. Each test starts with a reset
 * backend, the remote switched off, the resume-dialog flag cleared and the tutorial flag set.
 * Player events are fired by calling the shadow's listeners, then letting the host settle.
 */
package com.ixsadex.tvyo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixsadex.tvyo.android.activities.AdvertisementActivity;
import com.ixsadex.tvyo.android.activities.VideoActivity;
import com.ixsadex.tvyo.android.connection.RemoteSocket;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.backend.Backend;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.LinearCreative;
import se.videoplaza.kit.model.MediaFile;

/**
 * Opening and playing content from the home list: routing by type, the detail screen, the video player with resume
 * and ads, the live channel, the radio and sharing. Native players are Robolectric's VideoView: the test plays the
 * media framework's part (prepared, error, completion) through its shadow.
 */
@RunWith(TvyoTestRunner.class)
public class PlayTest {

	/**
	 * Base of the media URLs the backend answers with. Expected video and ad paths are built from
	 * it.
	 */
	private static final String MEDIA = "http://media.videoportal.example/";

	private Host host;
	private Application app;

	@Before
	public void setUp() {
		Backend.reset();
		host = new Host();
		app = RuntimeEnvironment.getApplication();
		// RemoteSocket is one shared instance, so it is switched off here; otherwise a state left
		// by another test could carry over.
		RemoteSocket.getInstance().setStayConnected(false);
		// the resume dialog shows once per process
		ReflectionHelpers.setStaticField(VideoActivity.class, "wasShown", false);
		TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
	}

	@Test
	public void rowTapRoutesSeriesChannelAndMusicToTheirScreens() {
		host.launch();
		host.tap("content_image", 1);
		assertTrue(host.screen(), host.screen().contains("[series_nav_layout_list]"));
		host.back();
		host.tap("content_image", 2);
		assertTrue(host.screen(), host.screen().contains("[channel_nav_layout_list]"));
		host.back();
		host.row("layout_list", 4);
		host.tap("content_image", 1);
		assertTrue(host.activity() instanceof VideoActivity);
		// No quality preference is written in this test, and the player gets the master playlist
		// itself rather than a variant.
		assertEquals(MEDIA + "hls/3001/master.m3u8", player("fullscreen_video_view").getVideoPath());
		host.back();
		assertTrue(host.screen(), host.screen().contains("[layout_list]"));
	}

	@Test
	public void mobileNetworkWithout3GSettingShowsTheNoticeForRowsAndLiveChannels() {
		host.launch();
		// On a mobile network with the 3G setting off, tapping a row must show the notice and must
		// send no getDetail request.
		host.network("mobile");
		host.tap("content_image", 3);
		assertTrue(host.screen(), host.screen().contains("Mobil veri kullanımı"));
		assertTrue(Backend.received("getDetail").isEmpty());
		host.dialog("Tamam");
		host.tap("header_live_btn");
		host.tap("live_channel_background", 1);
		// The live channel shows the notice too, and it shows no full-screen button, which means
		// playback did not start.
		assertTrue(host.screen(), host.screen().contains("Mobil veri kullanımı") && !host.screen().contains("[header_fullscreen_btn]"));
		host.dialog("Tamam");

		host.tap("header_setting_btn");
		// Turning on the 3G setting lets the same row open the player on the mobile network.
		host.tap("setting_3g", 3);
		host.tap("tab1");
		host.tap("content_image", 3);
		assertTrue(host.activity() instanceof VideoActivity);
	}

	@Test
	public void detailScreenShowsTheItemWithRelatedVideosAndOpensTheVideo() {
		host.launch();
		host.tap("content_image", 3);
		assertTrue(host.activity() instanceof VideoActivity);
		host.back();
		host.waitSeconds(1);
		String screen = host.screen();
		assertTrue(screen, screen.contains("[header_title] Deniz Kıyısında Bir Gün") && screen.contains("Ege kıyılarında bir günlük gezi.")
				&& screen.contains("İlgili videolar") && screen.contains("Mutfakta Bu Akşam: Mantı"));
		assertTrue(((ImageView) host.view("content_image")).getDrawable() instanceof BitmapDrawable);
		host.tap("video_image");
		assertTrue(host.activity() instanceof VideoActivity);
		// Two seen requests, one for each time VideoActivity opened: once from the row, once from
		// the video image on the detail screen.
		assertEquals(2, Backend.received("seen").size());
	}

	@Test
	public void videoStartsWithoutPreRollOnTheHlsVariantOfTheChosenQualityAndFallsBackOnError() {
		// With quality id 2, the player reads the master playlist and plays its 500 variant. After
		// one error it falls back to the MP4 at the same 500 rate.
		quality(2);
		host.launch();
		host.tap("content_image", 3);
		assertTrue(host.activity() instanceof VideoActivity);
		ShadowVideoView video = player("fullscreen_video_view");
		assertEquals(MEDIA + "hls/1001/500/index.m3u8", video.getVideoPath());
		assertTrue(Backend.received().contains("GET media.videoportal.example/hls/1001/master.m3u8"));
		assertEquals("1001", Backend.received("seen").get(0).get("item_id"));

		// The shadow's error listener stands for the media framework reporting a failure on the
		// HLS stream.
		video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.settle();
		assertEquals(MEDIA + "mp4/1001_500.mp4", video.getVideoPath());
		assertTrue(Backend.received().contains("GET media.videoportal.example/mp4/1001_500.mp4"));
		prepared(video);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void withoutConnectionThePlayerShowsTheConnectionNoticeAndPlaysNothing() {
		host.launch();
		host.tap("content_image", 3);
		host.back();
		host.network("off");
		host.tap("video_image");
		assertTrue(host.activity() instanceof VideoActivity);
		assertTrue(host.screen(), host.screen().contains("Bağlantı hatası"));
		// With the network off, the player opens but shows only the connection notice and creates
		// no video view.
		assertNull(host.view("fullscreen_video_view"));
	}

	@Test
	public void withoutAVideoAddressThePlayerShowsTheErrorNoticeAndPlaysNothing() {
		host.launch();
		// An empty url extra. setup() takes the activity through create, start and resume before
		// the ad result arrives.
		Intent intent = new Intent(app, VideoActivity.class).putExtra("itemId", "1001").putExtra("url", "");
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		// the ad service finds no pre-roll
		player.onAdNotFound();
		assertNull(player.findViewById(R.id.fullscreen_video_view));
		assertTrue(Backend.received("seen").isEmpty());
	}

	@Test
	public void aVideoThatFellBackToVitamioKeepsItsPositionWhenLeft() {
		host.launch();
		host.tap("content_image", 3);
		ShadowVideoView video = player("fullscreen_video_view");
		// The first error moves the item to its MP4. The second swaps the view under the same id
		// for a Vitamio VideoView, which starts playing on its own.
		video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.settle();
		video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.settle();
		io.vov.vitamio.widget.VideoView vitamio = (io.vov.vitamio.widget.VideoView) host.view("fullscreen_video_view");
		assertTrue(vitamio.isPlaying());
		vitamio.seekTo(60000);
		host.back();
		assertFalse(vitamio.isPlaying());
		// The 60000 ms position is stored on the phone under the item id and read back with
		// getLongTimeStamp.
		assertEquals(60000, TvyoApplication.tvyoPrefs.getLongTimeStamp("1001"));
	}

	@Test
	public void signedInPositionIsSavedOnPauseOfferedBackAndZeroedAtTheEnd() {
		host.launch();
		signIn();
		host.tap("tab1");
		host.tap("content_image", 3);
		prepared(player("fullscreen_video_view"));
		((VideoView) host.view("fullscreen_video_view")).seekTo(120000);
		host.back();
		// The signed-in position goes to the backend in seconds: 120000 ms is sent as "120" in the
		// second playback request.
		assertEquals("120", Backend.received("playback").get(1).get("time"));

		host.tap("video_image");
		ShadowVideoView video = prepared(player("fullscreen_video_view"));
		// The resume dialog is accepted, so the player must seek back to 120000 ms and start.
		host.dialog("Kaldığın yerden devam et");
		assertEquals(120000, ((VideoView) host.view("fullscreen_video_view")).getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		int before = Backend.received("playback").size();
		// Completion closes the player and sends a playback request for item 1001 with time "0",
		// so the next open starts from the beginning.
		video.getOnCompletionListener().onCompletion(new MediaPlayer());
		host.settle();
		assertFalse(host.activity() instanceof VideoActivity);
		Map<String, String> atEnd = Backend.received("playback").get(before);
		assertEquals("1001", atEnd.get("item_id"));
		assertEquals("0", atEnd.get("time"));
	}

	@Test
	public void visitorPositionIsKeptOnThePhoneOfferedBackAndUploadedAtSignIn() {
		host.launch();
		host.tap("content_image", 3);
		prepared(player("fullscreen_video_view"));
		((VideoView) host.view("fullscreen_video_view")).seekTo(95000);
		host.back();
		// As a visitor, the 95000 ms position stays on the phone, and no playback request is sent.
		assertEquals(95000, TvyoApplication.tvyoPrefs.getTimeStamp("1001"));
		assertTrue(Backend.received("playback").isEmpty());

		host.tap("video_image");
		prepared(player("fullscreen_video_view"));
		assertTrue(host.screen(), host.screen().contains("Baştan başla"));
		host.dialog("Kaldığın yerden devam et");
		assertEquals(95000, ((VideoView) host.view("fullscreen_video_view")).getCurrentPosition());
		host.back();

		// Signing in uploads the stored position as 95 seconds and sets the local value for the
		// item back to 0.
		signIn();
		Map<String, String> uploaded = Backend.received("playback").get(0);
		assertEquals("1001", uploaded.get("item_id"));
		assertEquals("95", uploaded.get("time"));
		assertEquals(0, TvyoApplication.tvyoPrefs.getTimeStamp("1001"));
	}

	@Test
	public void afterAPushInFrontTheVideoStillSavesItsPositionWhenLeft() {
		host.launch();
		host.tap("content_image", 3);
		prepared(player("fullscreen_video_view"));
		// The push opens a dialog in front of the player. Closing it must return to the same
		// VideoActivity, whose back press still saves the position.
		host.push(Map.of("type", "item", "item_id", "5002", "message", "Yıldız TV yayında"));
		host.tap("btn_close");
		assertTrue(host.activity() instanceof VideoActivity);
		((VideoView) host.view("fullscreen_video_view")).seekTo(95000);
		host.back();
		assertEquals(95000, TvyoApplication.tvyoPrefs.getTimeStamp("1001"));
	}

	@Test
	public void handedAdPlaysWithCountdownAndCloseThenTheVideoGoesOn() {
		host.launch();
		host.tap("content_image", 3);
		handAd();

		assertTrue(host.activity() instanceof AdvertisementActivity);
		ShadowVideoView adVideo = player("video_view");
		assertEquals(MEDIA + "mp4/2201_500.mp4", adVideo.getVideoURIString());
		// With a 2000 ms duration, the countdown shows 2, and the skip text is not shown yet.
		adVideo.setDuration(2000);
		prepared(adVideo);
		assertTrue(host.screen(), host.screen().contains("[count_down_value] 2") && !host.screen().contains("Reklamı geç"));
		// After four seconds the ad is over, and the close button returns to the video.
		host.waitSeconds(4);
		host.tap("close_button");
		assertTrue(host.activity() instanceof VideoActivity);
		assertEquals(MEDIA + "hls/1001/master.m3u8", player("fullscreen_video_view").getVideoPath());
		// Coming back from the ad shows no resume dialog.
		assertFalse(host.screen().contains("Baştan başla"));
		// the video that had started goes on: it is not set up again
		assertEquals(1, Backend.received("seen").size());
	}

	@Test
	public void adCountdownRunsOnceAcrossAPushInFrontAndEndsWithTheAd() {
		host.launch();
		host.tap("content_image", 3);
		handAd();
		ShadowVideoView adVideo = player("video_view");
		// A 30000 ms ad keeps the countdown running while the push dialog comes and goes.
		adVideo.setDuration(30000);
		prepared(adVideo);
		host.push(Map.of("type", "item", "item_id", "5002", "message", "Yıldız TV yayında"));
		host.tap("btn_close");
		assertTrue(host.activity() instanceof AdvertisementActivity);
		// Preparing the ad again after the dialog closes must not start a second countdown thread;
		// the count stays at 1.
		prepared(adVideo);
		host.waitSeconds(0.5);
		assertEquals(1, countDownThreads());
		// An error on the ad ends it, control returns to the video, and half a second later no
		// countdown thread is alive.
		adVideo.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.settle();
		assertTrue(host.activity() instanceof VideoActivity);
		host.waitSeconds(0.5);
		assertEquals(0, countDownThreads());
	}

	@Test
	public void liveChannelPlaysTheChosenVariantRefreshesTweetsGoesFullScreenAndShares() throws Exception {
		// Quality id 3 selects the 1000 variant of the live master playlist. That playlist is
		// fetched before playback starts.
		quality(3);
		ComponentName facebook = shareApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
		host.launch();
		host.tap("header_live_btn");
		host.tap("live_channel_background", 1);
		assertEquals("http://live.videoportal.example/live/6001/1000/index.m3u8", player("native_video_view").getVideoPath());
		assertEquals(ShadowVideoView.START, player("native_video_view").getCurrentVideoState());
		assertTrue(Backend.received().contains("GET live.videoportal.example/live/6001/master.m3u8"));
		assertEquals("6001", Backend.received("seen").get(0).get("item_id"));
		assertTrue(host.screen(), host.screen().contains("Akşam haberlerini izliyorum #bir"));
		assertTweetsRefreshed("7001");

		host.tap("header_fullscreen_btn");
		// Full screen removes both the tab bar and the header. Back restores them, and the screen
		// keeps the channel's title.
		assertNull(host.view("main_tab_bar"));
		assertNull(host.view("header_wrapper"));
		host.back();
		assertTrue(host.screen(), host.screen().contains("[header_title] Kanal Bir") && host.view("main_tab_bar") != null);

		Intent sent = share("facebook_share");
		assertEquals(facebook, sent.getComponent());
		assertEquals("tvyo'da Kanal Bir izliyorum: http://www.media-portal.example/canli-tv/kanal-bir", sent.getStringExtra(Intent.EXTRA_TEXT));
		host.back();
	}

	@Test
	public void aLiveChannelWithoutItsVariantsPlaysItsOwnAddress() {
		quality(3);
		host.launch();
		host.tap("header_live_btn");
		// With the network off, the variant list cannot be read, so the live channel plays its
		// master playlist directly.
		host.network("off");
		host.tap("live_channel_background", 1);
		assertEquals("http://live.videoportal.example/live/6001/master.m3u8", player("native_video_view").getVideoPath());
	}

	@Test
	public void radioPlaysItsStreamSwitchesPlayPauseAndRefreshesTweets() {
		host.launch();
		host.row("layout_list", 7);
		host.tap("content_image", 1);
		io.vov.vitamio.widget.VideoView radio = (io.vov.vitamio.widget.VideoView) host.view("vitamio_video_view");
		// The Vitamio view has no getter for its path here, so the path field is read by
		// reflection.
		assertEquals("http://live.videoportal.example/radio/8001/master.m3u8", ReflectionHelpers.getField(radio, "path"));
		assertTrue(radio.isPlaying());
		// Each tap on the switcher flips the stream between playing and paused.
		host.tap("radio_control_switcher");
		assertFalse(radio.isPlaying());
		host.tap("radio_control_switcher");
		assertTrue(radio.isPlaying());
		assertTrue(host.screen(), host.screen().contains("Günaydın Radyo Nağme"));
		assertTweetsRefreshed("10999");
		host.back();
	}

	@Test
	public void shareScreenAndDetailButtonsHandTextAndLinkToTheChosenApp() throws Exception {
		ComponentName facebook = shareApp("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
		ComponentName twitter = shareApp("com.twitter.android", "com.twitter.composer.ComposerShareActivity");
		String text = "tvyo'da Deniz Kıyısında Bir Gün izliyorum: http://www.media-portal.example/video/1001";
		host.launch();
		// A long press on row 3 and then share open the share screen for that item. The detail
		// screen's share button must later send the same text.
		host.longPress("layout_list", 3);
		host.tap("share");
		assertTrue(host.screen(), host.screen().contains("[header_title] Paylaş") && host.screen().contains("[share_label] Deniz Kıyısında Bir Gün"));
		Intent sent = share("facebook_share");
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(facebook, sent.getComponent());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));

		host.back();
		host.tap("content_image", 3);
		host.back();
		sent = share("twitter_share");
		assertEquals(twitter, sent.getComponent());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** An ad as the ad service would hand it over (the stand-in finds none). */
	private void handAd() {
		// MediaFile's uri is set by reflection. The ad is one linear creative with one media file,
		// and it is handed to the activity in front, which must be a VideoActivity or the cast
		// fails.
		MediaFile file = new MediaFile();
		ReflectionHelpers.setField(file, "uri", MEDIA + "mp4/2201_500.mp4");
		LinearCreative creative = new LinearCreative();
		creative.getMediaFiles().add(file);
		Ad ad = new Ad();
		ad.getCreatives().add(creative);
		((VideoActivity) host.activity()).onAdFound(ad);
		host.settle();
	}

	/**
	 * Counts live threads whose class name starts with AdvertisementActivity followed by $, that
	 * is, any nested or anonymous class of that activity.
	 */
	private static long countDownThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith(AdvertisementActivity.class.getName() + "$")).count();
	}

	/**
	 * Casts to the platform VideoView, so it fails with a ClassCastException once the item has
	 * moved to the Vitamio view.
	 */
	private ShadowVideoView player(String id) {
		return shadowOf((VideoView) host.view(id));
	}

	/** The media framework's part: the player has prepared the stream it was given. */
	private ShadowVideoView prepared(ShadowVideoView video) {
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		host.settle();
		return video;
	}

	/**
	 * Writes the quality id straight into shared preferences under the setting's enum name.
	 * commit() stores it at once, before launch reads it.
	 */
	private void quality(int id) {
		TvyoApplication.tvyoPrefs.getSharedPreference().edit().putInt(TvyoConstants.Setting.VIDEO_QUALITY.name(), id).commit();
	}

	/**
	 * Signs in through settings row 1 with the demo user's name and password.
	 */
	private void signIn() {
		host.tap("header_setting_btn");
		host.row("settings_list", 1);
		host.type("input_user", "demo");
		host.type("input_pass", "demo1234");
		host.tap("input_submit");
	}

	/** The first tweet request asks from id 0; after five seconds the list asks again from the newest id it shows. */
	private void assertTweetsRefreshed(String programItemId) {
		assertEquals("0", tweetRequests(programItemId).get(0).get("since_id"));
		host.waitSeconds(6);
		List<Map<String, String>> tweets = tweetRequests(programItemId);
		// The regex 0| matches both "0" and the empty string, so the second request must carry a
		// real tweet id.
		assertTrue(tweets.toString(), tweets.size() >= 2 && !tweets.get(1).get("since_id").matches("0|"));
	}

	private static List<Map<String, String>> tweetRequests(String programItemId) {
		// Keeps only the getTweets requests for the given program item, in the order they were
		// received.
		return Backend.received("getTweets").stream().filter(r -> programItemId.equals(r.get("program_item_id"))).collect(Collectors.toList());
	}

	/** An installed app that takes shared text. */
	private ComponentName shareApp(String pkg, String activity) throws Exception {
		ComponentName component = new ComponentName(pkg, activity);
		// The shadow package manager gets the activity and a SEND text/plain filter for it, so the
		// app's share intent can resolve to that component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		return component;
	}

	/** Taps a share button and returns the intent the app hands to the other app. */
	private Intent share(String id) {
		host.view(id).performClick();
		// getNextStartedActivity takes the intent Robolectric recorded for the click. The host
		// settles afterwards, so the screen catches up.
		Intent sent = shadowOf(app).getNextStartedActivity();
		host.settle();
		return sent;
	}
}
