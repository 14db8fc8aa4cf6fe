package com.ixsadex.tvyo.android.connection;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One connection to the remote-control relay, shared by the remote screens and the list adapters.
 * Commands are UTF-8 lines written from a single worker thread, so they keep their order. Each
 * line the relay sends goes, on the UI thread, to the listener passed with the last command.
 */
public class RemoteSocket
{
	private static RemoteSocket instance;

	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "RemoteSocket");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Socket socket;
	private Writer writer;
	private volatile String password;
	private volatile boolean loggedIn = false;
	private volatile boolean stayConnected = false;
	private volatile Activity activity;
	private volatile RemoteListener listener;
	private AlertDialog dialog;

	private RemoteSocket()
	{
	}

	public static synchronized RemoteSocket getInstance()
	{
		if(instance == null)
		{
			instance = new RemoteSocket();
		}
		return instance;
	}

	/**
	 * The PIN of the last login, or null when there was none.
	 */
	public String getPassword()
	{
		return password;
	}

	public void login(Activity activity, String password, RemoteListener listener)
	{
		this.password = password;
		loggedIn = false;
		send(activity, "login;" + password, listener);
	}

	public void play(Activity activity, RemoteListener listener)
	{
		send(activity, "play", listener);
	}

	public void pause(Activity activity, RemoteListener listener)
	{
		send(activity, "pause", listener);
	}

	public void fullScreen(Activity activity, RemoteListener listener)
	{
		send(activity, "fullscreen", listener);
	}

	public void normalScreen(Activity activity, RemoteListener listener)
	{
		send(activity, "normalscreen", listener);
	}

	/**
	 * level runs from 0.0 to 1.0.
	 */
	public void volume(Activity activity, float level)
	{
		send(activity, "volume;" + level, null);
	}

	public void playVideo(Activity activity, String itemId)
	{
		send(activity, "playVideo;" + itemId, null);
	}

	public boolean isStayConnected()
	{
		return stayConnected;
	}

	public void setStayConnected(boolean stayConnected)
	{
		this.stayConnected = stayConnected;
	}

	/**
	 * True while a login has succeeded on the open connection and the remote is switched on. The
	 * adapters then send videos to the web player instead of playing them here.
	 */
	public boolean isActive()
	{
		return loggedIn && stayConnected;
	}

	public void showSwitchConnectedAlert(Activity activity)
	{
		hideDialog();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("Kumanda kapalı");
		alertDialogBuilder
				.setMessage("Komut gönderebilmek için lütfen kumandayı açın.")
				.setCancelable(true)
				.setPositiveButton(activity.getResources().getString(R.string.dialog_ok), null);
		dialog = alertDialogBuilder.create();
		dialog.show();
	}

	public void hideDialog()
	{
		if(dialog != null)
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	/**
	 * The listener and activity are replaced before the line is queued, so replies to this
	 * command reach this listener; a null listener drops them.
	 */
	private void send(Activity activity, final String command, RemoteListener listener)
	{
		this.activity = activity;
		this.listener = listener;
		sender.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(socket == null)
					{
						connect();
						// A new connection has no login yet. The remembered PIN is sent again so
						// that control commands still work after the relay dropped the old one.
						if(!command.startsWith("login;") && password != null)
						{
							write("login;" + password);
						}
					}
					write(command);
				}
				catch(IOException e)
				{
					TvyoUtilities.log("Remote socket error: " + e.getMessage());
					close(socket);
				}
			}
		});
	}

	private void connect() throws IOException
	{
		TvyoUtilities.log("Remote socket connecting to " + TvyoConstants.REMOTE_HOST + ":" + TvyoConstants.REMOTE_PORT);
		final Socket newSocket = new Socket(TvyoConstants.REMOTE_HOST, TvyoConstants.REMOTE_PORT);
		writer = new OutputStreamWriter(newSocket.getOutputStream(), "UTF-8");
		socket = newSocket;
		Thread reader = new Thread("RemoteSocketReader")
		{
			@Override
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), "UTF-8"));
					String line;
					while((line = in.readLine()) != null)
					{
						received(line);
					}
				}
				catch(IOException e)
				{
					TvyoUtilities.log("Remote socket closed: " + e.getMessage());
				}
				sender.execute(new Runnable()
				{
					@Override
					public void run()
					{
						close(newSocket);
					}
				});
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void write(String line) throws IOException
	{
		TvyoUtilities.log("Remote socket send: " + line);
		writer.write(line + "\n");
		writer.flush();
	}

	/**
	 * Runs on the worker thread. Closing the current socket also ends its login.
	 */
	private void close(Socket closing)
	{
		if(closing == null)
		{
			return;
		}
		try
		{
			closing.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		if(closing == socket)
		{
			socket = null;
			writer = null;
			loggedIn = false;
		}
	}

	/**
	 * Runs on the reader thread.
	 */
	private void received(final String data)
	{
		TvyoUtilities.log("Remote socket received: " + data);
		if(data.startsWith("ls;1;"))
		{
			loggedIn = true;
		}
		else if(data.startsWith("ls;0;"))
		{
			loggedIn = false;
		}
		final RemoteListener currentListener = listener;
		Activity currentActivity = activity;
		if(currentListener != null && currentActivity != null)
		{
			currentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					currentListener.onMessage(data, null);
				}
			});
		}
	}
}
