/*
 * Android creates this once per process, and onCreate publishes it in a static field, so the
 * static helpers work only after onCreate has run. Both stores are built there and shared by every
 * caller. The lifecycle callbacks raise a counter on resume and lower it on pause, and
 * isAppVisible reads that counter.
 */
package com.sylelix.epodroznik.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sylelix.epodroznik.android.datastore.EPDataStore;
import com.sylelix.epodroznik.android.datastore.IEPDataStore;
import com.sylelix.epodroznik.android.datastore.SettingsStore;

/**
 * The application, started by Android from the manifest. Holds the one data store and settings
 * store, and counts the app's resumed activities to tell whether it is visible.
 */
public class EPApplication extends Application {

	private static EPApplication applicationInstance;
	private IEPDataStore dataStore;
	private SettingsStore settingsStore;
	private volatile int resumedActivities = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first. isUserLoggedIn and isAppVisible dereference this static field, so they
		// throw a NullPointerException if called before it is set.
		applicationInstance = this;
		dataStore = new EPDataStore(this);
		settingsStore = new SettingsStore(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				// Each resume adds one and each pause removes one. With a single activity the
				// count goes 0 when opening, 1 when resumed, and back to 0 when paused.
				resumedActivities++;
			}

			public void onActivityPaused(Activity activity) {
				resumedActivities--;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static EPApplication getApplicationInstance() {
		return applicationInstance;
	}

	/**
	 * Goes through the application context, so an Activity, a Service or the application itself
	 * may be passed. The cast relies on the application class being EPApplication.
	 */
	public static IEPDataStore getDataStore(Context context) {
		return ((EPApplication) context.getApplicationContext()).dataStore;
	}

	public SettingsStore getSettingsStore() {
		return settingsStore;
	}

	/**
	 * Logged in means only that the data store holds a token.
	 */
	public static boolean isUserLoggedIn() {
		return applicationInstance.dataStore.isUserLogged();
	}

	/** True while an activity of the app is resumed. */
	public static boolean isAppVisible() {
		return applicationInstance.resumedActivities > 0;
	}
}
