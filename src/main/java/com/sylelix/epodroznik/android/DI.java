/*
 * Enum singleton that holds one AppProperties instance shared by the whole app.
 */
package com.sylelix.epodroznik.android;

public enum DI {
	INSTANCE;

	private final AppProperties appProperties = new AppProperties();

	public AppProperties getAppProperties() {
		return appProperties;
	}
}
