/*
 * Shows the sign-in screen inside the activity's login container and signs the user in by one of
 * two routes: a username with an MD5-hashed password, or a Facebook account. Both routes post to
 * TvyoApi.signIn from a ProgressAsyncTask. On a result, the session and user details are stored
 * through TvyoUtilities and BootstrapActivity, the login container is closed, and the app resumes
 * what asked for the sign-in: the watch-list tab, a pending item's details, a pending live channel
 * request, a re-opened add-to-list screen, or settings. A Facebook user without a server session,
 * and with nothing pending, is sent to a sign-up screen prefilled from the Graph user. The itemId
 * and liveChannelFragment fields are package-visible and are read when the result arrives, while
 * rememberMe is toggled on screen and read after a password login.
 */
package com.ixsadex.tvyo.android.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.asynctasks.GetDetailsAsyncTask;
import com.ixsadex.tvyo.android.asynctasks.ProgressAsyncTask;
import com.ixsadex.tvyo.android.connection.TvyoApi;
import com.ixsadex.tvyo.android.connection.model.UserInfo;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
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

public class SignInFragment extends TrackedFragment {

    private EditText usernameEditText;
    private EditText passwordEditText;

    /**
     * Last Graph user returned by Facebook; the login result reads its name, id and email map to
     * prefill the sign-up screen.
     */
    private GraphUser user;

