// Stand-in for the Facebook Android SDK 3.x: the response of a request, which carries nothing here.
package com.facebook;

public class Response {

	Response() {
	}
}
