/*
 * Both methods follow one pattern: request a path with the stored token, store the body only when
 * one came back, and report whether it did. They reach the store through the application instance,
 * so EPApplication.onCreate must have run first.
 */
package com.sylelix.epodroznik.android.synchronization;

import com.sylelix.epodroznik.android.EPApplication;
import com.sylelix.epodroznik.android.datastore.IEPDataStore;
import com.sylelix.epodroznik.android.webservice.WebServiceClient;

import java.io.IOException;

/**
 * Downloads the logged-in user's data with the stored token. Each call is true when the data is
 * stored, false when the server refuses the token, and throws on any other failure.
 */
public class UserDataSynchronizer {

	public static boolean synchronizePayer() throws IOException {
		String payer = WebServiceClient.get("/payer", dataStore().getToken());
		// A null answer leaves the previously stored payer in place.
		if (payer != null)
			dataStore().setPayer(payer);
		return payer != null;
	}

	public static boolean synchronizeHolderList() throws IOException {
		String holderList = WebServiceClient.get("/holders", dataStore().getToken());
		// Same rule here: a refused token keeps the old holder list.
		if (holderList != null)
			dataStore().setHolderList(holderList);
		return holderList != null;
	}

	private static IEPDataStore dataStore() {
		return EPApplication.getDataStore(EPApplication.getApplicationInstance());
	}
}
