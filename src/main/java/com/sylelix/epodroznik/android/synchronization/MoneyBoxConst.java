package com.sylelix.epodroznik.android.synchronization;

import android.net.Uri;

public class MoneyBoxConst {
	
	// The authority for the sync adapter's content provider
	public static final String MONEYBOX_AUTHORITY = "com.kolejeslaskie.epodroznik.moneybox.provider";
	/**
	 * Authority used for MoneyBox sync requests and its periodic sync. The URI adds /moneybox.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + MONEYBOX_AUTHORITY + "/moneybox");

	//Intent for sync
    public static final String NEW_TICKETS_COUNT = "pl.epodroznik.moneybox.new";
}
