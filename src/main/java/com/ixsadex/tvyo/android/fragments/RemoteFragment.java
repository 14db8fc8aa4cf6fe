/*
 * Takes a four-character key typed into four EditTexts, logs into the remote socket with it, and
 * on success replaces itself in main_content with a RemoteControlFragment. A reply counts as
 * success when it contains "ls;1;" followed by the key sent. Each attempt also arms a Timer that
 * shows a connection-problem dialog after 10000 ms unless success or onStop cancels it first.
 * onCreate can skip the form: passLogin goes straight to the control screen, while a password
 * already held by the socket, with autoLogin on, is retried automatically. A help button steps
 * through two help views and back to the form.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.connection.RemoteListener;
import com.ixsadex.tvyo.android.connection.RemoteSocket;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import io.socket.IOAcknowledge;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteFragment extends TrackedFragment {
	
    /**
     * These four fields are also put, in this order, into editTextList, which sets the order focus
     * moves in.
     */
    private EditText key1;
	private EditText key2;
	private EditText key3;
	private EditText key4;
	/**
	 * Kept in a field because the reply listener compares the server's answer against it after
	 * login returns.
	 */
	private String password;
	private Timer alertTimer;
	/**
	 * Both flags are read once in onCreate, so their setters only take effect when called before
	 * the fragment is created.
	 */
	private boolean passLogin = false;
	private boolean autoLogin = true;
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// passLogin wins over autoLogin; when neither branch applies, the form is shown and
		// nothing is sent.
		if (passLogin) {
			goToControlFragment();
		} else if (RemoteSocket.getInstance().getPassword() != null && autoLogin) {
			setAlertTimer();
			RemoteSocket.getInstance().login(getActivity(), RemoteSocket.getInstance().getPassword(), new RemoteListener() {
				
				@Override
				public void onMessage(String data, IOAcknowledge ack) {
					System.err.println("LOGIN RETURN  >>>>>>>>>>>" + data);
					// With a stored password "ab12", a reply containing "ls;1;ab12" opens the
					// control screen; any other reply is ignored and the armed timer later shows
					// the alert.
					if (data.contains("ls;1;" + RemoteSocket.getInstance().getPassword())) {
						TvyoUtilities.log("Login basarılı. Yeni sayfaya geç");
						alertTimer.cancel();
						goToControlFragment();
					} 
				}
			});
		}
	}
    
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remote, container, false);
		key1 = (EditText) view.findViewById(R.id.remote_key_1);
		key2 = (EditText) view.findViewById(R.id.remote_key_2);
		key3 = (EditText) view.findViewById(R.id.remote_key_3);
		key4 = (EditText) view.findViewById(R.id.remote_key_4);
		
		// A URISyntaxException from login is only printed, so the tap then has no visible effect.
		view.findViewById(R.id.remote_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					login();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		editTextList.add(key1);
		editTextList.add(key2);
		editTextList.add(key3);
		editTextList.add(key4);
		
		for (final EditText editText : editTextList) {
			// Plain text with suggestions turned off, so the keyboard offers no completions for
			// the key characters.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// move focus to the next key field once this one is filled
					int index = editTextList.indexOf(editText);
					// Typing into key2 (index 1) moves focus to key3; key4 is last (index 3 equals
					// size minus 1), so focus stays there, and clearing a field (length 0) moves
					// nothing.
					if (s.length() != 0 && index < editTextList.size() - 1) {
						EditText nextKey = editTextList.get(index + 1);
						
						nextKey.requestFocus();
					}
					
					
				
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable editable) {
					
				}
			});
		}
		
		
		final View layout = view.findViewById(R.id.remote_layout);
		final View help1 = view.findViewById(R.id.help1);
		final View help2 = view.findViewById(R.id.help2);
		
		// The help views form a cycle: help button shows help1, tapping help1 shows help2, and
		// tapping help2 brings the form back.
		View helpBtn = view.findViewById(R.id.remote_help_btn);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				help1.setVisibility(View.VISIBLE);
				help2.setVisibility(View.GONE);
			}
		});
		help1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				help1.setVisibility(View.GONE);
				help2.setVisibility(View.VISIBLE);
			}
		});
		
		help2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.VISIBLE);
				help1.setVisibility(View.GONE);
				help2.setVisibility(View.GONE);
			}
		});
		((BootstrapActivity) getActivity()).updateHeader(getResources().getString(R.string.remote_title));
		
		return view;
	}
	
	
	
	/**
	 * Filled in onCreateView; the text watchers look fields up in it by position.
	 */
	List<EditText> editTextList = new ArrayList<EditText>();

	@Override
	public void refreshConnection() {
		
	}
	
	/**
	 * Same alert flow as auto-login, with a 10000 ms timeout. The dialog is posted to the UI
	 * thread, and the timer cancels itself after showing it. A timer still armed by an earlier
	 * try is cancelled first.
	 */
	private void setAlertTimer() {
		if (alertTimer != null) {
			alertTimer.cancel();
		}
		// A fresh Timer is needed because a cancelled Timer cannot schedule again.
		alertTimer = new Timer();
		alertTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							alertDialogBuilder.setTitle(
									getActivity().getResources().getString(R.string.dialog_title_socket_connection_problem));
							alertDialogBuilder
									.setMessage(getActivity().getResources().getString(R.string.dialog_message_socket_connection_problem))
									.setCancelable(false)
									.setPositiveButton(getActivity().getResources().getString(R.string.dialog_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
												}
											});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
							// Cancelling after the dialog is shown ends this Timer's thread, since
							// its single task has run.
							alertTimer.cancel();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 10000);
	}

	/**
	 * Only the total length is checked, so lengths of 1, 1, 1, 1 pass, and so would 2, 0, 1, 1,
	 * with "ab", "", "1", "2" giving "ab12". Any other total returns without sending or showing
	 * anything.
	 */
	public void login() throws URISyntaxException {
		TvyoUtilities.log("trying login");
		if (key1.getText().length() 
				+ key2.getText().length() 
				+ key3.getText().length() 
				+ key4.getText().length() == 4) {
			password = key1.getText().toString() + key2.getText().toString() + key3.getText().toString() + key4.getText().toString();
			setAlertTimer();
				RemoteSocket.getInstance().login(getActivity(), password, 
					new RemoteListener() {
						
					@Override
					public void onMessage(String data, IOAcknowledge ack) {
						System.err.println("LOGIN RETURN   >>>>>>>>>>>" + data);
						if (data.contains("ls;1;" + password)) {
							TvyoUtilities.log("Login basarılı. Yeni sayfaya geç");
							// Cancelling before the transaction stops the timeout dialog from
							// appearing over the control screen.
							alertTimer.cancel();
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							RemoteControlFragment controlFragment = new RemoteControlFragment();
							ft.addToBackStack(null);
							ft.replace(R.id.main_content, controlFragment);
							ft.addToBackStack(null);
							ft.commit();
						} else {
							TvyoUtilities.log("Login başarısız");
						}
					}
				});
				
			}
		
	}

	/**
	 * Builds the same transaction as a successful login; onCreate uses it when passLogin is set or
	 * a stored password is accepted.
	 */
	public void goToControlFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		RemoteControlFragment controlFragment = new RemoteControlFragment();
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, controlFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
    public void onStop() {
	    super.onStop();
	    // alertTimer is null when no login was started. Cancelling here keeps the alert from
	    // firing after the fragment stops.
	    if (alertTimer != null) {
	    	alertTimer.cancel();
	    }
    }



	public boolean isPassLogin() {
		return passLogin;
	}



	public void setPassLogin(boolean passLogin) {
		this.passLogin = passLogin;
	}



	public boolean isAutoLogin() {
		return autoLogin;
	}



	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	
}
