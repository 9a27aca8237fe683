/*
 * Answers two fixed sync periods: 900 seconds, and 3600 for MoneyBox background sync.
 */
package com.sylelix.epodroznik.android;

/**
 * Sync frequencies, in seconds.
 */
public class AppProperties {

	public int getSyncFrequency() {
		return 900;
	}

	public int getMoneyBoxBackgroundSyncFreq() {
		return 3600;
	}
}
