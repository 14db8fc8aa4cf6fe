/*
 * Asks the server to send a password for an e-mail address. A non-blank address is sent together
 * with a hash of it in a progress task, and the reply is shown in a non-cancelable dialog. After a
 * successful reply, OK closes the login fragment through the activity; after a failure it only
 * closes the dialog. The dialog is kept in a field so onPause and onStop can cancel it.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.ActionResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordFragment extends TrackedFragment {

	/**
	 * Stays null until a reply has been shown, and each new reply replaces it.
	 */
	private AlertDialog alertDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgot_pass, container, false);
		

		
		final EditText mailInput = (EditText) view.findViewById(R.id.input_email);
		view.findViewById(R.id.input_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Whitespace-only input is ignored without any message, but the raw text,
				// untrimmed, is what gets sent and hashed.
				if(!mailInput.getText().toString().trim().equals("")){
					
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("email",mailInput.getText().toString()));
					// The hash is computed by hashParam over the same raw text that goes in the
					// email field.
					nameValuePairs.add(new BasicNameValuePair("hash_key",TvyoUtilities.hashParam(mailInput.getText().toString())));
									
					ProgressAsyncTask task = new ProgressAsyncTask(ForgotPasswordFragment.this.getActivity()) {
						
						// Stays null if forgotPassword throws or returns null, and then onComplete
						// shows no dialog.
						ActionResponse response;
						protected void doTask() throws Exception {
							response = TvyoApi.forgotPassword(nameValuePairs);
			        	}
						
			        	
			        	@Override
			        	protected void onComplete() {
			        		String title = "Başarılı";
			        		String message = "Şifreniz mailinize gönderildi.";
			        		
			        		if(response != null) {
			        			
			        			// The default title and message are kept only for a success; a
			        			// failure uses the error title and the server's message.
			        			if(!response.success) {
			        				title = "Hata";
			        				message = response.message;
			        			}
			        			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ForgotPasswordFragment.this.getActivity());
			        			// set title
			    				
			    				alertDialogBuilder.setTitle(title);
			 
			    				// set dialog message
			    				alertDialogBuilder
			    					.setMessage(message)
			    					.setCancelable(false)
			    					.setPositiveButton(ForgotPasswordFragment.this.getActivity().getResources().getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
			    						public void onClick(DialogInterface dialog,int id) {
			    							// Reads success again from the stored response; only
			    							// then is the login fragment closed.
			    							if(response.success) {
			    								((BootstrapActivity) ForgotPasswordFragment.this.getActivity()).closeLoginFragment();
			    							}
			    							
			    						}
			    					});
			    				
			    				// create alert dialog
			    				alertDialog = alertDialogBuilder.create();
			    				 
			    				// show it
			    				alertDialog.show();

			        		}
			        	}
			        	
			        	
			        	
			    	};    	
			    	task.execute();
					
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onPause(){
		// onStop repeats the same check, so the dialog is closed even if the fragment stops
		// without this pause having done it.
		if(alertDialog!=null)
			alertDialog.cancel();
		
		super.onPause();
	}
	
	@Override
	public void onStop(){
		if(alertDialog!=null)
			alertDialog.cancel();
		
		super.onStop();
	}

	/**
	 * Left empty because nothing on this screen needs reloading.
	 */
	@Override
	public void refreshConnection() {

	}

}
