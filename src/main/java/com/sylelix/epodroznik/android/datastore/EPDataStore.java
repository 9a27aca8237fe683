/*
 * Each getter reads one string key from the private EPDataStore preferences file and answers null
 * when the key was never written. Each setter writes with a synchronous commit, so the next read
 * through any instance sees the new value. Logged-in state comes from the token alone.
 */
package com.sylelix.epodroznik.android.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user's data in its own shared preferences file, apart from the settings.
 */
public class EPDataStore implements IEPDataStore {

	private static final String PREFS_NAME = "EPDataStore";
	private static final String PREFS_TOKEN = "PREFS_TOKEN";
	private static final String PREFS_PAYER = "PREFS_PAYER";
	private static final String PREFS_HOLDER_LIST = "PREFS_HOLDER_LIST";

	private final SharedPreferences persistenceMechanizm;

	public EPDataStore(Context context) {
		persistenceMechanizm = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isUserLogged() {
		return getToken() != null;
	}

	public String getToken() {
		return persistenceMechanizm.getString(PREFS_TOKEN, null);
	}

	public void setToken(String token) {
		// Writing null removes the key, so setToken(null) makes isUserLogged false.
		persistenceMechanizm.edit().putString(PREFS_TOKEN, token).commit();
	}

	public String getPayer() {
		return persistenceMechanizm.getString(PREFS_PAYER, null);
	}

	public void setPayer(String payerJson) {
		persistenceMechanizm.edit().putString(PREFS_PAYER, payerJson).commit();
	}

	public String getHolderList() {
		return persistenceMechanizm.getString(PREFS_HOLDER_LIST, null);
	}

	public void setHolderList(String holderListJson) {
		persistenceMechanizm.edit().putString(PREFS_HOLDER_LIST, holderListJson).commit();
	}
}
