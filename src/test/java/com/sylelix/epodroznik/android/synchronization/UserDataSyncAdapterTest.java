/*
 * Robolectric tests that run the user-data sync adapter the way the framework would, reaching it
 * through the service that answers the "android.content.SyncAdapter" intent. Before each test a
 * local AccountsServer starts on a free loopback port, and the settings store's debug server URL
 * is pointed at it; the server is stopped after each test. Each test sets a token in the data
 * store, or leaves it unset, and then runs one sync. It then checks the payer and holder-list JSON
 * that was stored, the paths the server was asked for, and the SyncResult stats.
 */
package com.sylelix.epodroznik.android.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.sylelix.epodroznik.android.EPApplication;
import com.sylelix.epodroznik.android.datastore.IEPDataStore;
import com.sylelix.epodroznik.android.webservice.WebServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.Arrays;

import stubserver.AccountsServer;

@RunWith(RobolectricTestRunner.class)
public class UserDataSyncAdapterTest {

	private final EPApplication app = (EPApplication) RuntimeEnvironment.getApplication();
	private final IEPDataStore dataStore = EPApplication.getDataStore(app);
	private AccountsServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so the URL on the next line must read the
		// bound port through getPort.
		server = new AccountsServer(Paths.get("stubs/accounts.tsv"), 0);
		app.getSettingsStore().setDebugServerUrl("http://localhost:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs a sync as the framework does, through the adapter that the declared service creates. */
	private SyncResult performSync() {
		Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		// Fails unless the first service matching the bind intent is UserDataSyncService.
		assertEquals(UserDataSyncService.class.getName(), app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
		UserDataSyncService service = Robolectric.buildService(UserDataSyncService.class, bind).create().get();
		// The framework binds to the service before syncing, so a null binder would mean the
		// adapter could not be reached.
		assertNotNull(service.onBind(bind));
		SyncResult syncResult = new SyncResult();
		// The adapter is called directly on the test thread with empty extras and a null provider
		// client, so anything it stores is in place when this returns.
		service.syncAdapter.onPerformSync(SyncUtils.getSyncAccount(app), new Bundle(), UserDataSynchronizationConst.USER_DATA_AUTHORITY, null, syncResult);
		return syncResult;
	}

	@Test
	public void loggedInUsersDataLandsInTheDataStore() throws Exception {
		// The login goes through the stub's /login, so these credentials must match a line of
		// stubs/accounts.tsv.
		dataStore.setToken(WebServiceClient.login("jan", "secret"));
		performSync();
		assertEquals("{\"id\":1,\"name\":\"Jan Kowalski\",\"email\":\"jan@example.com\"}", dataStore.getPayer());
		assertEquals("[{\"id\":11,\"name\":\"Jan Kowalski\"},{\"id\":12,\"name\":\"Anna Kowalska\"}]", dataStore.getHolderList());
	}

	@Test
	public void nothingIsSyncedWithoutLoggedInUser() {
		performSync();
		assertNull(dataStore.getPayer());
		assertNull(dataStore.getHolderList());
		// With no token, the adapter must not contact the server at all.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void holdersAreNotFetchedWhenPayerIsRefused() {
		dataStore.setToken("unknown-token");
		performSync();
		assertNull(dataStore.getPayer());
		assertNull(dataStore.getHolderList());
		// The stub answers 401 to the unknown token on /payer, and /holders must then never be
		// requested.
		assertEquals(Arrays.asList("/payer"), server.requests);
	}

	@Test
	public void serverErrorIsLoggedAndNothingStored() {
		dataStore.setToken("some-token");
		// With the server already down, the connection fails and is counted as exactly one I/O
		// exception.
		server.stop();
		assertEquals(1, performSync().stats.numIoExceptions);
		assertNull(dataStore.getPayer());
		// The adapter logs under its class's canonical name, and its first entry must be an error
		// carrying the exception.
		ShadowLog.LogItem logged = ShadowLog.getLogsForTag(UserDataSyncAdapter.class.getCanonicalName()).get(0);
		assertEquals(Log.ERROR, logged.type);
		assertNotNull(logged.throwable);
		assertNull(dataStore.getHolderList());
	}
}
