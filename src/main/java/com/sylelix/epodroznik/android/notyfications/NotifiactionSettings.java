/*
 * Immutable on/off flag and lead time in minutes for one notification kind, serializable so it can
 * be stored in settings.
 */
package com.sylelix.epodroznik.android.notyfications;

import java.io.Serializable;

public class NotifiactionSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	public final boolean enabled;
	public final int minutesBefore;

	public NotifiactionSettings(boolean enabled, int minutesBefore) {
		this.enabled = enabled;
		this.minutesBefore = minutesBefore;
	}
}