    /**
     * Starts true, so the checked image shows first; after a password login it decides whether the
     * password hash is saved through TvyoUtilities or only handed to the activity.
     */
    private boolean rememberMe = true;
    private ImageView rememberCheckedImage;
    private ImageView rememberUnCheckedImage;
    /**
     * Public no-argument constructor, which Android needs to re-create the fragment.
     */
    public SignInFragment() {

    }
    /**
     * Used together with BootstrapActivity.liveChannel: when both are non-null and nothing else is
     * pending, a successful login calls its initRequest.
     */
    LiveChannelFragment liveChannelFragment = null;
    /**
     * Pending item to open after sign-in; GetDetailsAsyncTask is started for it with "gcm", and it
     * is then set to null so a later sign-in does not open it again.
     */
    String itemId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container,
                false);
        // The sign-in screen lives in the login_fragment container, which is shown here while
        // main_content is hidden.
        getActivity().findViewById(R.id.login_fragment).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.main_content).setVisibility(View.GONE);

        usernameEditText = (EditText) view.findViewById(R.id.input_user);
        // The keyboard is opened for the username field at once, so typing can start without a
        // tap.
        TvyoUtilities.showKeyboard(this.usernameEditText);
        passwordEditText = (EditText) view.findViewById(R.id.input_pass);

        rememberCheckedImage = (ImageView) view.findViewById(R.id.remember_me_checked);
        rememberUnCheckedImage = (ImageView) view.findViewById(R.id.remember_me_unchecked);


        view.findViewById(R.id.forgot_pass_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                // Replacing inside the login container with the "login_fragment" back-stack entry
                // lets Back return to this screen.
                fragmentTransaction.replace(R.id.login_fragment,
                        forgotPasswordFragment);
                fragmentTransaction.addToBackStack("login_fragment");
                fragmentTransaction.commit();
            }
        });

        // Must run after both remember-me images are looked up, since changeRememberMe sets their
        // visibility and would get null references before that.
        changeRememberMe(this.rememberMe);
        //init remember me button
        view.findViewById(R.id.remember_me_wrapper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the current value and redraws the two images.
                changeRememberMe(!rememberMe);
            }
        });

        view.findViewById(R.id.facebook_connect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every Facebook session state change; only an opened session goes on to
                // request the user's own Graph profile.
                Session.StatusCallback statusCallback = new Session.StatusCallback()
                {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        TvyoUtilities.log("facebook session opened: "+session.isOpened());
                        if(session.isOpened())
                        {
                            Request.executeMeRequestAsync(session,
                                    new Request.GraphUserCallback() {

                                        @Override
                                        public void onCompleted(GraphUser user, Response response) {
                                            // A null user, such as from a failed Graph request,
                                            // ends the Facebook flow without any message.
                                            if (user != null) {
                                                SignInFragment.this.user = user;
                                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                                // Unlike login(), this request carries no username
                                                // or password, only the Facebook id and a hash of
                                                // that id from TvyoUtilities.hashParam.
                                                nameValuePairs.add(new BasicNameValuePair("facebook_id", user.getId()));
                                                nameValuePairs.add(new BasicNameValuePair("hash_key", TvyoUtilities.hashParam(user.getId())));

                                                ProgressAsyncTask loginTask = new ProgressAsyncTask(getActivity()) {
                                                    // Written by doTask and read by onComplete; when it
                                                    // stays null, nothing further happens.
                                                    UserInfo response;

                                                    @Override
                                                    protected void onComplete() {
                                                        if (response != null) {
                                                            // No session id from the server: the Facebook id is
                                                            // still stored as username and Facebook id for a
                                                            // watch-list, pending-item or live-channel return,
                                                            // otherwise the user is sent to sign up.
                                                            if (response.sessionId == null) {
                                                                if(((BootstrapActivity)getActivity()).getTabNavigation().getActiveTab() == TabNavigation.WATCH_LIST){
                                                                    ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
                                                                    TvyoUtilities.saveUsername(getActivity(), user.getId());
                                                                    ((BootstrapActivity)getActivity()).setUsername(user.getId());
                                                                    ((BootstrapActivity)getActivity()).closeLoginFragment();
                                                                    ((BootstrapActivity)getActivity()).getTabNavigation().changeTab(TabNavigation.WATCH_LIST);
                                                                }
                                                                else if(itemId != null){
                                                                    ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
                                                                    TvyoUtilities.saveUsername(getActivity(), user.getId());
                                                                    ((BootstrapActivity)getActivity()).setUsername(user.getId());
                                                                    ((BootstrapActivity)getActivity()).closeLoginFragment();

                                                                    // Details for the pending item open only after the
                                                                    // login container is closed, so they appear in the
                                                                    // main content.
                                                                    GetDetailsAsyncTask detailsTask = new GetDetailsAsyncTask(
                                                                            getActivity(), R.string.progress, true, itemId, "gcm");
                                                                    detailsTask.execute();
                                                                    itemId = null;

                                                                }
                                                                else {
                                                                    // Both the static live channel and this fragment's
                                                                    // reference are required; the return skips the
                                                                    // sign-up fallback below, while an exception from
                                                                    // initRequest falls through to it.
                                                                    if(BootstrapActivity.liveChannel != null && liveChannelFragment != null){
                                                                        ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
                                                                        TvyoUtilities.saveUsername(getActivity(), user.getId());
                                                                        ((BootstrapActivity)getActivity()).setUsername(user.getId());
                                                                        ((BootstrapActivity)getActivity()).closeLoginFragment();
                                                                        try {
                                                                            liveChannelFragment.initRequest(getActivity());
                                                                            return;
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                    // falls back to sign up when the live channel request fails
                                                                    TvyoUtilities.log("facebook login no session. redirect to sign up");
                                                                    FragmentManager fm = getActivity().getSupportFragmentManager();

                                                                    SignUpFragment signUpFragment = new SignUpFragment();
                                                                    // Name, email and Facebook id are copied into the
                                                                    // sign-up screen so the user does not retype them.
                                                                    signUpFragment.setFullName(SignInFragment.this.user.getName());
                                                                    TvyoUtilities.log("facebook return map " + SignInFragment.this.user.asMap());
                                                                    // Email is set only when the Graph map holds a
                                                                    // non-null "email" entry, which depends on the email
                                                                    // permission asked for at openForRead.
                                                                    if (SignInFragment.this.user.asMap().get("email") != null)
                                                                        signUpFragment.setEmail(SignInFragment.this.user.asMap().get("email").toString());
                                                                    signUpFragment.setFacebookId(SignInFragment.this.user.getId());

                                                                    FragmentTransaction ft = fm.beginTransaction();
                                                                    ft.replace(R.id.login_fragment, signUpFragment);
                                                                    ft.addToBackStack("login_fragment");
                                                                    ft.commit();

                                                                }
                                                            } else {
                                                                TvyoUtilities.log("facebook login session found.");

                                                                // Earlier login parameters are reset before the new
                                                                // session id and Facebook id are stored.
                                                                TvyoUtilities.resetLoginParams(getActivity());
                                                                ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
                                                                TvyoUtilities.saveSessionId(response.sessionId);

                                                                if (((BootstrapActivity)getActivity()).getTabNavigation().getActiveTab() == TabNavigation.WATCH_LIST) {
                                                                    ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
                                                                    TvyoUtilities.saveUsername(getActivity(), user.getId());
                                                                    ((BootstrapActivity)getActivity()).setUsername(user.getId());
                                                                    ((BootstrapActivity)getActivity()).closeLoginFragment();
                                                                    ((BootstrapActivity)getActivity()).getTabNavigation().changeTab(TabNavigation.WATCH_LIST);

                                                                } else if (itemId != null) {
                                                                    ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
                                                                    TvyoUtilities.saveUsername(getActivity(), user.getId());
                                                                    ((BootstrapActivity)getActivity()).setUsername(user.getId());
                                                                    ((BootstrapActivity)getActivity()).closeLoginFragment();
                                                                    GetDetailsAsyncTask detailsTask = new GetDetailsAsyncTask(getActivity(), R.string.progress, true, itemId, "gcm");
                                                                    detailsTask.execute();
                                                                    itemId = null;
                                                                }
                                                                else {
                                                                    // Same live-channel resume as the no-session branch,
                                                                    // but a failure here falls through to closing the
                                                                    // login screen rather than to sign up.
                                                                    if(BootstrapActivity.liveChannel != null && liveChannelFragment != null) {
                                                                        ((BootstrapActivity)getActivity()).setFacebookId(user.getId());
                                                                        TvyoUtilities.saveUsername(getActivity(), user.getId());
                                                                        ((BootstrapActivity)getActivity()).setUsername(user.getId());
                                                                        ((BootstrapActivity)getActivity()).closeLoginFragment();
                                                                        try {
                                                                            liveChannelFragment.initRequest(getActivity());
                                                                            return;
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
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
                                                loginTask.execute();
                                            }
                                        }
                                    });
                        }
                    }
                };
                // Building a new session and making it active before opening it matters:
                // onActivityResult forwards the Facebook login result to
                // Session.getActiveSession(), so the active one must be this session.
                Session session = new Session.Builder(getActivity()).build();
                SessionState.CREATED_TOKEN_LOADED.equals(session.getState());
                Session.setActiveSession(session);
                // The open request is tied to this fragment, so the Facebook login activity's
                // result returns to this fragment's onActivityResult.
                Session.OpenRequest openRequest = new Session.OpenRequest(SignInFragment.this);
                // Only the "email" read permission is asked for; without it the Graph map may lack
                // an email and sign-up gets none.
                openRequest.setPermissions(Arrays.asList("email"));
                openRequest.setCallback(statusCallback);
                session.openForRead(openRequest);

            }
        });

        // Submit starts the username and password login.
        view.findViewById(R.id.input_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInFragment.this.login();
            }
        });

        view.findViewById(R.id.signup_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                SignUpFragment signUpFragment = new SignUpFragment();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                // Plain sign-up with no prefilled data, kept on the back stack so Back returns to
                // sign in.
                fragmentTransaction.replace(R.id.login_fragment, signUpFragment);
                fragmentTransaction.addToBackStack("login_fragment");
                fragmentTransaction.commit();
            }
        });
        return view;
    }

    /**
     * Stores the new value and shows exactly one of the two images: checked when true, unchecked
     * when false.
     */
    private void changeRememberMe(boolean rememberMe) {
        TvyoUtilities.log("change remember me "+rememberMe);
        this.rememberMe = rememberMe;
        this.rememberCheckedImage.setVisibility(this.rememberMe ? View.VISIBLE : View.GONE);
        this.rememberUnCheckedImage.setVisibility(this.rememberMe ? View.GONE : View.VISIBLE);
    }

    /**
     * Required by TrackedFragment; the sign-in screen has nothing to refresh.
     */
    @Override
    public void refreshConnection() {

    }

    /**
     * Username and password sign-in; the server reply decides between an error screen and the
     * post-login navigation in onComplete.
     */
    private void login() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        final String username = usernameEditText.getText().toString();
        // The password is MD5-hashed and lowercased before it is sent or stored, so the plain text
        // is not kept past this method.
        final String password = TvyoUtilities.md5(passwordEditText
                .getText().toString()).toLowerCase();
        TvyoUtilities.log("login password hashed");
        nameValuePairs.add(new BasicNameValuePair("username", username));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        // Both Facebook keys are sent with empty values, keeping the same parameter names as the
        // Facebook path.
        nameValuePairs.add(new BasicNameValuePair("facebook_id", ""));
        nameValuePairs.add(new BasicNameValuePair("hash_key", ""));
        ProgressAsyncTask loginTask = new ProgressAsyncTask(getActivity()) {
            UserInfo response;

            @Override
            protected void onComplete() {
                if(response != null){
                    // A null session id counts as a failed login; the server's message is shown on
                    // an error screen in the login container.
                    if(response.sessionId == null){
                        String title = "";
                        String message = response.message;
                        // When the server message equals the WRONG_PASS code, a fixed title and
                        // message replace it; any other message is shown as sent with an empty
                        // title.
                        if (TvyoConstants.ErrorCode.WRONG_PASS.getCode()
                                .equals(response.message)) {
                            title = "Girmiş olduğunuz bilgiler doğru değil.";
                            message = "tvyo hesap bilgilerinizi kullanarak tekrar giriş yapın.";
                        }
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        ErrorFragment errorFragment = new ErrorFragment();
                        errorFragment.setTitle(title);
                        errorFragment.setMessage(message);
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.login_fragment, errorFragment);
                        ft.addToBackStack("login_fragment");
                        ft.commit();
                    }
                    else{
                        // Old login parameters are cleared before the new session id is saved, so
                        // nothing from a previous account remains.
                        TvyoUtilities.resetLoginParams(getActivity());
                        TvyoUtilities.saveSessionId(response.sessionId);

                        // With remember-me on, username and password hash are saved through
                        // TvyoUtilities; otherwise the username is saved and both values are only
                        // handed to the activity.
                        if(rememberMe){
                            TvyoUtilities.saveUsername(getActivity(), username);
                            TvyoUtilities.savePassword(password);
                        }
                        else{
                            // Without remember-me the password hash is kept for this run only; the
                            // stored username still tells the visitor limit that a member is in.
                            TvyoUtilities.saveUsername(getActivity(), username);
                            ((BootstrapActivity)getActivity()).setUsername(username);
                            ((BootstrapActivity)getActivity()).setPassword(password);
                        }
                        TvyoUtilities.log("login successful");
                        ((BootstrapActivity)getActivity()).closeLoginFragment();

                        // Timestamps are sent on a separate background task with the new session
                        // id, and do not hold up the navigation below.
                        SignInFragment.this.sendTimeStamps(response.sessionId);

                        // GCM registration runs after each successful password login.
                        BootstrapActivity.registerGCM();

                        // If the watch-list tab was active, it is selected again and none of the
                        // other resume steps run.
                        if(((BootstrapActivity)getActivity()).getTabNavigation().getActiveTab() == TabNavigation.WATCH_LIST) {
                            ((BootstrapActivity)getActivity()).getTabNavigation().changeTab(TabNavigation.WATCH_LIST);

                        }
                        else {
                            // Order of precedence after login: pending item, then live channel,
                            // then a visible add-to-list screen, then settings.
                            if(itemId != null){
                                GetDetailsAsyncTask detailsTask = new GetDetailsAsyncTask(
                                        getActivity(), R.string.progress, true, itemId, "gcm");
                                detailsTask.execute();
                                itemId = null;
                            }
                            else if(BootstrapActivity.liveChannel != null && liveChannelFragment != null){
                                try {
                                    liveChannelFragment.initRequest(getActivity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // When the live-channel request throws, the fragment is told
                                    // through adNotFound instead of being left waiting.
                                    liveChannelFragment.adNotFound(getActivity());
                                }
                            }
                            else if(getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AddToListFragment){
                                // closeLoginFragment popped the add-to-list screen that asked for the sign-in: open it again
                                AddToListFragment current = (AddToListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content);
                                // A new AddToListFragment copies the item id and name of the one
                                // found in main content and replaces it, so the screen is shown
                                // fresh after sign-in.
                                AddToListFragment fragment = new AddToListFragment();
                                fragment.setItemId(current.getItemId());
                                fragment.setName(current.getName());
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.main_content, fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                            else{
                                // With nothing pending, settings open in the main content, with a
                                // back-stack entry.
                                SettingsFragment fragment = new SettingsFragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.replace(R.id.main_content, fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }

                            // The visitor limit reset follows each of the four branches above, but
                            // not the watch-list case.
                            TvyoApplication tvyoApplication = new TvyoApplication();
                            tvyoApplication.resetVisitorLimit();
                        }
                    }
                }
            }

            @Override
            protected void doTask() throws Exception {
                // Runs off the main thread; an exception leaves response null, so onComplete skips
                // all handling.
                response = TvyoApi.signIn(nameValuePairs);
            }
        };
        loginTask.execute();
    }

    /**
     * Sends timestamps for the given session without showing progress; exceptions are printed and
     * otherwise ignored.
     */
    private void sendTimeStamps(final String sessionId){
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Void doInBackground(Object... params) {
                try {
                    TvyoApi.sendTimeStamps(getActivity(), sessionId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is returned, and onPostExecute does nothing with the result.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }

        }.execute();
    }

    public void onPause() {
        super.onPause();

    }

    public void onStop() {
        super.onStop();

    }

    /**
     * Forwards the Facebook login activity's result to the active session so it can finish opening
     * and fire statusCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TvyoUtilities.log("login onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }
}
