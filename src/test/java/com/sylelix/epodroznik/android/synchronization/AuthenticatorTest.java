/*
 * Robolectric tests of Authenticator and its service. They check that the manifest routes the
 * AccountAuthenticator bind action to AuthenticatorService and that binding yields a binder. They
 * check that adding an account, or asking for a token that is not cached, answers with a
 * LoginActivity intent. They also check what getAuthToken and hasFeatures answer for a cached
 * token and for other inputs.
 */
package com.sylelix.epodroznik.android.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.sylelix.epodroznik.android.EPApplication;
import com.sylelix.epodroznik.android.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

	private final EPApplication app = (EPApplication) RuntimeEnvironment.getApplication();
	private final Authenticator authenticator = new Authenticator(app);

	@Test
	public void serviceDeclaredForAccountManagerBindsTheAuthenticator() {
		Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
		// queryIntentServices reads the manifest, so this fails if the service declaration or its
		// intent filter is removed.
		assertEquals(AuthenticatorService.class.getName(), app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
		assertNotNull(Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));
	}

	@Test
	public void addAccountAndMissingTokenOpenLoginActivity() throws Exception {
		// The addAccount intent is marked with IS_ADDING_ACCOUNT. The getAuthToken intent carries
		// the requested type as AUTH_TYPE, which LoginActivity uses when storing the token.
		Intent intent = authenticator.addAccount(null, Authenticator.AUTHTOKEN_TYPE, "Full access", null, null).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("IS_ADDING_ACCOUNT", false));

		intent = authenticator.getAuthToken(null, SyncUtils.getSyncAccount(app), "Full access", null).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Full access", intent.getStringExtra("AUTH_TYPE"));
	}

	@Test
	public void cachedTokenIsReturnedAndOtherTypesGetTheErrorBundle() throws Exception {
		Account account = SyncUtils.getSyncAccount(app);
		// With a token already in AccountManager, getAuthToken answers it directly instead of
		// opening the login screen.
		AccountManager.get(app).setAuthToken(account, "Read only", "cached-token");
		Bundle result = authenticator.getAuthToken(null, account, "Read only", null);
		assertEquals("cached-token", result.getString(AccountManager.KEY_AUTHTOKEN));
		assertEquals(account.name, result.getString(AccountManager.KEY_ACCOUNT_NAME));

		// Asking with Authenticator.AUTHTOKEN_TYPE as the token type answers an error message and
		// no login intent, unlike "Full access" without a cached token.
		result = authenticator.getAuthToken(null, account, Authenticator.AUTHTOKEN_TYPE, null);
		assertEquals("invalid authTokenType", result.getString(AccountManager.KEY_ERROR_MESSAGE));
		assertNull(result.getParcelable(AccountManager.KEY_INTENT));
		// hasFeatures answers false for the feature asked about here.
		assertFalse(authenticator.hasFeatures(null, account, new String[] { "any" }).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
	}
}
