// Stands in for the web player's remote-control pairing server (not rebuilt): a plain TCP line relay that keeps and prints the web player's state.
package com.ixsadex.tvyo.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Relay {

	private static String itemId = "";
	private static boolean playing;
	private static boolean fullScreen;
	private static double volume = 1.0;

	static void start() {
		final ServerSocket server;
		try {
			server = new ServerSocket(Settings.REMOTE_PORT, 50, InetAddress.getByName(Settings.API_HOST));
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("[relay] remote control on port " + Settings.REMOTE_PORT + ", PIN " + Settings.REMOTE_PIN);
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						daemon(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "relay");
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve(Socket socket) {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
			boolean loggedIn = false;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty())
					continue;
				String reply;
				if (line.startsWith("login;")) {
					String pin = line.substring("login;".length());
					loggedIn = Settings.REMOTE_PIN.equals(pin);
					reply = (loggedIn ? "ls;1;" : "ls;0;") + pin;
				} else if (!loggedIn) {
					reply = "err;not_logged_in";
				} else {
					reply = command(line);
				}
				out.print(reply + "\n");
				out.flush();
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("line", line);
				params.put("reply", reply);
				Backend.record("relay", "relay " + line + " -> " + reply, params);
				System.out.println("[relay] " + line + " -> " + reply + " | web player: " + state());
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	private static synchronized String command(String line) {
		String[] parts = line.split(";", 2);
		String argument = parts.length > 1 ? parts[1].trim() : "";
		switch (parts[0]) {
		case "play":
			playing = true;
			break;
		case "pause":
			playing = false;
			break;
		case "fullscreen":
			fullScreen = true;
			break;
		case "normalscreen":
			fullScreen = false;
			break;
		case "volume":
			try {
				volume = Math.max(0, Math.min(1, Double.parseDouble(argument)));
			} catch (NumberFormatException e) {
				return "err;bad_volume";
			}
			break;
		case "playVideo":
			if (argument.isEmpty())
				return "err;no_item";
			itemId = argument;
			playing = true;
			break;
		default:
			return "err;unknown_command";
		}
		return "ok;" + line;
	}

	static synchronized void reset() {
		itemId = "";
		playing = false;
		fullScreen = false;
		volume = 1.0;
	}

	static synchronized String state() {
		String label = Catalog.str(Backend.catalog == null ? null : Backend.catalog.item(itemId), "label");
		return (itemId.isEmpty() ? "no video" : "video " + itemId + (label.isEmpty() ? "" : " \"" + label + "\""))
				+ ", " + (playing ? "playing" : "paused") + ", " + (fullScreen ? "full screen" : "normal screen")
				+ ", volume " + String.format(Locale.ROOT, "%.2f", volume);
	}
}
