/*
 * Robolectric tests that drive LoginActivity the way AccountManager would. Each test starts an
 * AccountsServer that reads stubs/accounts.tsv, created with port 0 and then asked for the port it
 * got. The debug server URL is pointed at that server, and the activity is opened with the intent
 * that Authenticator.getAuthToken builds for a response recording its result. The login runs on a
 * real background thread, so tests poll with await while idling the main looper to deliver the
 * posted result. The server is stopped after each test.
 */
package com.sylelix.epodroznik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.sylelix.epodroznik.android.synchronization.Authenticator;
import com.sylelix.epodroznik.android.synchronization.SyncUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.AccountsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final EPApplication app = (EPApplication) RuntimeEnvironment.getApplication();
	private AccountsServer server;
	/**
	 * Bundle handed to the response's onResult. It stays null unless the activity finished with a
	 * result.
	 */
	private Bundle answered;
	private LoginActivity activity;

	@Before
	public void openFromAuthenticator() throws Exception {
		server = new AccountsServer(Paths.get("stubs/accounts.tsv"), 0);
		// WebServiceClient reads this setting on each request, so the login goes to the local
		// server instead of BuildConfig.SERVER_URL.
		app.getSettingsStore().setDebugServerUrl("http://localhost:" + server.getPort());
		AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle result) {
				answered = result;
			}

			public void onRequestContinued() {
			}

			public void onError(int errorCode, String errorMessage) {
			}
		});
		// The account has no cached "Full access" token, so the answer carries a KEY_INTENT that
		// opens LoginActivity with AUTH_TYPE set and the response attached.
		Intent intent = new Authenticator(app).getAuthToken(response, SyncUtils.getSyncAccount(app), "Full access", null).getParcelable(AccountManager.KEY_INTENT);
		activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private EditText field(int id) {
		return activity.findViewById(id);
	}

	private void submit(String login, String password) {
		field(R.id.login).setText(login);
		field(R.id.password).setText(password);
		activity.findViewById(R.id.login_button).performClick();
	}

	/**
	 * Polls up to 500 times at 20 ms intervals, about 10 seconds, idling the main looper each time
	 * so the runOnUiThread callback runs. On timeout it returns silently and leaves the asserts to
	 * fail.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void logsInUserFromAccountsFile() throws Exception {
		submit("jan", "secret");
		// isFinishing turns true once onLoginFinished calls finish, which comes after the token
		// has been stored.
		await(activity::isFinishing);

		Account account = SyncUtils.getSyncAccount(app);
		String token = AccountManager.get(app).peekAuthToken(account, "Full access");
		assertNotNull(token);
		assertEquals(token, EPApplication.getDataStore(app).getToken());
		assertTrue(EPApplication.isUserLoggedIn());
		// The response got the same token, which shows that the result bundle was delivered when
		// the activity finished.
		assertEquals(token, answered.getString(AccountManager.KEY_AUTHTOKEN));
		assertEquals(account.name, answered.getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsErrorAndStays() throws Exception {
		submit("jan", "wrong");
		// A refused login ends as a null token, so the password field gets the login-failed error
		// while the screen stays open.
		await(() -> field(R.id.password).getError() != null);

		assertEquals(activity.getString(R.string.error_login_failed), field(R.id.password).getError().toString());
		assertFalse(activity.isFinishing());
		assertFalse(EPApplication.isUserLoggedIn());
		// Nothing reached the response because the activity never finished.
		assertNull(answered);
	}

	@Test
	public void emptyFieldShowsErrorAndSendsNothing() throws Exception {
		submit("", "secret");
		assertEquals(activity.getString(R.string.error_field_required), field(R.id.login).getError().toString());
		submit("jan", "");
		assertEquals(activity.getString(R.string.error_field_required), field(R.id.password).getError().toString());
		// Gives any stray background request time to reach the server before checking that none
		// arrived.
		Thread.sleep(200);
		assertTrue(server.requests.isEmpty());
		assertFalse(activity.isFinishing());
	}
}
