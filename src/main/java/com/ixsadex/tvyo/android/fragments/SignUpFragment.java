/*
 * Runs a four-step sign-up wizard inside the login container, where each step is a separate
 * instance of this fragment chosen by its page number. Moving forward never reuses an instance:
 * changeFragment builds a new one, copies the collected fields into it and pushes it on the back
 * stack, so going back shows the earlier step with its own values. Page 1 takes a full name and
 * username and checks the username with the server, or offers a Facebook login that either signs
 * in directly or reopens page 1 prefilled from the Facebook profile. Page 2 takes the password,
 * page 3 takes the email and the terms agreement and then calls register, and page 4 confirms
 * success. The last dialog shown is kept so it can be cancelled when the fragment pauses or stops.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.CheckUsernameResponse;
import com.ixsadex.tvyo.android.connection.model.SessionResponse;
import com.ixsadex.tvyo.android.connection.model.StaticContent;
import com.ixsadex.tvyo.android.connection.model.UserInfo;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUpFragment extends TrackedFragment {
	
	/**
	 * Selects which layout onCreateView builds; 1 to 4 are handled, and any other value leaves the
	 * returned view null.
	 */
	private int page = 1;
	/**
	 * The text fields start as empty strings so each page can call setText on them directly and
	 * register can send them unchanged; facebookId stays empty for a sign-up that does not come
	 * from Facebook.
	 */
	private String fullName = "";
	private String username = "";
	private String password = "";
	private String password2 = "";
	private String email = "";
	private String facebookId = "";
	/**
	 * changeFragment does not copy this flag, so it is kept only by the page-3 instance that set
	 * it.
	 */
	private boolean termsAgreed = false;
	/**
	 * Holds the most recent dialog so onPause and onStop can cancel it.
	 */
	private AlertDialog alertDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((BootstrapActivity)getActivity()).updateHeader(getResources().getString(R.string.sign_up));
		// Shows the login container and hides the main content while any wizard page is displayed.
		this.getActivity().findViewById(R.id.login_fragment).setVisibility(View.VISIBLE);
		this.getActivity().findViewById(R.id.main_content).setVisibility(View.GONE);
		View view = null;
		switch(this.page) {
		case 1:
			view = createPage1(inflater, container);
			break;
		case 2:
			view = createPage2(inflater, container);
			break;
		case 3:
			view = createPage3(inflater, container);
			break;
		case 4:
			view = createPage4(inflater, container);
			break;
		}
	    return view;
	}
	
	Intent intent = null;
	/**
	 * A fresh instance replaces the login container instead of updating this one, so the wizard
	 * state travels only through these setters. For example, calling changeFragment(3) from page 2
	 * with username "ali" creates a page-3 fragment whose username is "ali". addToBackStack lets
	 * the back button return to the previous step.
	 */
	private void changeFragment(int page) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		SignUpFragment nextFragment = new SignUpFragment();
		nextFragment.setPage(page);
		nextFragment.setFullName(this.fullName);
		nextFragment.setUsername(this.username);
		nextFragment.setPassword(this.password);
		nextFragment.setPassword2(this.password2);
		nextFragment.setEmail(this.email);
		nextFragment.setFacebookId(this.facebookId);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.login_fragment, nextFragment);
		ft.addToBackStack("login_fragment");
		ft.commit();
	}
	
	/**
	 * Posts every collected field under the server's form names and then reacts in onComplete to
	 * the SessionResponse that doTask stored. hash_key is always derived from facebookId, even
	 * when that is the empty string of a plain sign-up.
	 */
	private void register() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("f0__name__required", this.fullName));
		nameValuePairs.add(new BasicNameValuePair("f0__username__required", this.username));
		nameValuePairs.add(new BasicNameValuePair("f1__email__required", this.email));
		nameValuePairs.add(new BasicNameValuePair("f2__password__required", this.password));
		nameValuePairs.add(new BasicNameValuePair("password_2", this.password2));
		nameValuePairs.add(new BasicNameValuePair("facebook_id", this.facebookId));
		nameValuePairs.add(new BasicNameValuePair("hash_key", TvyoUtilities.hashParam(facebookId)));
		ProgressAsyncTask task = new ProgressAsyncTask(getActivity()) {
			SessionResponse response;
			@Override
			protected void onComplete() {
				// A null response, for example after a failed call, leaves the page as it is and
				// shows no message.
				if(response != null) {
					// A missing session id means the server refused the sign-up, so its message is
					// shown in a dialog that is stored in alertDialog and can be cancelled on
					// pause.
					if(response.sessionId == null) {
						String title = "Hata";
						String message = response.message;
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setTitle(title);
						alertDialogBuilder
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton(getActivity().getResources().getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
								}
							});
						alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
					else {
						// The session id is saved before the timestamps are sent and before page 4
						// opens, so later calls can use it.
						TvyoUtilities.saveSessionId(response.sessionId);
						sendTimeStamps(response.sessionId);
						changeFragment(4);
					}
				}
			}
			@Override
			protected void doTask() throws Exception {
				response = TvyoApi.signUp(nameValuePairs);
			}
		};
		task.execute();
	}
	
	/**
	 * Runs as a separate background task whose result is ignored; any exception is only printed,
	 * so a failure here never affects the sign-up flow.
	 */
	private void sendTimeStamps(final String sessionId) {
		AsyncTask<Object, Object, Object> timeStampsTask = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Void doInBackground(Object... params) {
				try {
					TvyoApi.sendTimeStamps(getActivity(), sessionId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {
			}
		};
		timeStampsTask.execute();
	}
	
	public View createPage1(LayoutInflater inflater, ViewGroup container) {
	    final View view = inflater.inflate(R.layout.sign_up_type_one, container, false);
	    final EditText fullNameEditText = (EditText) view.findViewById(R.id.input_name);
	    // Prefills the fields from the carried-over values, so a step reopened through a new
	    // instance still shows what was typed before.
	    fullNameEditText.setText(this.fullName);
	    TvyoUtilities.showKeyboard(fullNameEditText);
	    final EditText userNameEditText = (EditText) view.findViewById(R.id.input_user);
	    userNameEditText.setText(this.username);
	    view.findViewById(R.id.input_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap first hides the error so an old message does not stay visible next to a
				// new result.
				final TextView errorView = (TextView) view.findViewById(R.id.error_text);
				errorView.setVisibility(View.GONE);
				// The task is built on every tap but runs only after both fields pass the empty
				// checks below.
				ProgressAsyncTask task = new ProgressAsyncTask(getActivity()) {
					CheckUsernameResponse response;
					@Override
					protected void onComplete() {
						// Only an "exists" value of "1" blocks the user, so a null response from a
						// failed check still lets the wizard go on. The trimmed name and username
						// are stored only at this point, after the check has passed.
						if(response != null && response.exists.equals("1")) {
							errorView.setText(getActivity().getResources().getString(R.string.username_exists));
							errorView.setVisibility(View.VISIBLE);
						}
						else {
							fullName = fullNameEditText.getText().toString().trim();
							username = userNameEditText.getText().toString().trim();
							errorView.setVisibility(View.GONE);
							changeFragment(2);
						}
					}
					@Override
					protected void doTask() throws Exception {
						response = TvyoApi.checkUsername(userNameEditText.getText().toString().trim());
					}
				};
				// Full name is checked before username, so only the first failing message appears.
				if(fullNameEditText.getText().toString().trim().length() == 0) {
					errorView.setText(getActivity().getResources().getString(R.string.empty_fullname));
					errorView.setVisibility(View.VISIBLE);
				}
				else {
					if(userNameEditText.getText().toString().trim().length() == 0) {
						errorView.setText(getActivity().getResources().getString(R.string.empty_username));
						errorView.setVisibility(View.VISIBLE);
					}
					else {
						task.execute();
					}
				}
			}
	    });
	    // Opens a Facebook session with the email permission. Once it is open, the current user is
	    // fetched and signed in by Facebook id plus hash, and the returned UserInfo decides the
	    // next screen.
	    view.findViewById(R.id.facebook_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.StatusCallback statusCallback  = new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state,
							Exception exception) {
						// Only an opened session continues; every other state change just logs.
						TvyoUtilities.log("facebook session opened: "+session.isOpened());
						if (session.isOpened()) {
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {

									   @Override
									   public void onCompleted(final GraphUser user, Response response) {
										   // A null user, as when the request fails, ends the flow
										   // without any message.
										   if(user != null) {
											   final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
											   nameValuePairs.add(new BasicNameValuePair("facebook_id", user.getId()));
											   nameValuePairs.add(new BasicNameValuePair("hash_key", TvyoUtilities.hashParam(user.getId())));
											   ProgressAsyncTask task = new ProgressAsyncTask(getActivity()) {
												   UserInfo response;
												   @Override
												   protected void onComplete() {
													   if(response != null) {
														   // No session for this Facebook id. On the WATCH_LIST
														   // tab the Facebook id is stored as the username and
														   // the watch list is shown; on any other tab a new
														   // page-1 wizard opens, prefilled with the Facebook
														   // name, the email and the id.
														   if(response.sessionId == null) {
															   if(((BootstrapActivity)getActivity()).getTabNavigation().getActiveTab() == TabNavigation.WATCH_LIST) {
																	((BootstrapActivity)getActivity()).setFacebookId(user.getId());
																	TvyoUtilities.saveUsername(getActivity(), user.getId());
																	((BootstrapActivity)getActivity()).setUsername(user.getId());
																	((BootstrapActivity)getActivity()).closeLoginFragment();
																	((BootstrapActivity)getActivity()).getTabNavigation().changeTab(TabNavigation.WATCH_LIST);
															   }
															   else {
																	TvyoUtilities.log("facebook login no session. redirect to sign up");
																   FragmentManager fm = getActivity().getSupportFragmentManager();
																	SignUpFragment nextFragment = new SignUpFragment();
																	nextFragment.setFullName(user.getName());
																	
																	TvyoUtilities.log("facebook return map "+user.asMap());
																	// The email key is present only when Facebook
																	// returns it; otherwise the new fragment keeps an
																	// empty email.
																	if(user.asMap().get("email") != null) {
																		nextFragment.setEmail(user.asMap().get("email").toString());
																	}
																	// Setting facebookId here is what carries the
																	// Facebook id through the later pages into
																	// register's facebook_id and hash_key.
																	nextFragment.setFacebookId(user.getId());
																	FragmentTransaction ft = fm.beginTransaction();
																	ft.replace(R.id.login_fragment, nextFragment);
																	ft.addToBackStack("login_fragment");
																	ft.commit();
															   }
														   }
														   else {
															   // Login parameters are reset before the new Facebook
															   // id and session id are stored, so earlier values do
															   // not mix with them.
															   TvyoUtilities.log("facebook login session found.");
															   TvyoUtilities.resetLoginParams(getActivity());
															   ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
															   TvyoUtilities.saveSessionId(response.sessionId);
															   // On the WATCH_LIST tab the Facebook id also becomes
															   // the stored username and that tab is reopened; any
															   // other tab just closes the login fragment.
															   if(((BootstrapActivity)getActivity()).getTabNavigation().getActiveTab() == TabNavigation.WATCH_LIST) {
																	((BootstrapActivity)getActivity()).setFacebookId(user.getId());
																	TvyoUtilities.saveUsername(getActivity(), user.getId());
																	((BootstrapActivity)getActivity()).setUsername(user.getId());
																	((BootstrapActivity)getActivity()).closeLoginFragment();
																	((BootstrapActivity)getActivity()).getTabNavigation().changeTab(TabNavigation.WATCH_LIST);
															   }
															   else {
																   ((BootstrapActivity)getActivity()).closeLoginFragment();
															   }
														   }
													   }
												   }
												   @Override
												   protected void doTask() throws Exception {
													   response = TvyoApi.signIn(nameValuePairs);
												   }
											   };
											   task.execute();
										   }
									   }
									 }
								);
						}
					}
				};
				
				// Each tap builds a new session and makes it the active one before opening it; the
				// open request is tied to this fragment.
				Session session = new Session.Builder(getActivity()).build();
				
				if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
				} 
				Session.setActiveSession(session);
				
				Session.OpenRequest request = new Session.OpenRequest(SignUpFragment.this);
				request.setPermissions(Arrays.asList("email"));      
				request.setCallback(statusCallback);
				session.openForRead(request);
			}
	    });
	    return view;
	}
	
	public View createPage2(LayoutInflater inflater, ViewGroup container) {
	    final View view = inflater.inflate(R.layout.sign_up_type_two, container, false);
	    final EditText passwordInput = (EditText) view.findViewById(R.id.input_pass);
	    passwordInput.setText(this.password);
	    TvyoUtilities.showKeyboard(passwordInput);
	    final EditText password2Input = (EditText) view.findViewById(R.id.input_pass2);
	    // The second field is filled from the same stored password as the first one.
	    password2Input.setText(this.password);
		final View errorText = view.findViewById(R.id.error_text);
	    view.findViewById(R.id.input_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorText.setVisibility(View.GONE);
				view.findViewById(R.id.error_text2).setVisibility(View.GONE);
				// The two entries must match exactly without trimming, and the trimmed length must
				// then be above 3. For example, "abc" twice matches but has length 3 and shows
				// error_text2, while "abcd" against "abcD" shows error_text. The password is
				// stored untrimmed.
				if(passwordInput.getText().toString().equals(password2Input.getText().toString())) {
					TvyoUtilities.log("password length "+passwordInput.getText().toString().trim().length());
					if(passwordInput.getText().toString().trim().length() > 3) {
						password = passwordInput.getText().toString();
						password2 = password2Input.getText().toString();
						changeFragment(3);
					}
					else {
						view.findViewById(R.id.error_text2).setVisibility(View.VISIBLE);
					}
				}
				else {
					errorText.setVisibility(View.VISIBLE);	
				}
			}
	    });
	    return view;
	}
	
	/**
	 * Exactly one of the two checkbox images is visible at a time. It uses getView, so it only
	 * works while this page-3 view exists.
	 */
	private void changeTermAgree(boolean value) {
		getView().findViewById(R.id.terms_checked).setVisibility(value?View.VISIBLE:View.GONE);
		getView().findViewById(R.id.terms_unchecked).setVisibility(value?View.GONE:View.VISIBLE);
		termsAgreed = value;
	}
	
	/**
	 * Fetches the agreement text and shows it as HTML in a WebView dialog; nothing is shown if the
	 * response is null. The positive button marks the terms as agreed and the negative button
	 * changes nothing.
	 */
	private void showTerms() {
		new ProgressAsyncTask(getActivity()) {
			StaticContent response;
			@Override
			protected void onComplete() {
				if(response != null) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

					alert.setTitle(response.title);
					WebView wv = new WebView(getActivity());
					// The content is loaded as utf-8 HTML with no base URL.
					wv.loadDataWithBaseURL(null, response.content, "text/html", "utf-8", null);
					wv.setWebViewClient(new WebViewClient() {
					    @Override
					    public void onPageFinished(WebView view, String url) {
					    }

					    @Override
					    public boolean shouldOverrideUrlLoading(WebView view, String url){
					        view.loadUrl(url);
					        return true;
					    }
					});

					alert.setView(wv);
					alert.setNegativeButton("\u0130ptal", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					  }
					});
					alert.setPositiveButton("Kabul Ediyorum", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							changeTermAgree(true);
						}
					});
					alert.show();
				}
			}
			
			@Override
			protected void doTask() throws Exception {
				response = TvyoApi.getStaticContent("uyelik-sozlesmesi");
			}
		}.execute();

	}
	
	public View createPage3(LayoutInflater inflater, ViewGroup container) {
	    final View view = inflater.inflate(R.layout.sign_up_type_three, container, false);
	    final EditText emailInput = (EditText) view.findViewById(R.id.input_email);
	    emailInput.setText(this.email);
	    TvyoUtilities.showKeyboard(emailInput);
	    final EditText email2Input = (EditText) view.findViewById(R.id.input_email2);
	    email2Input.setText(this.email);
		final View errorText = view.findViewById(R.id.error_text);
		// The checked image unticks the box, the unchecked image ticks it, and tapping the text
		// toggles it.
		view.findViewById(R.id.terms_checked).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTermAgree(false);
			}
	    });
		view.findViewById(R.id.terms_unchecked).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTermAgree(true);
			}
	    });
		view.findViewById(R.id.terms_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTermAgree(!termsAgreed);
			}
	    });
		view.findViewById(R.id.terms_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTerms();
			}
	    });
	    view.findViewById(R.id.input_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email must match its repeat exactly, and its trimmed form must pass
				// checkMailString; both failures show the same error. The terms are checked only
				// after the email is valid.
				if(!emailInput.getText().toString().equals(email2Input.getText().toString()) || !TvyoUtilities.checkMailString(emailInput.getText().toString().trim())) {
					errorText.setVisibility(View.VISIBLE);	
				}
				else {
					if(!termsAgreed) {
						// The alert is kept in alertDialog so a pause cancels it.
						alertDialog = TvyoUtilities.showAlert(getActivity(), "S\u00f6zle\u015fme" , "\u00dcye olmak i\u00e7in s\u00f6zle\u015fmeyi kabul etmelisiniz.");
					}
					else {
						// The trimmed email is stored before register reads it from the field.
						email = emailInput.getText().toString().trim();
						errorText.setVisibility(View.GONE);
						register();
					}
				}
			}
	    });
	    return view;
	}
	
	/**
	 * Shows the success screen, and its button closes the whole login container.
	 */
	public View createPage4(LayoutInflater inflater, ViewGroup container) {
	    final View view = inflater.inflate(R.layout.fragment_sign_up_success, container, false);
	    view.findViewById(R.id.input_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BootstrapActivity)getActivity()).closeLoginFragment();
			}
	    });
	    return view;
	}

	@Override
	public void refreshConnection() {
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	@Override
	public void onPause() {
		// Cancelling here stops a dialog from staying open over a fragment that is no longer in
		// front.
		if(alertDialog != null) {
			alertDialog.cancel();
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Repeats the same cancellation for the stop callback.
		if(alertDialog != null) {
			alertDialog.cancel();
		}
		super.onStop();
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}

}
