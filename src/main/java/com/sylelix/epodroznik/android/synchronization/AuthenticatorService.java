/*
 * Builds one Authenticator per service instance in onCreate, and every bind returns that
 * authenticator's binder. AccountManager reaches it through the
 * android.accounts.AccountAuthenticator action.
 */
package com.sylelix.epodroznik.android.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lets AccountManager bind the Authenticator.
 */
public class AuthenticatorService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
