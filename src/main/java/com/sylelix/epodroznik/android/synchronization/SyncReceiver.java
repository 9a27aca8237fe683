/*
 * The intent's action string is used as the sync authority, so the alarm must carry the authority
 * as its action. The request always goes to the app's single sync account with empty extras.
 */
package com.sylelix.epodroznik.android.synchronization;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the repeating alarm of addPeriodicSyncECLAIR and requests a sync of the authority that
 * the intent carries as its action.
 */
public class SyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ContentResolver.requestSync(SyncUtils.getSyncAccount(context), intent.getAction(), new Bundle());
	}
}
