/*
 * Lets a signed-in user change their password. The submit button compares the two new-password
 * fields on the device, and only when they match sends the session id, the old password and both
 * new ones to the server in a progress task. The reply is shown in a non-cancelable dialog whose
 * OK button switches to the settings tab only after a success. The dialog is kept in a field so
 * that onPause and onStop can cancel it when the screen goes away.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.ActionResponse;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordFragment extends TrackedFragment {

	/**
	 * Stays null until a reply has been shown, and each later reply replaces it, so only the
	 * latest dialog can be cancelled.
	 */
	private AlertDialog alertDialog;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_pass, container, false);
		
		((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.change_pass) );
		
		// Hidden on a match and shown on a mismatch, so it always reflects the most recent press
		// of the button.
		final View errorText=view.findViewById(R.id.error_text);
		
		final EditText oldPasswordInput = (EditText) view.findViewById(R.id.input_old_pass);
		final EditText passwordInput = (EditText) view.findViewById(R.id.input_pass);
		final EditText password2Input = (EditText) view.findViewById(R.id.input_pass2);
		final Button submitBtn = (Button) view.findViewById(R.id.input_submit);
		
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
					// Only the two new fields are compared; the old password is not checked here,
					// and two empty fields count as a match and are sent as they are.
					if(passwordInput.getText().toString().equals(password2Input.getText().toString())){
						errorText.setVisibility(View.GONE);

						// Built before the task is created and declared final so the anonymous
						// task can read it; the inputs are read once here, at the moment of the
						// press.
						final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("session_id", TvyoUtilities.getSessionId()));
						nameValuePairs.add(new BasicNameValuePair("current_password", oldPasswordInput.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("password", passwordInput.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("password_2", password2Input.getText().toString()));
						
						
						ProgressAsyncTask task = new ProgressAsyncTask(ChangePasswordFragment.this.getActivity()) {
							
							// Set by doTask and read later by onComplete and by the dialog button;
							// it stays null if updatePassword throws or returns null.
							ActionResponse response;
							protected void doTask() throws Exception {
								response = TvyoApi.updatePassword(nameValuePairs);
				        	}
							
				        	
				        	@Override
				        	protected void onComplete() {
				        		String title = "Başarılı";
				        		String message = "Şifreniz değiştirildi.";
				        		
				        		// A null response, or a screen already left, shows no dialog at all. The
				        		// default success texts are kept only when success is true.
				        		if(response != null && ChangePasswordFragment.this.getActivity() != null) {
				        			
				        			// A failed reply swaps in the error title and uses the
				        			// server's message as the dialog body.
				        			if(!response.success) {
				        				title = "Hata";
				        				message = response.message;
				        			}
				        			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChangePasswordFragment.this.getActivity());
				        			// set title
				    				
				    				alertDialogBuilder.setTitle(title);
				 
				    				// set dialog message
				    				alertDialogBuilder
				    					.setMessage(message)
				    					.setCancelable(false)
				    					.setPositiveButton(ChangePasswordFragment.this.getActivity().getResources().getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
				    						public void onClick(DialogInterface dialog,int id) {
				    							// Reads the same response the task stored; on
				    							// failure the button only closes the dialog and the
				    							// user stays on the form to try again.
				    							if(response.success) {
				    								((BootstrapActivity) ChangePasswordFragment.this.getActivity()).getTabNavigation().changeTab(TabNavigation.SETTING_TAB);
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
				    	// Starts the request; the dialog appears only from onComplete once the
				    	// task finishes.
				    	task.execute();
					}
					else{
						errorText.setVisibility(View.VISIBLE);
					}
					
			}
		});
		
		return view;
	}

	/**
	 * Left empty because this screen has nothing to reload when the connection returns.
	 */
	@Override
	public void refreshConnection() {
		
	}
	
	@Override
	public void onPause(){
		// onStop repeats the same check, so the dialog is also closed when the fragment stops
		// without this pause having closed it.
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
}
