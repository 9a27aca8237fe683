/*
 * Kinds of search; the settings store keeps a separate Scope for each.
 */
package com.sylelix.epodroznik.android.datamodel;

public enum ESearchTypeScope {
	CONNECTION, STATION
}
