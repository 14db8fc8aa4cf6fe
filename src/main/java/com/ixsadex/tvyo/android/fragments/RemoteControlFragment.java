/*
 * Shows a remote control screen whose buttons send play, pause, full-screen, normal-screen and
 * volume commands through the shared RemoteSocket singleton. A stay-connected flag on that
 * singleton gates the play, pause and screen buttons: while it is cleared, a tap shows the
 * socket's switch-connected alert and sends nothing. The on/off images flip that flag, and turning
 * it off also switches to the remote login tab. Play/pause and full/normal screen are each a pair
 * of images, and a sent command hides the tapped image and shows its partner.
 */
package com.ixsadex.tvyo.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.activities.BootstrapActivity;
import com.ixsadex.tvyo.android.activities.TabNavigation;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;
import com.ixsadex.tvyo.android.connection.RemoteListener;
import com.ixsadex.tvyo.android.connection.RemoteSocket;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import io.socket.IOAcknowledge;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteControlFragment extends TrackedFragment {

	private Timer alertTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flag is set before the two visibility checks below read it, so the on/off toggle is
		// laid out from the value just written.
		RemoteSocket.getInstance().setStayConnected(true);
		final View view = inflater.inflate(R.layout.fragment_remote_control, container, false);

		final ImageView remoteOn = (ImageView) view.findViewById(R.id.remote_on);
		remoteOn.setVisibility(RemoteSocket.getInstance().isStayConnected() ? View.VISIBLE : View.GONE);
		
		final ImageView remoteOff = (ImageView) view.findViewById(R.id.remote_off);
		remoteOff.setVisibility(RemoteSocket.getInstance().isStayConnected() ? View.GONE : View.VISIBLE);
		remoteOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag makes the command buttons show the switch-connected alert
				// instead of sending, until remoteOff sets it again.
				RemoteSocket.getInstance().setStayConnected(false);
				remoteOff.setVisibility(View.VISIBLE);
				remoteOn.setVisibility(View.GONE);
				((BootstrapActivity) getActivity()).getTabNavigation().changeTab(TabNavigation.REMOTE_LOGIN_SCREEN);
			}
		});
		remoteOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RemoteSocket.getInstance().setStayConnected(true);
				remoteOn.setVisibility(View.VISIBLE);
				remoteOff.setVisibility(View.GONE);
			}
		});

		final ImageView playBtn = (ImageView) view.findViewById(R.id.remote_play);
		final ImageView pauseBtn = (ImageView) view.findViewById(R.id.remote_pause);

		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The images swap only after a command was sent; while the flag is clear, neither
				// image changes.
				if (RemoteSocket.getInstance().isStayConnected()) {
					// A null listener sends the command without handling any reply.
					RemoteSocket.getInstance().play(getActivity(), null);
					pauseBtn.setVisibility(View.VISIBLE);
					playBtn.setVisibility(View.GONE);
				} else {
					RemoteSocket.getInstance().showSwitchConnectedAlert(getActivity());
				}

			}
		});

		pauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (RemoteSocket.getInstance().isStayConnected()) {
					RemoteSocket.getInstance().pause(getActivity(), null);
					pauseBtn.setVisibility(View.GONE);
					playBtn.setVisibility(View.VISIBLE);
				} else {
					RemoteSocket.getInstance().showSwitchConnectedAlert(getActivity());
				}
			}
		});

		final ImageView btnToFullScreen = (ImageView) view.findViewById(R.id.remote_full_screen);
		final ImageView btnToNormalScreen = (ImageView) view.findViewById(R.id.remote_normal_screen);

		btnToFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RemoteSocket.getInstance().isStayConnected()) {
					RemoteSocket.getInstance().fullScreen(getActivity(), null);
					btnToNormalScreen.setVisibility(View.VISIBLE);
					btnToFullScreen.setVisibility(View.GONE);
				} else {
					RemoteSocket.getInstance().showSwitchConnectedAlert(getActivity());
				}
			}
		});

		btnToNormalScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RemoteSocket.getInstance().isStayConnected()) {
					RemoteSocket.getInstance().normalScreen(getActivity(), null);
					btnToNormalScreen.setVisibility(View.GONE);
					btnToFullScreen.setVisibility(View.VISIBLE);
				} else {
					RemoteSocket.getInstance().showSwitchConnectedAlert(getActivity());
				}
			}
		});

		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// The second logged value uses integer division, so a progress of 57 logs 0 there,
				// while the volume sent below is 0.57.
				TvyoUtilities.log("Progress >>>>>>>>>> " + bar.getProgress() +" <<< " + (bar.getProgress()/100));
				// Boxing the progress into a Float before dividing keeps the fraction; with the
				// SeekBar's default max of 100 this sends 0.0 to 1.0.
				RemoteSocket.getInstance().volume(getActivity(),  Float.valueOf(bar.getProgress())/100);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

			}
		});

		return view;
	}

	/**
	 * The reply listener only writes a log line; unlike the play button, this method does not swap
	 * any image visibility.
	 */
	public void play() throws URISyntaxException {
		RemoteSocket.getInstance().play(getActivity(), new RemoteListener() {

			@Override
			public void onMessage(String data, IOAcknowledge ack) {
				TvyoUtilities.log("Login basarili. Yeni sayfaya geç");
			}
		});
	}

	public void pause() throws URISyntaxException {
		// The empty listener accepts a reply and ignores it.
		RemoteSocket.getInstance().pause(getActivity(), new RemoteListener() {

			@Override
			public void onMessage(String data, IOAcknowledge ack) {

			}
		});
	}

	@Override
	public void refreshConnection() {

	}
	
	/**
	 * Arms a one-shot connection-problem dialog 3500 ms ahead on a new Timer. The task runs on the
	 * timer's own thread, so the dialog is posted to the UI thread, and exceptions thrown while
	 * posting, such as from a null activity, are printed rather than thrown.
	 */
	private void setAlertTimer() {
		alertTimer = new Timer();
		alertTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showAlert(
									getActivity().getResources().getString(
											R.string.dialog_title_socket_connection_problem), 
									getActivity().getResources().getString(R.string.dialog_message_socket_connection_problem));
							// Cancelling after the dialog is shown ends this Timer's thread, since
							// its single task has run.
							alertTimer.cancel();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 3500);
	}
	
	/**
	 * The dialog cannot be dismissed with back or an outside tap, only with its OK button, whose
	 * listener does nothing beyond the default dismiss.
	 */
	private void showAlert(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getActivity().getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Expects a value already scaled the way the seekbar scales it, progress divided by 100.
	 */
	public void volume(float volValue) throws URISyntaxException {
		RemoteSocket.getInstance().volume(getActivity(), volValue);
		
	}

}
