/*
 * Fetches new tweets by posting form parameters to a fixed endpoint and then prepends them to a
 * list view. doInBackground sends every mData entry as a UTF-8 form field and parses a 200
 * response with Gson into a TweetSearchResult. It records the next max id on whichever fragment
 * the constructor received, falling back to the since_id that was sent. onPostExecute creates a
 * TweetListAdapter on the first load, or otherwise inserts the new tweets at the top of the
 * existing adapter, keeping their order.
 */
package com.ixsadex.tvyo.android.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.adapters.TweetListAdapter;
import com.ixsadex.tvyo.android.connection.model.TweetModel;
import com.ixsadex.tvyo.android.connection.model.TweetSearchResult;
import com.ixsadex.tvyo.android.fragments.PlayLiveChannelFragment;
import com.ixsadex.tvyo.android.fragments.PlayRadioFragment;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UpdateTweetListAsyncTask extends
		AsyncTask<TweetSearchResult, TweetSearchResult, TweetSearchResult> {

	/**
	 * Form fields for the request; the since_id entry, when present and non-null, is also the
	 * fallback max id.
	 */
	private HashMap<String, String> mData = null;
	private Activity activity;
	private PlayLiveChannelFragment playLiveChannelFragment;
	private ListView listView;
	private PlayRadioFragment playRadioFragment;
	

	/**
	 * Only one of the two fragment fields is set, depending on the constructor used.
	 * doInBackground uses the live-channel fragment when it is non-null and the radio fragment
	 * otherwise.
	 */
	public UpdateTweetListAsyncTask(Activity activity, ListView listView,
			HashMap<String, String> mData_, PlayLiveChannelFragment playLiveChannelFragment_) {
		
		this.listView = listView;
		mData = mData_;
		playLiveChannelFragment = playLiveChannelFragment_;
		this.activity = activity;
	}
	
	public UpdateTweetListAsyncTask(Activity activity, ListView listView,
			HashMap<String, String> mData_, PlayRadioFragment playRadioFragment_) {
		
		this.listView = listView;
		mData = mData_;
		playRadioFragment = playRadioFragment_;
		this.activity = activity;
	}

	@Override
	protected TweetSearchResult doInBackground(TweetSearchResult... params) {
		
		String URL = "http://tweets.example/api_v2/getTweets";
		HttpClient client = new DefaultHttpClient();
		TweetSearchResult tweetSearchResult = null;
		HttpPost post = new HttpPost(URL);
		Gson gs = new Gson();
		try {
			
			String sinceId = "";
			 
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// Each key becomes one form field; since_id is captured while iterating so it can
			// serve as the fallback below.
			Iterator<String> it = mData.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if(key.equals("since_id")){
					if(mData.get(key) != null){
						sinceId = mData.get(key);
					}
				}
				nameValuePair.add(new BasicNameValuePair(key, mData.get(key)));
				
			}

			post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			HttpResponse response = client.execute(post);

			// Any status other than 200 leaves tweetSearchResult null, so no max id is stored and
			// onPostExecute adds nothing.
			if (response.getStatusLine().getStatusCode() == 200) {

				byte[] buffer = EntityUtils.toByteArray(response.getEntity());
				String json = new String(buffer, "UTF-8");

				tweetSearchResult = gs.fromJson(json,
						TweetSearchResult.class);
				// Runs on the worker thread. When the response has no maxId, the since_id that was
				// sent is stored again, so the next request starts from the same point.
				if(playLiveChannelFragment != null){
					if(tweetSearchResult.maxId != null)
						playLiveChannelFragment.setMaxId(tweetSearchResult.maxId);
					else
						playLiveChannelFragment.setMaxId(sinceId);
				}else{
					if(tweetSearchResult.maxId != null)
						playRadioFragment.setMaxId(tweetSearchResult.maxId);
					else
						playRadioFragment.setMaxId(sinceId);
				}
				
			}
			
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any network or parse failure is only printed, and the method returns whatever result
			// was parsed so far, possibly null.
			e.printStackTrace();
		}

		return tweetSearchResult;

	}

	@Override
	protected void onPostExecute(TweetSearchResult tweetSearchResult_) {
		super.onPostExecute(tweetSearchResult_);

		try {
			if (tweetSearchResult_ != null && tweetSearchResult_.tweetList != null && tweetSearchResult_.tweetList.size() > 0) {
				TvyoUtilities.log("Twit count "+tweetSearchResult_.tweetList.size());
				// The first non-empty batch builds the adapter directly from the list as received.
				if (listView.getAdapter() == null) {
					TweetListAdapter adapter = new TweetListAdapter(activity,
							R.layout.share_item,
							tweetSearchResult_.tweetList);
					listView.setAdapter(adapter);
				} else {
					TweetListAdapter adapter = (TweetListAdapter) listView
							.getAdapter();
					// Walks from the last tweet back to the first and inserts each at position 0,
					// so the batch ends up at the top in its original order. E.g. [a, b, c] is
					// inserted as c, b, a, giving a, b, c above the old rows.
					for(int i = tweetSearchResult_.tweetList.size()-1;0<=i;i--){
						adapter.insert(tweetSearchResult_.tweetList.get(i), 0);
						ArrayAdapter<TweetModel> array = (ArrayAdapter<TweetModel>) listView.getAdapter();
						array.notifyDataSetInvalidated();
					}
					
				}
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
