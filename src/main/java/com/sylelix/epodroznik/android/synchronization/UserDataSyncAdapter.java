/*
 * Runs the user-data sync on the sync framework's thread. When nobody is logged in, it first asks
 * AccountManager for a token, then synchronizes the payer and the holder list through
 * UserDataSynchronizer. Outcomes are reported only through SyncResult counters, which the
 * framework uses to decide on retries, and errors are logged rather than thrown.
 */
package com.sylelix.epodroznik.android.synchronization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.sylelix.epodroznik.android.EPApplication;
import com.sylelix.epodroznik.android.datastore.IEPDataStore;

import java.io.IOException;

import outer.ALog;

public class UserDataSyncAdapter extends AbstractThreadedSyncAdapter {

	private static final String TAG = UserDataSyncAdapter.class.getCanonicalName();
	private IEPDataStore dataStore;
	private Context context;

	/**
	 * 
	 * SyncAdapter constructor.
	 * 
	 * @param context
	 *            Application context.
	 * @param autoInitialize
	 *            Auto initialize.
	 */
	public UserDataSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		this.dataStore = EPApplication.getDataStore(context);
		this.context = context;
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

		if (!EPApplication.isUserLoggedIn()) {
			AccountManager accountManager = AccountManager.get(context);
			try {
				// Passing true lets AccountManager notify the user when credentials are needed;
				// failures only increase the auth or IO counters, and the sync continues.
				accountManager.blockingGetAuthToken(account, Authenticator.AUTHTOKEN_TYPE, true);
			} catch (OperationCanceledException e) {
				syncResult.stats.numAuthExceptions++;
			} catch (AuthenticatorException e) {
				syncResult.stats.numAuthExceptions++;
			} catch (IOException e) {
				syncResult.stats.numIoExceptions++;
			}

		}

		try {
			// A failed sync of a logged-in user is counted as an IO error, so the sync is retried.
			if (!synchronizeUserData() && this.dataStore.isUserLogged())
				syncResult.stats.numIoExceptions++;
		} catch (InterruptedException e) {
			syncResult.stats.numIoExceptions++;
			// The interrupt flag is restored so code further up the sync thread can still see the
			// interruption.
			Thread.currentThread().interrupt();
			this.onWebServiceException(e);
		}
	}

	public boolean synchronizeUserData() throws InterruptedException {
		// Returns false without contacting the server when no user is logged in, and onPerformSync
		// does not count that case as an error.
		if (!this.dataStore.isUserLogged()) {
			return false;
		}
		try {
			// The && short-circuits, so the holder list is synchronized only after the payer
			// succeeds; any exception yields false.
			return UserDataSynchronizer.synchronizePayer() && UserDataSynchronizer.synchronizeHolderList();
		} catch (Exception e) {
			this.onWebServiceException(e);
			return false;
		}
	}
	
	public void onWebServiceException(Exception e) {
		ALog.e(TAG, e);
	}

}
