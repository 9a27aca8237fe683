/*
 * Kinds of notification, each with its own stored settings.
 */
package com.sylelix.epodroznik.android.notyfications;

public enum ENotificationType {
	DEPARTURE, TICKET_EXPIRY
}
