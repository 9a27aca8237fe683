/*
 * Each new instance overwrites the shared flag with the current login state. Until an instance
 * exists, isRegisteredUser answers false.
 */
package com.sylelix.epodroznik.android;

/**
 * Records, when created, whether a user is logged in.
 */
public class UserProfileManager {

	private static volatile boolean registeredUser = false;

	public UserProfileManager() {
		registeredUser = EPApplication.isUserLoggedIn();
	}

	public static boolean isRegisteredUser() {
		return registeredUser;
	}
}
