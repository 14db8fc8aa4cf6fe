// Stand-in for the Facebook Android SDK 3.x: the signed-in user (never delivered here).
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

	String getId();

	String getName();

	Map<String, Object> asMap();
}
