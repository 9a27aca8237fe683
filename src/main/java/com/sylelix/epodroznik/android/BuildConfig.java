package com.sylelix.epodroznik.android;

/**
 * Build constants, written by hand as there is no Gradle build.
 */
public final class BuildConfig {
	public static final String DEFAULT_LANQUAGE_CODE = "pl";
	/** Used when no debug server URL is set: the server stand-in's default address on this machine. */
	public static final String SERVER_URL = "http://localhost:8080";
}
