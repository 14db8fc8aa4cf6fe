/*
 * Screen that adds one item, given by itemId and shown as name, to the user's watchlist, then
 * offers follow-up add or remove choices. onCreateView starts progressTask, which sends session_id
 * and item_id to watchlistAddStep1 in the background. If the reply carries the NO_SESSION code, it
 * logs in again and retries once, then passes the reply to handleResponse. If the session is still
 * missing, handleResponse pushes SignInFragment and sets redirectToLogin, and backStackResume uses
 * that flag to rerun the request once. Otherwise the option buttons call addItem or removeItem,
 * which reuse the step-1 parameters and pass the reply to handleWatchStep2 or handleDelete.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.NotificationCountAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.ActionResponse;
import com.ixsadex.tvyo.android.connection.model.UserInfo;
import com.ixsadex.tvyo.android.connection.model.WatchlistAddResponse;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddToListFragment extends TrackedFragment{

	
	private String itemId;
	private String name;
	
	/**
	 * Request parameters shared by progressTask and by addItem and removeItem. The later calls
	 * append a type pair to the list built by the most recent progressTask run, so they keep its
	 * session_id and item_id.
	 */
	List<NameValuePair> nameValuePairs ;

    /**
     * Set when the user is sent to SignInFragment. backStackResume uses it to rerun the add
     * request once, then clears it.
     */
    private boolean redirectToLogin = false;
    
    /**
     * Holds the most recent error dialog from handleWatchStep2 or handleDelete, so that onPause
     * and onStop can cancel it.
     */
    private AlertDialog alertDialog;


    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	// setName must be called before the view is created, because a null name throws here. The
    	// upper-cased value replaces the |s| placeholder in every message this screen shows. The
    	// conversion uses the device's default locale rules.
    	name = name.toUpperCase();

    	TvyoUtilities.log("watchlist item id " + itemId);
		
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_add_to_list, container,false);
		((BootstrapActivity)getActivity()).updateHeader(getResources().getString(R.string.add_to_list));
		
		// The task writes its results through getView(), so this relies on onComplete running
		// after onCreateView has returned rootView.
		progressTask();
		
		return rootView;
	}

    /**
     * Nothing is refreshed here. The request only runs again through backStackResume.
     */
    @Override
    public void refreshConnection() {
        
    }
    
    /**
     * Runs step 1 of the add flow. A new list of parameters is built on each run, so a rerun after
     * login sends the current session id.
     */
    private void progressTask(){

    	
    	new ProgressAsyncTask(getActivity()){
        	
    		// Stays null if doTask never assigns it. In that case onComplete does nothing and the
    		// layout keeps its inflated state.
    		WatchlistAddResponse response = null ;
    		
    		@Override
    		protected void onComplete() {
    			
    			TvyoUtilities.log("list response "+response);
    			if (response!=null){
    				handleResponse(response);
    			}
    		}

			@Override
			protected void doTask() throws Exception {
				
				nameValuePairs = new ArrayList<NameValuePair>();
	        	nameValuePairs.add(new BasicNameValuePair("session_id",TvyoUtilities.getSessionId()));
	    		nameValuePairs.add(new BasicNameValuePair("item_id",itemId));
		    	
			    // A reply whose message equals the NO_SESSION code means the session id was
			    // rejected. That case gets one automatic re-login and retry, and every other reply
			    // is kept as it is.
			    response = TvyoApi.watchlistAddStep1(nameValuePairs);
			    
			    // if connection is ok (f.e not server error, or 50x, but not where session id is not valid..
			    if (response != null && 
			    		response.message != null && 
			    		TvyoConstants.ErrorCode.NO_SESSION.getCode().equals(response.message)){
			    	
			    	// session id is invalid and user keep login is on so reconnect to server
			    	 UserInfo userInfo = TvyoUtilities.keepUserLogedIn(AddToListFragment.this.getActivity());
		    		   
			    	 // The retry only happens when re-login returns a user. Otherwise the
			    	 // NO_SESSION reply is kept, and handleResponse sends the user to sign in.
			    	 if (userInfo!=null){
			    		   		 
			    		 // The list is rebuilt so that getSessionId is read again after re-login,
			    		 // instead of resending the rejected id.
			    		 nameValuePairs = new ArrayList<NameValuePair>();
			    		 nameValuePairs.add(new BasicNameValuePair("session_id",TvyoUtilities.getSessionId()));
			    		 nameValuePairs.add(new BasicNameValuePair("item_id",itemId));
			    		 response = TvyoApi.watchlistAddStep1(nameValuePairs);
		    		 }
			    }
			}
    		
        }.execute();
    }

    /**
     * Branches on the step-1 reply. A NO_SESSION message leads to sign-in. Otherwise it shows a
     * single-item result or, for a series or an episode, toggle buttons. Each button passes type
     * code 1 (this episode), 2 (all episodes) or 3 (new episodes) to addItem or removeItem.
     */
    private void handleResponse(WatchlistAddResponse response){
    	TvyoUtilities.log("response message: "+response.message);
    	if (response.message!=null && TvyoConstants.ErrorCode.NO_SESSION.getCode().equals(response.message)){
			  // Replaces the login_fragment container with SignInFragment and adds it to the back
			  // stack under login_fragment, so the back key can return to this screen.
			  FragmentManager fm = getActivity().getSupportFragmentManager(); 
			  FragmentTransaction ft = fm.beginTransaction(); 
			  SignInFragment signInFragment = new SignInFragment();
	    	  // replace the container with the login fragment
	    	  ft.replace(R.id.login_fragment, signInFragment); 
	    	  ft.addToBackStack("login_fragment"); 
	    	  ft.commit(); 
	    	  // Lets backStackResume rerun progressTask once when this fragment is shown again.
	    	  redirectToLogin = true;
			  
	    	  // All three panes are hidden while sign-in is on top. handleBackPress shows
	    	  // session_error again if the user comes back without a session.
	    	  getView().findViewById(R.id.layout).setVisibility(View.GONE);
			  getView().findViewById(R.id.session_error).setVisibility(View.GONE);
			  getView().findViewById(R.id.info).setVisibility(View.GONE);
			  
			  // Repeats the same sign-in push and sets redirectToLogin again. It serves the
			  // session_error state that handleBackPress restores.
			  getView().findViewById(R.id.error_submit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 FragmentManager fm = getActivity().getSupportFragmentManager(); 
				     FragmentTransaction ft = fm.beginTransaction(); 
				     SignInFragment signInFragment = new SignInFragment();
			    	 // replace the container with the login fragment
				     ft.replace(R.id.login_fragment, signInFragment); 
				     ft.addToBackStack("login_fragment"); 
				     ft.commit(); 
				     
				     getView().findViewById(R.id.layout).setVisibility(View.GONE);
					 getView().findViewById(R.id.session_error).setVisibility(View.GONE);
					 getView().findViewById(R.id.info).setVisibility(View.GONE);
				     
				    
					 redirectToLogin = true;
				}
				 
			 });
			  
    	  }else{
    		  
    		  // A usable reply: hide the session error and show the result panes.
    		  getView().findViewById(R.id.session_error).setVisibility(View.GONE);
    		  
   	    		
    		  getView().findViewById(R.id.layout).setVisibility(View.VISIBLE);
    		  getView().findViewById(R.id.info).setVisibility(View.VISIBLE);
    			
    		  TvyoUtilities.log("list isSerie "+response.isSerie);
    	   	  // Neither series nor episode means a plain media item. For this case isAdded false
    	   	  // means it was already listed, so the already_added_content text and the error image
    	   	  // are shown.
    	   	  if (!response.isSerie && !response.isSerieEpisode){
    	   		//media item
    	   		if (!response.isAdded){
    	   			((TextView)(getView().findViewById(R.id.title_text))).setText(getActivity().getResources().getString(R.string.already_added_content).replace("|s|", name));
    	   			getView().findViewById(R.id.error_img).setVisibility(View.VISIBLE);
    	   			getView().findViewById(R.id.success_img).setVisibility(View.GONE);
    	   		}else{
    	   		    ((TextView)(getView().findViewById(R.id.title_text))).setText(getActivity().getResources().getString(R.string.adding_content).replace("|s|", name));
    	   		    getView().findViewById(R.id.success_img).setVisibility(View.VISIBLE);
	    	        getView().findViewById(R.id.error_img).setVisibility(View.GONE);
	    	        
	    	        // update the notification count in the header
	    	        NotificationCountAsyncTask notificationCountAsyncTask = new NotificationCountAsyncTask(getActivity(),R.string.progress, false, 
	    					((BootstrapActivity)getActivity()).getTabNavigation().getNotificationCountText(), 
	    					((BootstrapActivity)getActivity()).getTabNavigation().getNotificationImage());
	    			// Only a real add changes the header count, so the count is refreshed only in
	    			// this branch.
	    			notificationCountAsyncTask.execute();
    	   		}
	   	      }else{
	   		    	//serie item or serie episode
	   		    	((TextView)(getView().findViewById(R.id.title_text))).setText(getActivity().getResources().getString(R.string.adding_serie).replace("|s|", name));
	   		    	// For a series or an episode, the success image is always shown. The option
	   		    	// buttons below then let the user widen or narrow the subscription.
	   		    	getView().findViewById(R.id.success_img).setVisibility(View.VISIBLE);
	   	   	        getView().findViewById(R.id.error_img).setVisibility(View.GONE);
	   	   	        
	   	   	        // Each pair of buttons (remove or add) starts hidden, and only one button of
	   	   	        // the pair is made visible, based on the status flags.
	   	   	        getView().findViewById(R.id.add_options).setVisibility(View.VISIBLE);
	   	   	        
	   	   	        // When status is present, status.full must be non-null. A value of "1" means
	   	   	        // all episodes are already listed, so type 2 is offered as a removal. Any
	   	   	        // other value offers it as an add.
	   	   	        if (response.status!=null && response.status.full.equals("1")){
	   	   	        	 getView().findViewById(R.id.remove_all_episodes).setVisibility(View.VISIBLE);
	   	   	        	 getView().findViewById(R.id.remove_all_episodes).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									  //remove all episodes watch list
									 removeItem("2");
								}
							});
	   	   	        }else{
	   	   	        	getView().findViewById(R.id.add_all_episodes).setVisibility(View.VISIBLE);
	   	   	        	getView().findViewById(R.id.add_all_episodes).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
									 //add all episodes watch list
								addItem("2");	 
								 
							}
						});
	   	   	        }
	   	   	        
	   	   	        
	   	   	        
	   	   	        // Only an episode gets the new-episodes toggle (type 3, driven by
	   	   	        // fullAddAfter) and the this-episode toggle (type 1, driven by
	   	   	        // notificationStatus).
	   	   	        if (response.isSerieEpisode){
	   	   	        	//serie episode
		   	   	        if (response.status!=null && response.status.fullAddAfter.equals("1")){
		   	   	        	getView().findViewById(R.id.remove_new_episodes).setVisibility(View.VISIBLE);
		   	   	        	getView().findViewById(R.id.remove_new_episodes).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//remove new episodes watch list
										removeItem("3");	
									}
								});
		   	   	        }else{
		   	   	        	getView().findViewById(R.id.add_new_episodes).setVisibility(View.VISIBLE);
		   	   	        	
		   	   	        	getView().findViewById(R.id.add_new_episodes).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 //add new episodes watch list
									addItem("3");	
								}
							});
		   	   	        }
		   	   	        
		   	   	        // A non-null notificationStatus counts as "this episode is already
		   	   	        // listed", so the remove button is shown.
		   	   	        if (response.notificationStatus!=null){
		        	    	   getView().findViewById(R.id.remove_this_episode).setVisibility(View.VISIBLE);
		        	    	   getView().findViewById(R.id.remove_this_episode).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
											// remove current episode watch list	
										removeItem("1");
									}
								});
		   	   		    	}else{
		   	   		    		 
		   	   		    		 getView().findViewById(R.id.add_this_episode).setVisibility(View.VISIBLE);
		   	   		    		 
		   	   		    		 getView().findViewById(R.id.add_this_episode).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// add current episode watch list
											addItem("1");	
										}
									});
		   	   		     }
		            
	   	   	       }
	   	      }
    	// Logged for both branches, after the view has been updated.
    	TvyoUtilities.log("list is added "+response.isAdded);
        TvyoUtilities.log("list is serie "+response.isSerie);
    	TvyoUtilities.log("list is serie episode "+response.isSerieEpisode);
     }
    }
    
    /**
     * Handles the step-2 add reply. A null reply is ignored. A failed reply shows a blocking
     * dialog with the server message. A success hides the options, shows adding_content and
     * refreshes the header notification count.
     */
    private void handleWatchStep2(ActionResponse actionResponse){
    	
    	if (actionResponse != null) {
        	if (!actionResponse.success) {

        		// The dialog can't be cancelled, and its OK button only closes it. The options
        		// stay visible so the user can try again.
        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
     			alertDialogBuilder.setTitle("Hata");
     			
     			alertDialogBuilder
     					.setMessage(actionResponse.message)
     					.setCancelable(false)
     					.setPositiveButton(getActivity().getResources().getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
     								@Override
     								public void onClick(DialogInterface dialog, int id) {
     									//do nothing
     								}
     							});

     			// Kept in the field so that onPause and onStop can cancel it.
     			alertDialog = alertDialogBuilder.create();
     			alertDialog.show();
        	}else{
        		  // Success hides the options, because the choice has been applied.
        		  getView().findViewById(R.id.add_options).setVisibility(View.GONE);
        		  
        		  TextView titleText = (TextView)(getView().findViewById(R.id.title_text));   
        		 
        		  titleText.setText(getActivity().getResources().getString(R.string.adding_content).replace("|s|", name));
        		  titleText.setVisibility(View.VISIBLE);
      			  getView().findViewById(R.id.success_img).setVisibility(View.VISIBLE);
      			  
      			  NotificationCountAsyncTask notificationCountAsyncTask = new NotificationCountAsyncTask(getActivity(),R.string.progress, false, 
  					((BootstrapActivity)getActivity()).getTabNavigation().getNotificationCountText(), 
  					((BootstrapActivity)getActivity()).getTabNavigation().getNotificationImage());
      			  notificationCountAsyncTask.execute();
        	}
        }
    	
    }
    
    /**
     * Same shape as handleWatchStep2. On success it hides title_text and shows removed_text in its
     * place.
     */
    private void handleDelete(ActionResponse actionResponse){
    	if (actionResponse != null) {
        	if (!actionResponse.success) {

        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
     			alertDialogBuilder.setTitle("Hata");
     			
     			alertDialogBuilder
     					.setMessage(actionResponse.message)
     					.setCancelable(false)
     					.setPositiveButton(getActivity().getResources().getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
     								@Override
     								public void onClick(DialogInterface dialog, int id) {
     									//do nothing
     								}
     							});

     			alertDialog = alertDialogBuilder.create();
     			alertDialog.show();
        	}else{
        		  // title_text is hidden so that removed_text is the only message shown.
        		  getView().findViewById(R.id.add_options).setVisibility(View.GONE);
        		  getView().findViewById(R.id.title_text).setVisibility(View.GONE);
        		  
        		  TextView removedText = (TextView)(getView().findViewById(R.id.removed_text));   
        		 
        		  removedText.setText(getActivity().getResources().getString(R.string.removed_content).replace("|s|", name));
        		  removedText.setVisibility(View.VISIBLE);
        		  
      			  getView().findViewById(R.id.success_img).setVisibility(View.VISIBLE);
      			  
      			  NotificationCountAsyncTask notificationCountAsyncTask = new NotificationCountAsyncTask(getActivity(),R.string.progress, false, 
    					((BootstrapActivity)getActivity()).getTabNavigation().getNotificationCountText(), 
    					((BootstrapActivity)getActivity()).getTabNavigation().getNotificationImage());
    			   notificationCountAsyncTask.execute();
        	}
        }
    }
    
    /**
     * Sends step 2 of the add flow for the given type code. progressTask must have run first,
     * because its nameValuePairs list is reused.
     */
    private void addItem(final String type){
    	 new ProgressAsyncTask(getActivity()){
         	
     		ActionResponse response ;
     		
     		@Override
     		protected void onComplete() {
     			
     			handleWatchStep2(response);
     		}

     		@Override
     		protected void doTask() throws Exception {
     			
     		    // Appends to the shared list instead of a fresh one. Each call adds one more type
     		    // pair next to session_id and item_id.
     		    nameValuePairs.add(new BasicNameValuePair("type",type));
     		    response = TvyoApi.watchlistAddStep2(nameValuePairs);
     		}
         }.execute();
    }
    
    /**
     * Removes at the level given by the type code, using the same shared parameter list as
     * addItem.
     */
    private void removeItem(final String type){
    	 new ProgressAsyncTask(getActivity()){
         	
     		ActionResponse response ;
     		
     		@Override
     		protected void onComplete() {
     			
     			handleDelete(response);
     		}

     		@Override
     		protected void doTask() throws Exception {
     			
     			nameValuePairs.add(new BasicNameValuePair("type",type));
     			response = TvyoApi.watchlistDelete(nameValuePairs);
     		}
         }.execute();
    }
    
    public String getItemId() {
		return itemId;
	}

	/**
	 * Must be called before the fragment's view is created, because progressTask sends this value
	 * as item_id.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	

	public String getName() {
		return name;
	}

	/**
	 * Must be called before onCreateView, which upper-cases the value and would throw on null.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Cancels any open error dialog so that it doesn't stay attached to a window the fragment is
	 * leaving. onStop does the same.
	 */
	@Override
    public void onPause() {

        if (alertDialog != null) {
            alertDialog.cancel();
        }

        super.onPause();
    }
	
	@Override
    public void onStop() {

        if (alertDialog != null) {
            alertDialog.cancel();
        }

        super.onStop();
    }

    /**
     * Called on a back press. If there is still no session, it restores the panes hidden in
     * handleResponse and shows the session error.
     */
    @Override
    public boolean handleBackPress() {
    	// getView() returns null once the view is destroyed. Any failure here is only printed, and
    	// the back press continues.
    	try{
	    	// show the session error when the user comes back without logging in
	    	if (TvyoUtilities.getSessionId() == null){
	    		// The layout pane is shown with session_error and without info, so the user sees
	    		// the sign-in prompt instead of a result.
	    		getView().findViewById(R.id.layout).setVisibility(View.VISIBLE);
	     		getView().findViewById(R.id.session_error).setVisibility(View.VISIBLE);
	     		getView().findViewById(R.id.info).setVisibility(View.GONE);
	    	}
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	
        // Always returns false. What that means for the back press is decided by the caller.
        return false;
    }
    
    /**
     * When the fragment comes back from the back stack after a login redirect, it reruns the add
     * request once.
     */
    @Override
    public void backStackResume(){

    	super.backStackResume();
    	
    	try{
    		
	    	TvyoUtilities.log("addtolistfragment onresume. redirected to login: "+redirectToLogin);
	    	
	    	if (redirectToLogin){
	    	    progressTask();
	    	    // The flag is cleared only after progressTask has started. If starting it throws,
	    	    // the flag stays set and the next resume tries again.
	    	    redirectToLogin = false;
	    	}
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }

   
}
