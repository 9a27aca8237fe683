/*
 * Checks both fields locally, sends the sign-in on a background thread and hands the result back
 * to the UI thread. There a null token shows an error and keeps the screen open, and any other
 * token finishes it. On success the token is stored in AccountManager under the intent's
 * AUTH_TYPE, or Authenticator.AUTHTOKEN_TYPE when that is absent, and in the data store. The
 * account name, type and token are then returned to the authenticator response.
 */
package com.sylelix.epodroznik.android;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sylelix.epodroznik.android.synchronization.Authenticator;
import com.sylelix.epodroznik.android.synchronization.SyncUtils;
import com.sylelix.epodroznik.android.webservice.WebServiceClient;

import outer.ALog;

/**
 * Login screen opened by the Authenticator's intents. Signs in on the server off the UI thread,
 * stores the token in AccountManager and the data store, and answers the authenticator response.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

	private static final String TAG = "LoginActivity";
	private EditText loginView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginView = findViewById(R.id.login);
		passwordView = findViewById(R.id.password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}

	private void attemptLogin() {
		final String login = loginView.getText().toString();
		final String password = passwordView.getText().toString();
		// An empty login or password stops here with a field error and no request. The login is
		// checked first, so only one error shows at a time.
		if (TextUtils.isEmpty(login)) {
			loginView.setError(getString(R.string.error_field_required));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			passwordView.setError(getString(R.string.error_field_required));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// Stays null both when the server refuses the login and when the call throws,
				// which is only logged. Both cases end in the same login-failed message.
				String token = null;
				try {
					token = WebServiceClient.login(login, password);
				} catch (Exception e) {
					ALog.e(TAG, e);
				}
				final String result = token;
				// Views may only be changed on the UI thread, so the result is posted there rather
				// than handled on this thread.
				runOnUiThread(new Runnable() {
					public void run() {
						onLoginFinished(result);
					}
				});
			}
		}).start();
	}

	private void onLoginFinished(String token) {
		if (token == null) {
			passwordView.setError(getString(R.string.error_login_failed));
			return;
		}
		// Authenticator.getAuthToken puts the requested type in this extra. Without it the token
		// is stored under Authenticator.AUTHTOKEN_TYPE.
		String authType = getIntent().getStringExtra("AUTH_TYPE");
		Account account = SyncUtils.getSyncAccount(this);
		AccountManager.get(this).setAuthToken(account, authType != null ? authType : Authenticator.AUTHTOKEN_TYPE, token);
		EPApplication.getDataStore(this).setToken(token);

		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		result.putString(AccountManager.KEY_AUTHTOKEN, token);
		// AccountAuthenticatorActivity passes this bundle to the waiting response when the
		// activity finishes.
		setAccountAuthenticatorResult(result);
		setResult(RESULT_OK);
		finish();
	}
}
