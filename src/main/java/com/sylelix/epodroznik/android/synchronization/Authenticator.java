/*
 * Connects the app's account type to Android's AccountManager. Adding an account, or requesting a
 * token when none is cached, returns an Intent that AccountManager launches to show LoginActivity.
 * That Intent carries the authenticator response so the login screen can report back. Tokens
 * already cached by AccountManager are returned directly, while confirm, edit and update requests
 * return null.
 */
package com.sylelix.epodroznik.android.synchronization;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sylelix.epodroznik.android.LoginActivity;

public class Authenticator extends AbstractAccountAuthenticator {
	private String TAG = "UdinicAuthenticator";
	private final Context mContext;
	/**
	 * SyncUtils passes this value as the account type, and UserDataSyncAdapter passes it as the
	 * token type when requesting a token.
	 */
	public static final String AUTHTOKEN_TYPE = "com.kolejeslaskie.epodroznik";
	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Produces no result itself: the KEY_INTENT bundle tells AccountManager to start
	 * LoginActivity, with extras flagging that a new account is being added.
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
		final Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("ACCOUNT_TYPE", accountType);
		intent.putExtra("AUTH_TYPE", authTokenType);
		intent.putExtra("IS_ADDING_ACCOUNT", true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
	
	
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {

		Bundle result = null;
		// Only the two listed token types are accepted; any other type gets an error bundle
		// instead of a token or a login intent.
		if (!authTokenType.equals("Read only") && !authTokenType.equals("Full access")) {
			result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return result;
		}
		AccountManager am = AccountManager.get(mContext);

		// peekAuthToken returns only a token already cached for this account and type, without
		// contacting any server.
		String authToken = am.peekAuthToken(account, authTokenType);

		if (TextUtils.isEmpty(authToken)) {
			am.getPassword(account);
		}

		// A cached token is returned together with the account name and type, which AccountManager
		// passes on to the caller.
		if (!TextUtils.isEmpty(authToken)) {
			result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
		}

		// No cached token: ask the user to log in again through LoginActivity.
		final Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("AUTH_LOGIN", true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("ACCOUNT_TYPE", account.type);
		intent.putExtra("AUTH_TYPE", authTokenType);
		result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// For example, "Full access" becomes "Full access (Label)".
		return authTokenType + " (Label)";
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
		// Reports every requested feature list as unsupported.
		final Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
