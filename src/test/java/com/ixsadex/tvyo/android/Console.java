package com.ixsadex.tvyo.android;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

/**
 * The start console (./start): the app under Robolectric with the backend replacement, used from standard input one
 * command a line (README), with the device's media player; each command is followed by the screen it leads to. Ends at quit or at the end of input.
 * Without Robolectric's Conscrypt the app's HTTPS client uses the JDK's TLS, which trusts the backend's keystore.
 */
@RunWith(TvyoTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Console {

	@Test
	public void run() throws Exception {
		PrintStream out = System.out;
		out.println();
		Host host = new Host().mediaPlayer().launch();
		out.print(host.screen());
		out.flush();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; host.activity() != null && (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.equals("quit")) {
				break;
			}
			out.println("> " + line);
			try {
				out.print(host.run(line));
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				out.println("? " + e.getMessage());
			} catch (RuntimeException e) {
				out.println("! the app failed: " + e);
				e.printStackTrace();
				out.print(host.screen());
			}
			out.flush();
		}
	}
}
