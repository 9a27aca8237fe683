/*
 * Robolectric tests of SyncUtils. They cover the single sync account, the periodic syncs
 * registered for tickets, MoneyBox and user data, manual requests and their extras, and the alarm
 * path through SyncReceiver. The MoneyBox sync is added asynchronously by a timer, so tests poll
 * the periodic-sync list instead of reading it at once. Periodic sync is turned off after each
 * test, which clears the registered syncs.
 */
package com.sylelix.epodroznik.android.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.os.Bundle;
import android.os.Looper;

import com.sylelix.epodroznik.android.EPApplication;
import com.sylelix.epodroznik.android.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {

	private final EPApplication app = (EPApplication) RuntimeEnvironment.getApplication();

	@After
	public void stopTimer() {
		SyncUtils.turnOFFPeriodicSync(app);
	}

	private List<PeriodicSync> periodicSyncs(String authority) {
		return ContentResolver.getPeriodicSyncs(SyncUtils.getSyncAccount(app), authority);
	}

	/** Waits for the MoneyBox timer's first run to add its periodic sync, and answers its period. */
	private long awaitMoneyBoxPeriod() throws InterruptedException {
		// Makes up to 100 checks 50 ms apart, about 5 seconds. If nothing appears, get(0) throws
		// IndexOutOfBoundsException and the test fails. The loop stops as soon as any entry
		// exists, so it does not wait for a period to change.
		for (int i = 0; i < 100 && periodicSyncs(MoneyBoxConst.MONEYBOX_AUTHORITY).isEmpty(); i++)
			Thread.sleep(50);
		return periodicSyncs(MoneyBoxConst.MONEYBOX_AUTHORITY).get(0).period;
	}

	@Test
	public void syncAccountIsCreatedOnceAndFoundAgain() {
		// Two calls give equal accounts, and AccountManager holds exactly one account of type
		// Authenticator.AUTHTOKEN_TYPE, so getSyncAccount reuses the account rather than adding
		// another.
		assertEquals(SyncUtils.getSyncAccount(app), SyncUtils.getSyncAccount(app));
		assertEquals(1, AccountManager.get(app).getAccountsByType(Authenticator.AUTHTOKEN_TYPE).length);
	}

	@Test
	public void turnOnAddsTicketSyncsAndNoMoneyBoxSyncWithoutUser() throws Exception {
		SyncUtils.turnONPeriodicSync(app);
		SyncUtils.turnONTicketRegetSync(app);
		List<PeriodicSync> syncs = periodicSyncs(TicetsSynchronizationConst.TICKETS_AUTHORITY);
		assertEquals(2, syncs.size());
		// Entries are in the order they were added: turnONPeriodicSync's full sync first, then the
		// error reget sync. The full sync runs every 900 seconds, the value of
		// AppProperties.getSyncFrequency.
		assertEquals("SYNC_TYPE_FULL", syncs.get(0).extras.getString("SYNC_TYPE"));
		assertEquals("SYNC_TYPE_ERROR_REGET", syncs.get(1).extras.getString("SYNC_TYPE"));
		assertEquals(900, syncs.get(0).period);
		// Allows half a second for the MoneyBox timer to run. With no token in the data store it
		// must add nothing.
		Thread.sleep(500);
		assertTrue(periodicSyncs(MoneyBoxConst.MONEYBOX_AUTHORITY).isEmpty());
	}

	@Test
	public void moneyBoxFrequencyFollowsVisibility() throws Exception {
		// A stored token makes EPApplication.isUserLoggedIn true, and without it no MoneyBox sync
		// is added.
		EPApplication.getDataStore(app).setToken("token");
		SyncUtils.turnONPeriodicSync(app);
		// With no activity resumed, the period is getMoneyBoxBackgroundSyncFreq, 3600 seconds.
		assertEquals(3600, awaitMoneyBoxPeriod());

		// setup runs the activity through resume, so isAppVisible turns true and the next
		// adjustment picks the 900-second period.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		SyncUtils.adjustMoneyBoxSyncFreqValue(false);
		assertEquals(900, awaitMoneyBoxPeriod());
		// Pausing brings the resumed count back to 0, so the period returns to 3600. The size
		// check shows the old entry was replaced rather than added to.
		login.pause();
		SyncUtils.adjustMoneyBoxSyncFreqValue(false);
		assertEquals(3600, awaitMoneyBoxPeriod());
		assertEquals(1, periodicSyncs(MoneyBoxConst.MONEYBOX_AUTHORITY).size());
	}

	@Test
	public void turnOffRemovesAllPeriodicSyncsAndTurnOnBringsThemBack() throws Exception {
		EPApplication.getDataStore(app).setToken("token");
		SyncUtils.turnONPeriodicSync(app);
		SyncUtils.turnONTicketRegetSync(app);
		awaitMoneyBoxPeriod();

		// turnOFF removes the periodic syncs of all three authorities, including the reget sync
		// that was added separately.
		SyncUtils.turnOFFPeriodicSync(app);
		assertTrue(periodicSyncs(TicetsSynchronizationConst.TICKETS_AUTHORITY).isEmpty());
		assertTrue(periodicSyncs(MoneyBoxConst.MONEYBOX_AUTHORITY).isEmpty());
		assertTrue(periodicSyncs(UserDataSynchronizationConst.USER_DATA_AUTHORITY).isEmpty());

		// turnON alone restores only the full tickets sync, not the reget sync, and the MoneyBox
		// sync returns with its background period.
		SyncUtils.turnONPeriodicSync(app);
		assertEquals(1, periodicSyncs(TicetsSynchronizationConst.TICKETS_AUTHORITY).size());
		assertEquals(3600, awaitMoneyBoxPeriod());
	}

	private Bundle lastRequest(String authority) {
		// Robolectric keeps the extras of the latest requestSync for each account and authority.
		return ShadowContentResolver.getStatus(SyncUtils.getSyncAccount(app), authority).syncExtras;
	}

	@Test
	public void manualRequestsCarryTheirExtras() {
		SyncUtils.synchronizeTicketsManually(app);
		Bundle extras = lastRequest(TicetsSynchronizationConst.TICKETS_AUTHORITY);
		assertEquals("SYNC_TYPE_FULL", extras.getString("SYNC_TYPE"));
		// Manual ticket requests are flagged both manual and expedited.
		assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
		assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));

		SyncUtils.synchronizeReservation(app, 5, 7L);
		extras = lastRequest(TicetsSynchronizationConst.TICKETS_AUTHORITY);
		assertEquals("SYNC_TYPE_RESERVATION", extras.getString("SYNC_TYPE"));
		// Reservation and ticket ids travel as longs. A null ticket id leaves the key out entirely
		// instead of storing a default.
		assertEquals(5, extras.getLong("RESERVATION_ID"));
		assertEquals(7, extras.getLong("TICKET_ID"));

		SyncUtils.synchronizeReservation(app, 6, null);
		assertFalse(lastRequest(TicetsSynchronizationConst.TICKETS_AUTHORITY).containsKey("TICKET_ID"));

		SyncUtils.synchronizeMoneyBox(app);
		assertTrue(lastRequest(MoneyBoxConst.MONEYBOX_AUTHORITY).getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
	}

	@Test
	public void alarmFallbackReachesSyncReceiver() throws Exception {
		// addPeriodicSyncECLAIR schedules a repeating alarm instead of a framework periodic sync.
		// The interval is the period in milliseconds, so 3600 seconds gives 3600000 ms.
		SyncUtils.addPeriodicSyncECLAIR(app, UserDataSynchronizationConst.USER_DATA_AUTHORITY, new Bundle(), 3600);
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(3600 * 1000L, alarm.interval);

		// Sending the alarm's PendingIntent and idling the main looper delivers the broadcast to
		// SyncReceiver, whose requestSync is counted once for the user data authority.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowContentResolver.getStatus(SyncUtils.getSyncAccount(app), UserDataSynchronizationConst.USER_DATA_AUTHORITY).syncRequests);
	}
}
