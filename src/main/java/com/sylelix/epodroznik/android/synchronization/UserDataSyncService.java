/*
 * Builds one UserDataSyncAdapter on the application context, passing true as its second argument,
 * and returns the adapter's binder on every bind.
 */
package com.sylelix.epodroznik.android.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lets the sync framework bind the UserDataSyncAdapter.
 */
public class UserDataSyncService extends Service {

	UserDataSyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		syncAdapter = new UserDataSyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
