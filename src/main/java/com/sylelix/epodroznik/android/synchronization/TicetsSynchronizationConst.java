package com.sylelix.epodroznik.android.synchronization;

import android.net.Uri;

public class TicetsSynchronizationConst {

	// The authority for the sync adapter's content provider
	public static final String TICKETS_AUTHORITY = "com.kolejeslaskie.epodroznik.tickets.provider";
	/**
	 * Authority used for ticket sync requests and both periodic ticket syncs. The URI adds
	 * /tickets.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + TICKETS_AUTHORITY + "/tickets");

	//Intent for sync
    public static final String NEW_TICKETS_COUNT = "pl.epodroznik.tickets.new";

}
