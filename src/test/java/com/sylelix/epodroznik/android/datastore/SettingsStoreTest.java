/*
 * Robolectric tests of SettingsStore covering the defaults of a fresh store, round trips through a
 * second store on the same application, an unreadable stored value, and clear. Robolectric starts
 * each test with empty preferences, so the defaults test sees nothing written earlier.
 */
package com.sylelix.epodroznik.android.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.sylelix.epodroznik.android.EPApplication;
import com.sylelix.epodroznik.android.datamodel.ESearchTypeScope;
import com.sylelix.epodroznik.android.datamodel.Scope;
import com.sylelix.epodroznik.android.notyfications.ENotificationType;
import com.sylelix.epodroznik.android.notyfications.NotifiactionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	private final EPApplication app = (EPApplication) RuntimeEnvironment.getApplication();

	@Test
	public void defaultsBeforeAnythingIsSet() {
		ISettingsStore store = new SettingsStore(app);
		// Defaults are notifications on, transfer saving, GPS and the help tip off, language "pl"
		// (the same value as BuildConfig.DEFAULT_LANQUAGE_CODE), and no debug URL or scope.
		assertTrue(store.isNotyficationEnabled());
		assertFalse(store.isTransferSavingEnabed());
		assertFalse(store.isGPSEnabled());
		assertFalse(store.getHelpTipWasShowed());
		assertEquals("pl", store.getLocalizationCode());
		assertEquals("pl", SettingsStore.getLocalizationCode(app));
		assertNull(store.getDebugServerUrl());
		assertNull(store.getScope(ESearchTypeScope.STATION));
	}

	@Test
	public void keepsSettingsAcrossStores() {
		ISettingsStore store = new SettingsStore(app);
		// Two scopes and two notification types are stored, so the test would catch one type's
		// value overwriting another's.
		store.setScope(ESearchTypeScope.CONNECTION, new Scope(7, 20));
		store.setScope(ESearchTypeScope.STATION, new Scope(1, 5));
		store.setNotyficationSettings(ENotificationType.DEPARTURE, new NotifiactionSettings(true, 15));
		store.setNotyficationSettings(ENotificationType.TICKET_EXPIRY, new NotifiactionSettings(false, 60));
		store.setTransferSavingEnabed(true);
		store.setNotyfiactionEnabled(false);
		store.setGPSEnabled(true);
		store.setHelpTipWasShowed(true);
		store.setLocalizatonCode("en");
		store.setDebugServerUrl("http://localhost:9000");

		// A new instance can only see what was persisted, not the first store's fields.
		ISettingsStore read = new SettingsStore(app);
		assertEquals(7, read.getScope(ESearchTypeScope.CONNECTION).daysAhead);
		assertEquals(20, read.getScope(ESearchTypeScope.CONNECTION).maxResults);
		assertEquals(1, read.getScope(ESearchTypeScope.STATION).daysAhead);
		assertTrue(read.getNotyficationSettings(ENotificationType.DEPARTURE).enabled);
		assertEquals(15, read.getNotyficationSettings(ENotificationType.DEPARTURE).minutesBefore);
		assertFalse(read.getNotyficationSettings(ENotificationType.TICKET_EXPIRY).enabled);
		assertEquals(60, read.getNotyficationSettings(ENotificationType.TICKET_EXPIRY).minutesBefore);
		assertTrue(read.isTransferSavingEnabed());
		assertFalse(read.isNotyficationEnabled());
		assertTrue(read.isGPSEnabled());
		assertTrue(read.getHelpTipWasShowed());
		assertEquals("en", read.getLocalizationCode());
		assertEquals("en", SettingsStore.getLocalizationCode(app));
		assertEquals("http://localhost:9000", read.getDebugServerUrl());

		// The static setter changes the value that the already-built store reads next, so the code
		// is read on each call rather than cached.
		SettingsStore.setLocalizatonCode(app, "de");
		assertEquals("de", read.getLocalizationCode());
	}

	@Test
	public void unreadableValueReadsAsNull() {
		// Writes directly to the default shared preferences under the key the store uses for the
		// STATION scope. A value that is not a serialized object must read back as null instead of
		// throwing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFS_SCOPE_MAPSTATION", "not serialized").commit();
		assertNull(new SettingsStore(app).getScope(ESearchTypeScope.STATION));
	}

	@Test
	public void clearRemovesStoredValues() {
		ISettingsStore store = new SettingsStore(app);
		store.setScope(ESearchTypeScope.STATION, new Scope(1, 5));
		store.setGPSEnabled(true);
		store.setDebugServerUrl("http://localhost:9000");
		// After clear, GPS reads its default false again, and the scope and URL read null.
		store.clear();

		ISettingsStore read = new SettingsStore(app);
		assertNull(read.getScope(ESearchTypeScope.STATION));
		assertFalse(read.isGPSEnabled());
		assertNull(read.getDebugServerUrl());
	}
}
