/*
 * Wraps a video portal's JSON HTTP API, plus one Twitter search call, as static methods. Each
 * method builds a URL or form parameters, sends them through the shared connect overloads, and
 * parses the body with Gson into model objects. GET requests go through connect(String, boolean,
 * int), which buffers the whole body. When checkAuth is set and the body is a "no_api_session"
 * ActionResponse, it calls authApp for a new session id and repeats the request once. POST
 * requests return the live response stream with no session check, so callers pass session_id
 * themselves. Most service methods catch every exception and return null, or 0 for getTimeStamp.
 */
package com.ixsadex.tvyo.android.connection;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.connection.model.ActionResponse;
import com.ixsadex.tvyo.android.connection.model.AdsDetail;
import com.ixsadex.tvyo.android.connection.model.AuthAppResponse;
import com.ixsadex.tvyo.android.connection.model.Channel;
import com.ixsadex.tvyo.android.connection.model.CheckUsernameResponse;
import com.ixsadex.tvyo.android.connection.model.DetailResponse;
import com.ixsadex.tvyo.android.connection.model.HelpResponse;
import com.ixsadex.tvyo.android.connection.model.Info;
import com.ixsadex.tvyo.android.connection.model.Item;
import com.ixsadex.tvyo.android.connection.model.LayoutResponse;
import com.ixsadex.tvyo.android.connection.model.LayoutResponse2;
import com.ixsadex.tvyo.android.connection.model.LiveChannel;
import com.ixsadex.tvyo.android.connection.model.MainContent;
import com.ixsadex.tvyo.android.connection.model.MainData;
import com.ixsadex.tvyo.android.connection.model.MainLayoutResponse;
import com.ixsadex.tvyo.android.connection.model.MenuResponse;
import com.ixsadex.tvyo.android.connection.model.MusicSearchResponse;
import com.ixsadex.tvyo.android.connection.model.NotificationCountResponse;
import com.ixsadex.tvyo.android.connection.model.SearchResponse;
import com.ixsadex.tvyo.android.connection.model.SeriesDetailResponse;
import com.ixsadex.tvyo.android.connection.model.SeriesEpisodes;
import com.ixsadex.tvyo.android.connection.model.SeriesTrailers;
import com.ixsadex.tvyo.android.connection.model.SessionResponse;
import com.ixsadex.tvyo.android.connection.model.StaticContent;
import com.ixsadex.tvyo.android.connection.model.TimeStampResponse;
import com.ixsadex.tvyo.android.connection.model.TweetSearchResult;
import com.ixsadex.tvyo.android.connection.model.UserInfo;
import com.ixsadex.tvyo.android.connection.model.VersionInfo;
import com.ixsadex.tvyo.android.connection.model.WatchListDetailItem;
import com.ixsadex.tvyo.android.connection.model.WatchListMainItem;
import com.ixsadex.tvyo.android.connection.model.WatchlistAddResponse;
import com.ixsadex.tvyo.android.connection.model.WatchlistDeleteExpiredResponse;
import com.ixsadex.tvyo.android.connection.model.WatchlistDeleteResponse;
import com.ixsadex.tvyo.android.connection.model.WatchlistDetailResponse;
import com.ixsadex.tvyo.android.connection.model.WatchlistResponse;
import com.ixsadex.tvyo.android.type.ContentType;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TvyoApi
{
	/**
	 * The value is kept by TvyoUtilities, not by a field of this class, and every GET in connect
	 * reads it again to fill the api_session header.
	 */
	public static String getApiSessionId()
	{
		return TvyoUtilities.getSessionId();
	}
	
	/**
	 * authApp calls this after a successful start reply, and later GETs pick the new value up
	 * through getApiSessionId.
	 */
	public static void setApiSessionId(String apiSessionId)
	{
		TvyoUtilities.saveSessionId(apiSessionId);
	}

	/**
	 * Posts the fixed API credentials to the start endpoint, with the Android release in the query
	 * string, and stores the returned session id. Returns true only when the reply parsed, success
	 * is true and sessionId is non-null. Any failure leaves the stored id unchanged and yields
	 * false. That includes a null stream from connect, which makes the InputStreamReader
	 * constructor throw.
	 */
	public static boolean authApp()
	{
		boolean isSuccess = false;

		try
		{
			Gson gson = new Gson();
			String URL = "https://www.videoportal.example/api_v2/start?source=android&os=android&version="+Build.VERSION.RELEASE;

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("username", TvyoConstants.API_USERNAME));
			parameters.add(new BasicNameValuePair("password", TvyoConstants.API_PASSWORD));

			// The POST overload never inspects the reply for a missing session, so this call
			// cannot recurse back into authApp.
			InputStream inputStream = connect(URL, parameters, false);

			Reader reader = new InputStreamReader(inputStream);

			try
			{
				AuthAppResponse response = gson.fromJson(reader, AuthAppResponse.class);
				inputStream.close();
				// A reply with success true but a null sessionId counts as failure, so a null id
				// is never stored.
				if(response != null && response.success && response.sessionId != null)
				{
					setApiSessionId(response.sessionId);
					isSuccess = true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isSuccess;

	}

	/*
	 * HTTP CONNECTION
	 */

	public static InputStream connect(String URL)
	{
		// Default GET: session check on, short socket timeout.
		return connect(URL, true, TvyoApplication.SHORT_TIMEOUT);
	}
	
	public static InputStream connect(String URL, int timeOut)
	{
		return connect(URL, true, timeOut);
	}
	
	public static InputStream connect(String URL, boolean checkAuth)
	{
		return connect(URL, checkAuth, TvyoApplication.SHORT_TIMEOUT);
	}

	/**
	 * Sends a GET with the stored session id in the api_session header and reads the whole body
	 * into memory. The caller gets a ByteArrayInputStream that stays readable after the connection
	 * is gone. Returns null when the response has no entity or any exception occurs. Callers then
	 * fail when they wrap that null in a reader, and most of them turn that into a null result.
	 */
	public static InputStream connect(String URL, boolean checkAuth, int timeOut)
	{

		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(URL);

			HttpParams params = httpget.getParams();
			// Set before execute, so the header is part of every GET this overload sends,
			// including the Twitter search request.
			httpget.setHeader("api_session", getApiSessionId());
			// Socket timeout in milliseconds.

			HttpConnectionParams.setSoTimeout(params, timeOut);

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if(entity != null)
			{
				 InputStream inputStream = entity.getContent();
				 // Buffering lets the same body be parsed once here for the session check and
				 // again by the caller from the start.
				 byte[] bytes = IOUtils.toByteArray(inputStream);
				 inputStream.close();
				 if(checkAuth)
				 {
					 TvyoUtilities.log("forceAuth true");
					 try
					 {
						 // JSON PARSER
						 Gson gson = new Gson();
						 // A fresh stream over the buffer is parsed, so the bytes returned below
						 // are untouched by this check.
						 Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
						 // Only a top-level JSON object can map onto ActionResponse. An array
						 // body, as getChannels expects, or a bare string, as the config calls
						 // expect, throws JsonSyntaxException and passes through unchanged. An
						 // empty body gives null and passes through as well.
						 ActionResponse actionResponse = gson.fromJson(reader, ActionResponse.class);
						 
						 // Check access
						 if(actionResponse != null && "no_api_session".equals(actionResponse.message))
						 {
							 
							 // AUTH THE APPLICATION
							 boolean isSuccess = authApp();

							 // The retry passes checkAuth false, so a server that keeps answering
							 // no_api_session triggers at most one authApp call per request. It
							 // also drops back to SHORT_TIMEOUT, because connect(String, boolean)
							 // supplies that timeout whatever timeOut this call was given.
							 if(isSuccess)
							 {
								 return connect(URL, false);
							 }
						 }
					 }
					  catch (JsonSyntaxException e) {
					       // not JSON, the content is returned as is
					  }
					  catch(Exception e)
					  {
						  e.printStackTrace();
					  }
				 }
				 // Reached when checkAuth is false, the body is not a session error, it is not a
				 // JSON object, or re-authentication failed. In the last case the caller receives
				 // the no_api_session body itself.
				 return new ByteArrayInputStream(bytes);
			}
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static InputStream connect(String URL, List<NameValuePair> parameters)
	{
		// Default POST with the short timeout; the checkAuth value passed along is not consulted
		// by the full overload.
		return connect(URL, parameters, true, TvyoApplication.SHORT_TIMEOUT);
	}
	
	public static InputStream connect(String URL, List<NameValuePair> parameters, boolean checkAuth)
	{
		return connect(URL, parameters, checkAuth, TvyoApplication.SHORT_TIMEOUT);
	}
	
	public static InputStream connect(String URL, List<NameValuePair> parameters, int timeOut)
	{
		return connect(URL, parameters, true, timeOut);
	}

	/**
	 * Posts the parameters as a UTF-8 form body and returns the entity's content stream directly,
	 * without buffering. The caller must read and close it while the response is still open. No
	 * api_session header is sent and checkAuth is not read here. Returns null on a missing entity
	 * or any exception.
	 */
	public static InputStream connect(String URL, List<NameValuePair> parameters, boolean checkAuth, int timeOut)
	{
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);

			HttpParams httpParams = httppost.getParams();
			HttpConnectionParams.setSoTimeout(httpParams, timeOut);
			
			httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			if(entity != null)
			{
				return entity.getContent();
			}
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * SERVICES 
	 */

	public static ArrayList<Channel> getChannels()
	{
		// -1 means no type filter, so the type query parameter is left off the URL.
		return getChannels(-1);
	}

	/**
	 * With type 3 the request goes to getChannels?type=3. Returns null on any failure, including a
	 * null stream from connect, because the reader constructor throws and the exception is caught.
	 */
	public static ArrayList<Channel> getChannels(int type)
	{
		ArrayList<Channel> channelList = null;

		try
		{
			Gson gson = new Gson();

			String URL = "https://www.videoportal.example/api_v2/getChannels";
			if(type != -1)
				URL += "?type=" + type;
			


			InputStream inputStream = connect(URL);
			Reader reader = new InputStreamReader(inputStream);
			
			Channel[] channels = gson.fromJson(reader, Channel[].class);
			inputStream.close();
			// The array is copied into a new ArrayList because Arrays.asList is fixed-size. A null
			// array from an empty body throws here, and the method returns null.
			channelList = new ArrayList<Channel>(Arrays.asList(channels));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return channelList;
	}
	
		/**
		 * Same pattern as getChannels against the live channel endpoint, returning a mutable list
		 * or null on any failure.
		 */
		public static ArrayList<LiveChannel> getLiveChannels()
		{
			ArrayList<LiveChannel> channelList = null;

			try
			{
				Gson gson = new Gson();

				String URL = "https://www.videoportal.example/api_v2/getLiveChannels?source=android&";
				
				InputStream inputStream = connect(URL);
				Reader reader = new InputStreamReader(inputStream);
				LiveChannel[] channels = gson.fromJson(reader, LiveChannel[].class);
				inputStream.close();
				channelList = new ArrayList<LiveChannel>(Arrays.asList(channels));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return channelList;
		}

	/**
	 * query is appended verbatim after ".json", so it must bring its own leading "?" and its own
	 * encoding. The call uses the checked GET path with the short timeout and returns null on any
	 * failure.
	 */
	public static TweetSearchResult getTweetResults(String query)
	{
		TweetSearchResult result;

		try
		{
			Gson gson = new Gson();

			String URL = "https://api.twitter.com/1.1/search/tweets.json" + query;
			TvyoUtilities.log("twitter query: " + query);
			InputStream inputStream = connect(URL);
			Reader reader = new InputStreamReader(inputStream);
			result = gson.fromJson(reader, TweetSearchResult.class);
			inputStream.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Loads a layout by alias and branches on substrings of it. An alias containing selectFilter
	 * is used as a ready-made query string for the serieList endpoint, and that reply is reshaped
	 * into a LayoutResponse. An alias containing video-sonu gets the long timeout. Any exception,
	 * including a null alias failing on contains, yields null without printing a stack trace.
	 */
	public static LayoutResponse getLayout(String alias) {
		LayoutResponse layoutResponse;
		InputStream inputStream;
	    	Gson gson = new Gson();
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/getLayout?source=android&layout=" + alias;
    		if(alias.contains("selectFilter")) {
    			// Replaces the whole URL. For example, alias "selectFilter=2&page=1" requests
    			// serieList?selectFilter=2&page=1. The alias is not URL-encoded in either branch.
    			URL = "https://www.videoportal.example/api_v2/serieList?" + alias;
    		}
    		
        	TvyoUtilities.log("Layout request url: " + URL);
    		
    		if(alias.contains("video-sonu"))
    			inputStream = connect(URL, TvyoApplication.LONG_TIMEOUT);
    		else
    			inputStream = connect(URL);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		if(alias.contains("selectFilter")) {
    			// The serieList reply has a different shape, so it is parsed into LayoutResponse2
    			// and rewrapped below.
    			LayoutResponse2 serieListResponse = gson.fromJson(reader, LayoutResponse2.class);
    			
    			// Builds a single MainContent whose data.info.items holds every series item.
    			// Callers reading mainContent.get(0).data.info.items therefore find items in the
    			// same place for both endpoints.
    			layoutResponse = new LayoutResponse();
    			layoutResponse.mainContent = new ArrayList<MainContent>();
    			MainContent mainContent = new MainContent();
    			MainData mainData = new MainData();
    			Info info = new Info();
    			
    			// Every item is stamped with the DIZI content type id, replacing any type the
    			// server sent. A reply without an items list throws here, and the method returns
    			// null.
    			for(int i=0; i<serieListResponse.items.size(); i++) {
    				serieListResponse.items.get(i).type = ContentType.DIZI.getId();
    			}
    			
    			info.items = serieListResponse.items;
    			mainData.info = info;
    			mainContent.data = mainData;
    			layoutResponse.mainContent.add(mainContent);
    		}
    		else
    			layoutResponse = gson.fromJson(reader, LayoutResponse.class);
    		
    		inputStream.close();
        	
    	} 
    	catch (Exception e) {
    		layoutResponse = null;   	
    	} 
    	
		return layoutResponse;
	}

	/**
	 * alias is appended to the query unencoded. Any failure, including an empty body that Gson
	 * maps to null, returns null.
	 */
	public static MainLayoutResponse getMainLayout(String alias) {
		
		Gson gson = new Gson();
		MainLayoutResponse layoutResponse;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/getMainLayout?source=android&layout=" + alias;
        	TvyoUtilities.log("Main Layout request url: " + URL);
    		
    		InputStream inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		layoutResponse = gson.fromJson(reader, MainLayoutResponse.class);
    		inputStream.close();
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		layoutResponse = null;   	
    	} 
    	
		return layoutResponse;
	}

	/**
	 * Returns the menu array as a mutable list. Any request failure, or an empty body (a null
	 * array fails in Arrays.asList), returns null.
	 */
	public static ArrayList<MenuResponse> getMenu(String menuId) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		ArrayList<MenuResponse> menuList;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/getMenu?source=android&alias=" + menuId;
        	TvyoUtilities.log("menu url: " + URL);
    		
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		MenuResponse[] menus = gson.fromJson(reader, MenuResponse[].class);
    		inputStream.close();
    		menuList = new ArrayList<MenuResponse>(Arrays.asList(menus));
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		menuList = null;   	
    	} 
    	
		return menuList;
	}
	
	/**
	 * Sends the same request as getDetails but returns the raw JSON tree, so callers can read
	 * fields DetailResponse does not map. A reply that is not a JSON object makes getAsJsonObject
	 * throw, and the result is null.
	 */
	public static JsonObject getDetailsWithJson(String itemId) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		JsonObject mainJsonObject;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/getDetail?source=android&item_id=" + itemId;
        	TvyoUtilities.log("getDetails url : " + URL);
    		
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		JsonParser jsonParser = new JsonParser();
    		mainJsonObject = jsonParser.parse(reader).getAsJsonObject();
    		inputStream.close();
        	
    	}
		catch (Exception e) {
    		e.printStackTrace();
    		mainJsonObject = null;
    	}
    	
		return mainJsonObject;
	}
	
	
	/**
	 * itemId is inserted unencoded; any failure returns null.
	 */
	public static DetailResponse getDetails(String itemId) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		DetailResponse mainDetailResponse;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/getDetail?source=android&item_id=" + itemId;
        	TvyoUtilities.log("getDetails url : " + URL);
    		
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		mainDetailResponse = gson.fromJson(reader, DetailResponse.class);
    		inputStream.close();
        	
    	}
		catch (Exception e) {
    		e.printStackTrace();
    		mainDetailResponse = null;
    	}
    	
		return mainDetailResponse;
	}

	/**
	 * The placeholders are filled in the order itemId, tabId, limit, pageNo. So getEpisodes("7",
	 * 2, 3, 20) requests item_id=7&tab=2&limit=20&page_no=3, even though the parameters list
	 * pageNo before limit.
	 */
	public static SeriesEpisodes getEpisodes(String itemId, int tabId, int pageNo, int limit) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		SeriesEpisodes episodesResponse;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/series?source=android&item_id=%s&tab=%d&limit=%s&page_no=%s";
    		URL = String.format(URL, itemId, tabId, limit, pageNo);
        	TvyoUtilities.log("Series url: " + URL);
    		
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		episodesResponse = gson.fromJson(reader, SeriesEpisodes.class);
    		inputStream.close();
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		episodesResponse = null;   	
    	} 
    	
		return episodesResponse;
	}


	/**
	 * Requests the same getDetail endpoint as getDetails, without logging, and maps the reply onto
	 * SeriesDetailResponse; null on any failure.
	 */
	public static SeriesDetailResponse getSeriesDetails(String itemId) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		SeriesDetailResponse mainDetailResponse;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/getDetail?source=android&item_id=" + itemId;
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		mainDetailResponse = gson.fromJson(reader, SeriesDetailResponse.class);
    		inputStream.close();
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		mainDetailResponse = null;   	
    	} 
    	
		return mainDetailResponse;
	}


	/**
	 * Reads the saved playback position and turns server seconds into milliseconds: time 75
	 * returns 75000. Any failure returns 0, so a failed lookup looks the same as a position at the
	 * start. A time above 2147483 seconds overflows the int product. The request is a GET, so the
	 * session is sent both in the query and in the api_session header.
	 */
	public static int getTimeStamp(String apiSession, String itemId) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		TimeStampResponse timeStampResponse;
		int result = 0;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/playback?session_id=" + apiSession + "&item_id=" + itemId;
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		timeStampResponse = gson.fromJson(reader, TimeStampResponse.class);
    		inputStream.close();
    		
    		// An empty body leaves timeStampResponse null, so this dereference throws into the
    		// catch and the result is 0.
    		System.out.println("Getting time stamp with :" + timeStampResponse.time);
    		
    		result = timeStampResponse.time * 1000;
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		result = 0;   	
    	} 
    	
		return result;
	}

	/**
	 * Milliseconds are sent as whole seconds by integer division, so 75999 is sent as 75. The
	 * response is not read; false when the request failed.
	 */
	public static boolean sendTimeStamp(String apiSession, String itemId, int time) {
		System.out.println("Sending timestamp for item: " + itemId + ":" + time);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("session_id", apiSession));
		params.add(new BasicNameValuePair("item_id", itemId));
		params.add(new BasicNameValuePair("time", ""+time/1000));
		// A non-null stream only means the server answered with a body, even an error body.
		// sendTimeStamps relies on this test to decide which stored entries to delete.
		return connect("https://www.videoportal.example/api_v2/playback", params) != null;
	}

	/**
	 * Posts the same form as the int overload but returns nothing, so a failed request cannot be
	 * noticed. Division truncates toward zero, so 1999L is sent as 1.
	 */
	public static void sendTimeStamp(String apiSession, String itemId, long time) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("session_id", apiSession));
		params.add(new BasicNameValuePair("item_id", itemId));
		params.add(new BasicNameValuePair("time", ""+time/1000));
		connect("https://www.videoportal.example/api_v2/playback", params);
	}

	/**
	 * Each stored value is parsed as an int of milliseconds, posted, then removed from
	 * preferences once the request went through; one whose request failed stays stored. A value
	 * that is not a number throws out of the loop and leaves the remaining entries stored.
	 */
	public static void sendTimeStamps(Context ctx, String apiSession) {
		// Keys carry a prefix before the first dash, which parseItemId strips to get the item id.
		// Values are millisecond counts stored as strings.
		Map<String, String> timeStampsMap = TvyoApplication.tvyoPrefs.getTimeStamps();
		
		if(!timeStampsMap.isEmpty()) {
			for(String key :timeStampsMap.keySet()) {
				if(sendTimeStamp(apiSession, parseItemId(key), Integer.parseInt(timeStampsMap.get(key))))
					TvyoApplication.tvyoPrefs.removeTimeStamp(key);
			}
		}
	}

	/**
	 * Returns everything after the first dash: for the key "12-345" this yields "345".
	 */
	private static String parseItemId(String key) {
		// A key with no dash gives indexOf -1, so substring(0) returns the whole key unchanged.
		return key.substring(key.indexOf("-") + 1);
	}

	/**
	 * Only the keyword is URL-encoded; mainType goes in as given, and a null limit or page prints
	 * as the text null. For query "a b", types "1,2", limit 20 and page 1, the URL ends
	 * keyword=a+b&limit=20&page_no=1&types=1,2. Uses the long timeout and returns null on any
	 * failure.
	 */
	public static SearchResponse doSearch(String query, String mainType, Integer limit, Integer page) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		SearchResponse searchResult;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/search?source=android&keyword=%s&limit="+limit+"&page_no="+page+"&types=%s";
    		URL = String.format(URL, URLEncoder.encode(query, "UTF-8"), mainType);
        	TvyoUtilities.log("Search url: " + URL);
    		inputStream = connect(URL, TvyoApplication.LONG_TIMEOUT);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		searchResult = gson.fromJson(reader, SearchResponse.class);
    		inputStream.close();
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		searchResult = null;   	
    	} 
    	
		return searchResult;
	}


	/**
	 * Uses the short default timeout, unlike doSearch, and returns null on any failure, including
	 * an unreachable server.
	 */
	public static MusicSearchResponse doMusicSearch(String query, int searchType) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		MusicSearchResponse searchResult;
		
		try {
    		// Uses the singular "type" parameter, a fixed limit of 100 and page 1. The keyword
    		// arrives URL-encoded (UTF-8) from MusicNavigation.
    		String URL = "https://www.videoportal.example/api_v2/search?source=android&keyword=%s&limit=100&page_no=1&type=%s";
    		URL = String.format(URL, query, searchType);
        	TvyoUtilities.log("Music seacrh url: " + URL);
    		
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		searchResult = gson.fromJson(reader, MusicSearchResponse.class);
    		inputStream.close();
        	
    	} catch (Exception e) {
    		e.printStackTrace();
    		searchResult = null;   	
    	} 
    	
		return searchResult;
	}

	/**
	 * Posts the session and main item id with the long timeout. A null mainItemId throws on
	 * toString, and the method returns null.
	 */
	public static WatchlistDetailResponse getWatchListDetail(Long mainItemId, String sessionId) {
    	
    	Gson gson = new Gson();
    	InputStream inputStream;
    	WatchlistDetailResponse watchlistDetailResponse;
    	
    	try {
    		TvyoUtilities.log("getWatchListDetail");
    		
    		List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		postData.add(new BasicNameValuePair("session_id", sessionId));
    		postData.add(new BasicNameValuePair("item_id", mainItemId.toString()));
    		
    		inputStream = connect("https://www.videoportal.example/api_v2/watchlistDetail?source=android", postData, TvyoApplication.LONG_TIMEOUT);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		gson = new Gson();
    		watchlistDetailResponse = gson.fromJson(reader, WatchlistDetailResponse.class);
    		inputStream.close();
    		
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		watchlistDetailResponse = null;   	
    	}
    	
		return watchlistDetailResponse;
	}

	/**
	 * Posts only the session id to the endpoint for expired watchlist entries, with the long
	 * timeout, and returns the parsed reply or null.
	 */
	public static WatchlistDeleteExpiredResponse getWatchListDeleteExpired(String sessionId) {
		
		Gson gson = new Gson();
    	InputStream inputStream;
    	WatchlistDeleteExpiredResponse watchlistDeleteExpiredResponse;
    	
    	try {
    		TvyoUtilities.log("getWatchListDetail");
    		
    		List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		postData.add(new BasicNameValuePair("session_id", sessionId));
    		
    		inputStream = connect("https://www.videoportal.example/api_v2/watchlistDeleteExpired?source=android", postData, TvyoApplication.LONG_TIMEOUT);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		gson = new Gson();
    		watchlistDeleteExpiredResponse = gson.fromJson(reader, WatchlistDeleteExpiredResponse.class);
    		inputStream.close();
    		
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		watchlistDeleteExpiredResponse = null;   	
    	}
    	
		return watchlistDeleteExpiredResponse;
	}

	/**
	 * Joins each list's item ids with commas, so main items 4 and 9 become "4,9". An empty list
	 * leaves its string null and its parameter is left out, so with both lists empty only
	 * session_id and type are posted. A null type is sent as the text null. A null list throws,
	 * and the method returns null.
	 */
	public static WatchlistDeleteResponse removeFromWatchList(String sessionId, Integer type, List<WatchListMainItem> removeListMainItemList, List<WatchListDetailItem> removeListDetailItemList)
    {
    	
    	try {
    		
    		int i;
    		String removeListMainString = null;
    		// The first index starts the string, so no leading comma appears.
    		for(i=0;i<removeListMainItemList.size();i++) {
    			if(i==0)
    				removeListMainString = ""+removeListMainItemList.get(i).itemId;
    			else
    				removeListMainString += ","+removeListMainItemList.get(i).itemId;
    		}
    		
    		String removeListDetailString = null;
    		for(i=0;i<removeListDetailItemList.size();i++) {
    			if(i==0)
    				removeListDetailString = ""+removeListDetailItemList.get(i).itemId;
    			else
    				removeListDetailString += ","+removeListDetailItemList.get(i).itemId;
    		}
    		
    		Gson gson = new Gson();
    		InputStream inputStream;
    		WatchlistDeleteResponse watchlistDeleteActionResponse;
    		
    		List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		// The value sent as session_id here, as in the other watchlist calls, is the sessionId
    		// argument.
    		postData.add(new BasicNameValuePair("session_id", sessionId));
    		postData.add(new BasicNameValuePair("type", ""+type));
    		if(removeListMainString != null)
    			postData.add(new BasicNameValuePair("main_item_id", removeListMainString));
    		if(removeListDetailString != null)
    			postData.add(new BasicNameValuePair("item_id", removeListDetailString));
    		
    		inputStream = connect("https://www.videoportal.example/api_v2/watchlistDelete?source=android", postData, TvyoApplication.LONG_TIMEOUT);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		watchlistDeleteActionResponse = gson.fromJson(reader, WatchlistDeleteResponse.class);	
    		
    		inputStream.close();
    		return watchlistDeleteActionResponse;
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	} 
    	
    	return null;
    	
    }
	
	/**
	 * selectFilter is turned into text with toString, so a null filter throws and the method
	 * returns null. Uses the long timeout.
	 */
	public static WatchlistResponse getWatchList(Integer selectFilter, String sessionId) {
		
    	Gson gson = new Gson();
    	InputStream inputStream;
    	WatchlistResponse watchlistResponse;
    	
    	try {
    		TvyoUtilities.log("getWatchList");
    		
    		List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		postData.add(new BasicNameValuePair("session_id", sessionId));
    		postData.add(new BasicNameValuePair("selectFilter", selectFilter.toString()));
    		
    		inputStream = connect("https://www.videoportal.example/api_v2/watchlist?source=android", postData, TvyoApplication.LONG_TIMEOUT);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		gson = new Gson();
    		watchlistResponse = gson.fromJson(reader, WatchlistResponse.class);
    		inputStream.close();
    		TvyoUtilities.log("asas");
    		
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		watchlistResponse = null;   	
    	}
    	
		return watchlistResponse;
	}
	
	/**
	 * Posts the session id with the short default timeout and returns the parsed count reply or
	 * null.
	 */
	public static NotificationCountResponse getNotificationCount(String sessionId) {
		
    	Gson gson = new Gson();
    	InputStream inputStream;
    	NotificationCountResponse notificationCountResponse;
    	
    	try {
    		TvyoUtilities.log("getWatchList");
    		
    		List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		postData.add(new BasicNameValuePair("session_id", sessionId));
    		inputStream = connect("https://www.videoportal.example/api_v2/notificationCount?source=android", postData);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		gson = new Gson();
    		notificationCountResponse = gson.fromJson(reader, NotificationCountResponse.class);
    		inputStream.close();
    		TvyoUtilities.log("asas");
    		
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		notificationCountResponse = null;   	
    	}
    	
		return notificationCountResponse;
	}

	/**
	 * Plain unparameterised GET; any failure returns null.
	 */
	public static HelpResponse getHelp() {
		
		Gson gson = new Gson();
    	InputStream inputStream;
    	HelpResponse helpResponse;
    	
    	try {
    		
    		String URL = "https://www.videoportal.example/api_v2/faq";
    		
    		inputStream = connect(URL);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		helpResponse = gson.fromJson(reader, HelpResponse.class);
    		inputStream.close();
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		helpResponse = null;   	
    	} 
    	
		return helpResponse;
	}

	
	
	/**
	 * Picks the ad-slot query from type: alias, layout and item each send id under a different
	 * parameter. For example, ("item", "42") requests getAdSlot?type=item&object_item_id=42. Any
	 * other type returns null before a request is made, and a null type throws on equals and also
	 * ends in null.
	 */
	public static AdsDetail getAds(String type, String id)
	{
		
		Gson gson = new Gson();
    	InputStream inputStream;
    	AdsDetail adsResponse;
    	
    	try {
    		
    		String URL = "https://www.videoportal.example/api_v2/";
    		if(type.equals("alias"))
    		{
    			URL += "getAdSlot?type=alias&mobile_page_alias=" + id;
    		}
    		else if(type.equals("layout"))
    		{
    			URL += "getAdSlot?type=layout&mobile_layout_alias=" + id;
    		}
    		else if(type.equals("item"))
    		{
    			URL += "getAdSlot?type=item&object_item_id=" + id;
    		}
    		else
    			return null;
    		
    		inputStream = connect(URL);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		
    		adsResponse = gson.fromJson(reader, AdsDetail.class);
    		inputStream.close();
    		return adsResponse;
    		
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		adsResponse = null;   	
    	} 
    	
		return null;
	}

	/**
	 * Builds exactly the same series URL as getEpisodes, with the same argument order, so
	 * getTrailers("7", 2, 3, 20) also sends limit=20&page_no=3. Only the target model differs.
	 */
	public static SeriesTrailers getTrailers(String itemId, int tabId, int pageNo, int limit) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		SeriesTrailers trailersResponse;
		
		try {
    		String URL = "https://www.videoportal.example/api_v2/series?source=android&item_id=%s&tab=%d&limit=%s&page_no=%s";
    		URL = String.format(URL, itemId, tabId, limit, pageNo);
        	TvyoUtilities.log("Series url: " + URL);
    		
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		trailersResponse = gson.fromJson(reader, SeriesTrailers.class);
    		inputStream.close();
        	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		trailersResponse = null;   	
    	} 
    	
		return trailersResponse;
	}

	/**
	 * Sends the session id both in the query string and as a form field. The visitor limit is
	 * reset on a newly constructed TvyoApplication, and only after a stream was returned and
	 * parsing did not throw. If the request fails, the reset is skipped and the method returns
	 * null.
	 */
	public static ActionResponse logout(String sessionId)
	{
		
		try
		{
			Gson gson = new Gson();
			InputStream inputStream;

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("session_id", sessionId));

			String URL = "https://www.videoportal.example/api_v2/logout?source=android&session_id=" + sessionId;
			inputStream = connect(URL, parameters);
			Reader reader = new InputStreamReader(inputStream);
			
			ActionResponse response = gson.fromJson(reader, ActionResponse.class);
			TvyoApplication mTvyoAppContext = new TvyoApplication();
			mTvyoAppContext.resetVisitorLimit();
			inputStream.close();
			return response;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Callers build every form field, including any session id; the reply is an ActionResponse or
	 * null.
	 */
	public static ActionResponse updatePassword(List<NameValuePair> parameters) {
		
		Gson gson = new Gson();
    	InputStream inputStream;
    	ActionResponse actionResponse;
    	
    	try {
    		
    		String URL = "https://www.videoportal.example/api_v2/updatePassword?source=android";
    		
    		inputStream = connect(URL, parameters);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		actionResponse = gson.fromJson(reader, ActionResponse.class);
    		inputStream.close();    	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		actionResponse = null;   	
    	} 
    	
		return actionResponse;
		
	}

	/**
	 * Same flow as updatePassword against the forgotten-password endpoint, with caller-built
	 * fields and a null result on failure.
	 */
	public static ActionResponse forgotPassword(List<NameValuePair> parameters) {
		
		Gson gson = new Gson();
    	InputStream inputStream;
    	ActionResponse actionResponse;
    	
    	try {
    		
    		String URL = "https://www.videoportal.example/api_v2/forgottenPassword?source=android";
    		
    		inputStream = connect(URL, parameters);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		actionResponse = gson.fromJson(reader, ActionResponse.class);
    		inputStream.close();    	
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		actionResponse = null;   	
    	} 
    	
		return actionResponse;	
	}

	/**
	 * Sends session_id both in the query and in the form body and parses the reply as UserInfo;
	 * null on any failure.
	 */
	public static UserInfo getSession(String sessionId) {
		
		InputStream inputStream;
		UserInfo tvyoSession;
		
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("session_id", sessionId));
			
			Gson gson = new Gson();
    		String URL = "https://www.videoportal.example/api_v2/getSession?source=android&session_id=" + sessionId;
    		
    		inputStream = connect(URL, parameters);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		
    		tvyoSession = gson.fromJson(reader, UserInfo.class);
    		inputStream.close();
        	
    	}
		catch (Exception e) {
    		e.printStackTrace();
    		tvyoSession = null;   	
    	}
    	
		return tvyoSession;
	}
	
	/**
	 * Posts the username as a form field, without a session, and returns the parsed check or null.
	 */
	public static CheckUsernameResponse checkUsername(String username) {
		
		InputStream inputStream;
		CheckUsernameResponse checkUsernameResponse;
		
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("username", username));
			
			Gson gson = new Gson();
    		String URL = "https://www.videoportal.example/api_v2/checkUsername?source=android";
    		
    		inputStream = connect(URL, parameters);
    		
    		Reader reader = new InputStreamReader(inputStream);
    		
    		checkUsernameResponse = gson.fromJson(reader, CheckUsernameResponse.class);
    		inputStream.close();
        	
    	}
		catch (Exception e) {
    		e.printStackTrace();
    		checkUsernameResponse = null;   	
    	}
    	
		return checkUsernameResponse;
	}
	
	/**
	 * Caller-built fields are posted as-is; the parsed SessionResponse is returned, or null when
	 * the request or parsing fails.
	 */
	public static SessionResponse signUp(List<NameValuePair> parameters) {
		
		SessionResponse sessionResponse;
		
		try
		{
			Gson gson = new Gson();
			InputStream inputStream;	
			
			String URL = "https://www.videoportal.example/api_v2/signup?source=android";

			inputStream = connect(URL, parameters);
			Reader reader = new InputStreamReader(inputStream);
		
			sessionResponse = gson.fromJson(reader, SessionResponse.class);
			inputStream.close();
			return sessionResponse;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as signUp against the login endpoint, but the reply is mapped straight onto
	 * UserInfo.
	 */
	public static UserInfo signIn(List<NameValuePair> parameters) {
		
		UserInfo userInfo;
		
		try
		{
			Gson gson = new Gson();
			InputStream inputStream;	
			
			String URL = "https://www.videoportal.example/api_v2/login?source=android";

			inputStream = connect(URL, parameters);
			Reader reader = new InputStreamReader(inputStream);
			
			userInfo = gson.fromJson(reader, UserInfo.class);
			inputStream.close();
			return userInfo;
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Catches nothing, unlike the service methods above. A failed request makes the reader
	 * constructor throw NullPointerException, and a missing or non-numeric value makes
	 * Integer.valueOf throw NumberFormatException; both reach the caller. A body such as "45" is
	 * read by Gson as a String and then converted.
	 */
	public static int getLongTimeout() {
		Gson gson = new Gson();
		  
		String URL = "https://www.videoportal.example/api_v2/config?source=android&alias=longer-loading-timeout";
		InputStream inputStream = connect(URL);
		Reader reader = new InputStreamReader(inputStream);
		String time = gson.fromJson(reader,String.class);
		
		return Integer.valueOf(time);
	}
	
	/**
	 * Same flow and the same exceptions as getLongTimeout, for the loading-timeout alias.
	 */
	public static int getTimeout()
	{
		Gson gson = new Gson();
		
		String URL = "https://www.videoportal.example/api_v2/config?source=android&alias=loading-timeout";
		InputStream inputStream = connect(URL);
		Reader reader = new InputStreamReader(inputStream);
		String time = gson.fromJson(reader,String.class);
		
		return Integer.valueOf(time);
	}
	
	/**
	 * Same flow as the timeout lookups, for the visitor video limit; failures throw to the caller
	 * instead of returning a default.
	 */
	public static int getVisitorVideoLimit()
	{
		Gson gson = new Gson();
		
		String URL = "https://www.videoportal.example/api_v2/config?source=android&alias=visitor-video-limit";
		InputStream inputStream = connect(URL);
		Reader reader = new InputStreamReader(inputStream);
		String visitorLimit = gson.fromJson(reader,String.class);
		
		return Integer.valueOf(visitorLimit);
	}
	
	/**
	 * Passes checkAuth true, which connect(URL) would also use. Any failure returns null,
	 * including an empty body, whose null string throws on split.
	 */
	public static VersionInfo getVersionInfo() {
		
		try {
			Gson gson = new Gson();
			String URL = "https://www.videoportal.example/api_v2/config?source=android&alias=version";
			InputStream inputStream = connect(URL, true);
			Reader reader = new InputStreamReader(inputStream);
			String versionString = gson.fromJson(reader,String.class);
			TvyoUtilities.log("Version info response: " + versionString);
			VersionInfo versionInfo = new VersionInfo();
			// Format is "min|latest"; latest falls back to min when missing
			String[] versionArr = versionString.split("\\|");
			versionInfo.setMin(versionArr[0]);
			// For example, "1.2|1.5" gives min 1.2 and latest 1.5, and any parts after a second
			// bar are ignored.
			versionInfo.setLatest(versionArr.length > 1 ? versionArr[1] : versionArr[0]);
			return versionInfo;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Posts the caller's parameters to the debug endpoint; the reply stream is neither read nor
	 * checked.
	 */
	public static void sendVideoError(List<NameValuePair> parameters) {
		connect("https://www.videoportal.example/api_v2/debug", parameters);
	}

	/**
	 * Posts session and item with the long timeout and ignores the reply, so a failure is not
	 * reported.
	 */
	public static void sendVideoSeen(String apiSession, String itemId) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("session_id", apiSession));
		params.add(new BasicNameValuePair("item_id", itemId));
		connect("https://www.videoportal.example/api_v2/seen?source=android", params, TvyoApplication.LONG_TIMEOUT);
	}
	




	/**
	 * Posts caller-built fields to the first watchlist-add step and returns the parsed
	 * WatchlistAddResponse, or null on failure.
	 */
	public static WatchlistAddResponse watchlistAddStep1(List<NameValuePair> parameters) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		WatchlistAddResponse watchlistAddResponse;
		
		try
		{
			
			String URL = "https://www.videoportal.example/api_v2/watchlistAddStep1?source=android";

			inputStream = connect(URL, parameters);
			Reader reader = new InputStreamReader(inputStream);
			
			watchlistAddResponse = gson.fromJson(reader, WatchlistAddResponse.class);
			inputStream.close();
			return watchlistAddResponse;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Second watchlist-add step; same flow as step 1, but the reply is read as a plain
	 * ActionResponse.
	 */
	public static ActionResponse watchlistAddStep2(List<NameValuePair> parameters) {
		
		Gson gson = new Gson();
		InputStream inputStream;
		ActionResponse watchlistAddResponse;
		
		try
		{
			
			String URL = "https://www.videoportal.example/api_v2/watchlistAddStep2?source=android";

			inputStream = connect(URL, parameters);
			Reader reader = new InputStreamReader(inputStream);
			
			watchlistAddResponse = gson.fromJson(reader, ActionResponse.class);
			inputStream.close();
			return watchlistAddResponse;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts to the same endpoint as removeFromWatchList, but with caller-built fields, and reads
	 * the reply as ActionResponse instead of WatchlistDeleteResponse.
	 */
	public static ActionResponse watchlistDelete(List<NameValuePair> parameters) {

		Gson gson = new Gson();
    	InputStream inputStream;
    	ActionResponse actionResponse;
    	
    	try {
    		
    		String URL = "https://www.videoportal.example/api_v2/watchlistDelete?source=android";
    		
    		inputStream = connect(URL, parameters);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		actionResponse = gson.fromJson(reader, ActionResponse.class);
    		inputStream.close();
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		actionResponse = null;
    	}
    	
		return actionResponse;
	}

	/**
	 * Sends the push token together with the session id taken from TvyoUtilities, the os name and
	 * the device model. An empty body leaves actionResponse null, so the log line throws and the
	 * method returns null even though the server was reached.
	 */
	public static ActionResponse registerGCM(Context context, String regId) {
		ActionResponse actionResponse;
		
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("token", regId));
			parameters.add(new BasicNameValuePair("session_id", TvyoUtilities.getSessionId()));
			parameters.add(new BasicNameValuePair("os", "android"));
			parameters.add(new BasicNameValuePair("model", Build.MODEL));
			Gson gson = new Gson();

			String URL = "https://www.videoportal.example/api_v2/registerDevice?source=android";

			InputStream inputStream = connect(URL, parameters);
			Reader reader = new InputStreamReader(inputStream);
			
			actionResponse = gson.fromJson(reader, ActionResponse.class);
			Log.v("GCM", "GCM register id sent to server. Status: " + actionResponse.success);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			actionResponse = null;
		}
		
		return actionResponse;
	}

	/**
	 * pageId is appended to the query unencoded; null on any failure.
	 */
	public static StaticContent getStaticContent(String pageId) {
		Gson gson = new Gson();
    	InputStream inputStream;
    	StaticContent staticResponse;
    	
    	try {
    		String URL = "https://www.videoportal.example/api_v2/static?source=android&alias="+pageId;
    		
    		inputStream = connect(URL);
    		Reader reader = new InputStreamReader(inputStream);
    		
    		//JSON PARSER
    		staticResponse = gson.fromJson(reader, StaticContent.class);
    		inputStream.close();
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		staticResponse = null;
    	}
		return staticResponse;
	}

	/**
	 * Sends only the token and os, with no session id, unlike registerGCM. The same log-line
	 * dereference turns an empty body into a null result.
	 */
	public static ActionResponse unregisterGCM(String regId) {
		ActionResponse actionResponse;
		
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("token", regId));
			parameters.add(new BasicNameValuePair("os", "android"));

			Gson gson = new Gson();

			String URL = "https://www.videoportal.example/api_v2/unregisterDevice?source=android";

			InputStream inputStream = connect(URL, parameters);
			Reader reader = new InputStreamReader(inputStream);
			
			actionResponse = gson.fromJson(reader, ActionResponse.class);
			Log.v("GCM", "GCM UNRegister id sent to server. Status: " + actionResponse.success);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			actionResponse = null;
		}
		
		return actionResponse;
	}

	class deneme {
		@SerializedName("serieList")
		public List<Item> items;
	}
}
