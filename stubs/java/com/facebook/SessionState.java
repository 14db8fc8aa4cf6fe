// Stand-in for the Facebook Android SDK 3.x: the session states this stand-in uses.
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	CLOSED_LOGIN_FAILED
}
