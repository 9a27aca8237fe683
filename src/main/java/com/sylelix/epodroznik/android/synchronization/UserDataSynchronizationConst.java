package com.sylelix.epodroznik.android.synchronization;

import android.net.Uri;

/**
 * Authority for user data sync. turnOFFPeriodicSync removes its periodic sync.
 */
public class UserDataSynchronizationConst {

	// The authority for the sync adapter's content provider
	public static final String USER_DATA_AUTHORITY = "com.kolejeslaskie.epodroznik.userdata.provider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + USER_DATA_AUTHORITY + "/tickets");
}
