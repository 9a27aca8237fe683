/*
 * Immutable pair of days ahead and result limit. It is serializable so the settings store can
 * persist one per search type.
 */
package com.sylelix.epodroznik.android.datamodel;

import java.io.Serializable;

/**
 * How far a search reaches.
 */
public class Scope implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int daysAhead;
	public final int maxResults;

	public Scope(int daysAhead, int maxResults) {
		this.daysAhead = daysAhead;
		this.maxResults = maxResults;
	}
}
