/*
 * Schedules and requests synchronization for the tickets, user data and MoneyBox content
 * authorities under one fixed app account, which is created on first use. On FROYO and later,
 * periodic syncs go through ContentResolver. On older versions they use repeating AlarmManager
 * broadcasts to SyncReceiver, with one PendingIntent per authority. turnONPeriodicSync also starts
 * a one-minute Timer whose task switches the MoneyBox sync period between foreground and
 * background values when the app's visibility changes. The static timer and the last applied
 * frequency are shared state that turnOFFPeriodicSync resets.
 */
package com.sylelix.epodroznik.android.synchronization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.sylelix.epodroznik.android.DI;
import com.sylelix.epodroznik.android.EPApplication;
import com.sylelix.epodroznik.android.UserProfileManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import outer.ALog;

public class SyncUtils {
	
	/**
	 * Returns the existing account with the fixed name and type, or creates one with no password
	 * or user data and returns it.
	 */
	public static Account getSyncAccount(Context context) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType(Authenticator.AUTHTOKEN_TYPE);
		for (Account account : accounts) {
			if (account.name.equals("Koleje Śląskie")&&account.type.equals(Authenticator.AUTHTOKEN_TYPE))
				return account;
		}
		Account account = new Account("Koleje Śląskie", Authenticator.AUTHTOKEN_TYPE);
		accountManager.addAccountExplicitly(account, null, null);
		return account;
	}

	private static PendingIntent getPendingIntentForECLAIRSync(Context context, String authority) {
		Intent intent = new Intent(context, SyncReceiver.class);
		// Using the authority as the action makes each authority's PendingIntent distinct. With a
		// fixed request code and flags, later calls get back a matching PendingIntent, which lets
		// the remove and change methods target the alarm set here.
		intent.setAction(authority);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public static void addPeriodicSyncECLAIR(Context context, String authority, Bundle bundle, long pollFrequency) {
		PendingIntent pendingIntent = getPendingIntentForECLAIRSync(context, authority);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// pollFrequency is in seconds; for example, 3600 becomes 3,600,000 ms, used both as the
		// delay before the first alarm and as the repeat interval.
		long pollFrequencyReal = pollFrequency * 1000;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + pollFrequencyReal, pollFrequencyReal, pendingIntent);
	}

	public static void addPeriodic(Context context, Bundle bundle, String authority, long pollFrequency) {
		Account account = getSyncAccount(context);
		// The account is marked syncable and auto-syncing for this authority before the periodic
		// sync is added; pollFrequency is in seconds, as addPeriodicSync expects.
		ContentResolver.setIsSyncable(account, authority, 1);
		ContentResolver.setSyncAutomatically(account, authority, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			ContentResolver.addPeriodicSync(account, authority, bundle, pollFrequency);
		else {
			addPeriodicSyncECLAIR(context, authority, bundle, pollFrequency);
		}
	}

	private static void removePeriodicSyncECLAIR(Context context, String authority, Bundle bundle) {
		PendingIntent pendingIntent = getPendingIntentForECLAIRSync(context, authority);
		if (pendingIntent == null) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling with an equal PendingIntent stops the repeating alarm set for this authority.
		alarmManager.cancel(pendingIntent);
	}

	public static void remPeriodic(Context context, String authority) {
		Bundle bundle = new Bundle();
		Account account = getSyncAccount(context);
		// Turns off automatic sync for the authority before dropping its periodic entries.
		ContentResolver.setSyncAutomatically(account, authority, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// removePeriodicSync removes only the entry whose extras match, so each one is removed
			// with its own extras, iterating over a copy of the list.
			for (PeriodicSync periodicSync : new ArrayList<PeriodicSync>(ContentResolver.getPeriodicSyncs(account, authority)))
				ContentResolver.removePeriodicSync(account, authority, periodicSync.extras);
		} else
			removePeriodicSyncECLAIR(context, authority, bundle);
	}

	/*
	 * START OF MONEYBOX FREQUENCY STUFF
	 */
	private static int SYNC_FREQ_MONEYBOX = -1;
	/**
	 * Non-null only while the MoneyBox frequency timer runs; start and stop both check it, so
	 * repeating either call does nothing.
	 */
	private static Timer moneyBoxSyncFreqChanger = null;

	private static void startMoneyBoxFreqTimer() {
		if (moneyBoxSyncFreqChanger != null)
			return;
		moneyBoxSyncFreqChanger = new Timer("MoneyBox Sync Freq Timer");
		// The first tick runs at once, so the MoneyBox period is set on start; after that the task
		// checks every minute.
		moneyBoxSyncFreqChanger.scheduleAtFixedRate(new MoneyBoxTimerTask(), 0, DateUtils.MINUTE_IN_MILLIS);
	}

	private static void stopMoneyBoxFreqTimer() {
		if (moneyBoxSyncFreqChanger == null)
			return;
		moneyBoxSyncFreqChanger.cancel();
		moneyBoxSyncFreqChanger = null;
		// Forgotten so that the next timer re-adds the MoneyBox periodic sync.
		SYNC_FREQ_MONEYBOX = -1;
	}

	/**
	 * Keeps state across ticks: the visibility seen at the last change, a guard against
	 * overlapping runs, and whether the first run has happened.
	 */
	private static class MoneyBoxTimerTask extends TimerTask {
		boolean wasVisible = false;
		boolean inProgress = false;
		boolean firstRun = true;

		@Override
		public void run() {
			if (inProgress) {
				ALog.d("MoneyBoxTimerTask", "task in progress... nothing to do");
				return;
			}
			inProgress = true;
			try {
				boolean isVisible = EPApplication.isAppVisible();
				ALog.d("MoneyBoxTimerTask", String.format("firstRun: %b, isVisible: %b, wasVisible: %b", firstRun, isVisible, wasVisible));

				// Acts on the first tick and whenever visibility flipped. For example, wasVisible
				// true and isVisible false give true under XOR, so the period moves to the
				// background value.
				if (firstRun || (wasVisible ^ isVisible)) {
					firstRun = false;
					new UserProfileManager();
					// Only registered users get the period adjusted, but wasVisible is updated
					// either way, so a flip seen while unregistered is not acted on later.
					if (UserProfileManager.isRegisteredUser()) {
						ALog.d("MoneyBoxTimerTask", "adjustMoneyBoxSyncFreqValue()");
						adjustMoneyBoxSyncFreqValue(false);
					}
					wasVisible = isVisible;
				} else
					ALog.d("MoneyBoxTimerTask", "App ui state not changed... nothing to do.");
			} catch (Exception e) {
				// Exceptions are logged and swallowed, because an exception escaping a TimerTask
				// ends the Timer's thread and stops all later ticks.
				ALog.e("MoneyBoxTimerTask", e);
			} finally {
				inProgress = false;
			}

		}

	}

	public static void turnONPeriodicSync(Context context) {
		Bundle ticketSyncFullSyncParams = new Bundle();
        ticketSyncFullSyncParams.putString("SYNC_TYPE", "SYNC_TYPE_FULL");
        addPeriodic(context, ticketSyncFullSyncParams, TicetsSynchronizationConst.TICKETS_AUTHORITY, DI.INSTANCE.getAppProperties().getSyncFrequency());
        // The MoneyBox periodic sync follows the app's visibility through the timer.
        startMoneyBoxFreqTimer();
	}
	
	public static void turnONTicketRegetSync(Context context) {
		Bundle ticketSyncRegetErrorParams = new Bundle();
        ticketSyncRegetErrorParams.putString("SYNC_TYPE", "SYNC_TYPE_ERROR_REGET");
        // Different SYNC_TYPE extras make this a separate periodic sync alongside the full one,
        // since periodic syncs are told apart by their extras.
        addPeriodic(context, ticketSyncRegetErrorParams, TicetsSynchronizationConst.TICKETS_AUTHORITY, DI.INSTANCE.getAppProperties().getSyncFrequency());
	}

	public static void turnOFFPeriodicSync(Context context) {
		// The timer is stopped before the removals so that no later tick sets the MoneyBox period
		// again.
		stopMoneyBoxFreqTimer();
		remPeriodic(context, TicetsSynchronizationConst.TICKETS_AUTHORITY);
		remPeriodic(context, UserDataSynchronizationConst.USER_DATA_AUTHORITY);
		remPeriodic(context, MoneyBoxConst.MONEYBOX_AUTHORITY);
	}
	
	public static void synchronizeTicketsManually(Context context) {
		Account account = getSyncAccount(context);
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		extras.putString("SYNC_TYPE", "SYNC_TYPE_FULL");
		// The manual and expedited extras request a one-off sync ahead of queued ones, outside the
		// periodic schedule.
		ContentResolver.requestSync(account, TicetsSynchronizationConst.TICKETS_AUTHORITY, extras);
	}
	
	public static void synchronizeReservation(Context context, long reservationId, Long ticketId) {
		Account account = getSyncAccount(context);
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		extras.putString("SYNC_TYPE", "SYNC_TYPE_RESERVATION");
		extras.putLong("RESERVATION_ID", reservationId);
		// The ticket id is optional; when it is null the extra is left out.
		if (ticketId != null)
			extras.putLong("TICKET_ID", ticketId);
		ContentResolver.requestSync(account, TicetsSynchronizationConst.TICKETS_AUTHORITY, extras);
	}
	
	public static void synchronizeMoneyBox(Context context) {
		Account account = getSyncAccount(context);
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(account, MoneyBoxConst.MONEYBOX_AUTHORITY, extras);
	}

	public static void changeSyncFrequency(Context context, String authority, int freqInSec) {

		Account account = getSyncAccount(context);
		ContentResolver.setIsSyncable(account, authority, 1);
		ContentResolver.setSyncAutomatically(account, authority, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Uses empty extras, so calling again for the same authority replaces the period of
			// that entry instead of adding another.
			ContentResolver.addPeriodicSync(account, authority, new Bundle(), freqInSec);
		} else {

			PendingIntent pendingIntent = getPendingIntentForECLAIRSync(context, authority);
			if (pendingIntent == null) {
				return;
			}
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// A repeating alarm set with an equal PendingIntent replaces the earlier one, so the
			// new period takes effect.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + freqInSec * 1000, freqInSec * 1000, pendingIntent);
		}
	}

	/**
	 * Synchronized so concurrent callers cannot interleave the comparison with the update of
	 * SYNC_FREQ_MONEYBOX.
	 */
	static synchronized void adjustMoneyBoxSyncFreqValue(boolean forceChange) {

		int freqReal;
		if (EPApplication.isAppVisible())
			freqReal = DI.INSTANCE.getAppProperties().getSyncFrequency();
		else
			freqReal = DI.INSTANCE.getAppProperties().getMoneyBoxBackgroundSyncFreq();
		// Skips the change when the target period is already applied. Because the field starts at
		// -1 and is reset to -1 when the timer stops, the first call after a start always applies
		// the period; forceChange bypasses the comparison.
		if (freqReal != SYNC_FREQ_MONEYBOX || forceChange) {
			ALog.d("SyncUtils", "adjustMoneyBoxSyncFreqValue(): Changing MoneyBox Freq to " + freqReal);
			changeSyncFrequency(EPApplication.getApplicationInstance().getApplicationContext(), MoneyBoxConst.MONEYBOX_AUTHORITY, freqReal);
			SYNC_FREQ_MONEYBOX = freqReal;
		} else {
			ALog.d("SyncUtils", "adjustMoneyBoxSyncFreqValue(): SYNC_FREQ_MONEYBOX not changed... nothing to do.");
		}
	}

	/*
	 * END OF MONEYBOX FREQUENCY STUFF
	 */


}
