package com.ixsadex.tvyo.android.connection;

import io.socket.IOAcknowledge;

/**
 * Receives each line the remote-control relay sends. RemoteSocket calls it on the UI thread.
 */
public interface RemoteListener
{
	void onMessage(String data, IOAcknowledge ack);
}
