/*
 * Implemented by EPDataStore. The application holds one instance, reached through
 * EPApplication.getDataStore.
 */
package com.sylelix.epodroznik.android.datastore;

/**
 * The signed-in user's data: the token, and the payer and holder list as JSON text from the server.
 */
public interface IEPDataStore {

	/** True while a token is stored. */
	boolean isUserLogged();

	/**
	 * Null when no token is stored.
	 */
	String getToken();

	void setToken(String token);

	String getPayer();

	void setPayer(String payerJson);

	String getHolderList();

	void setHolderList(String holderListJson);
}
