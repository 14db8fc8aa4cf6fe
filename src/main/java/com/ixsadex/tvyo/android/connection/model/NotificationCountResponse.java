/*
 * ActionResponse adding the notification_count number; as a boxed Long it is null, not 0, when the
 * key is absent.
 */
package com.ixsadex.tvyo.android.connection.model;

import com.google.gson.annotations.SerializedName;

public class NotificationCountResponse extends ActionResponse {
    @SerializedName("notification_count")
    public Long notificationCount;

	public NotificationCountResponse() {
		super();
	}
}
