/*
 * Persists app settings in the default SharedPreferences. Simple flags and strings are written and
 * read directly. Scope and notification settings are serialized to strings through
 * SerializationUtil, stored under one key per enum constant, and cached in EnumMaps. Every setter
 * writes through the single editor created in the constructor and commits at once, so callers need
 * no separate save step. Reads of the serialized values check the cache first and fall back to
 * preferences only on a miss, and clear() empties both the stored keys and the caches together.
 */
package com.sylelix.epodroznik.android.datastore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sylelix.epodroznik.android.BuildConfig;
import com.sylelix.epodroznik.android.datamodel.ESearchTypeScope;
import com.sylelix.epodroznik.android.datamodel.Scope;
import com.sylelix.epodroznik.android.notyfications.ENotificationType;
import com.sylelix.epodroznik.android.notyfications.NotifiactionSettings;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class SettingsStore implements ISettingsStore {
	

	private SharedPreferences persistenceMechanizm;
	/**
	 * One editor is reused for every write; because each setter commits right away, no edits stay
	 * pending between calls.
	 */
	private SharedPreferences.Editor prefEditor;
	/**
	 * Both maps cache deserialized values per enum type. A key mapped to null records a failed
	 * load, so containsKey stays true and the stored string is not read again until that type is
	 * set or clear() runs.
	 */
	private Map<ENotificationType, NotifiactionSettings> notificatonSettingsMap;
	private Map<ESearchTypeScope, Scope> scopeMap;

	public SettingsStore(Application application) {
		persistenceMechanizm = PreferenceManager.getDefaultSharedPreferences(application.getBaseContext());
		prefEditor = persistenceMechanizm.edit();
		notificatonSettingsMap = new EnumMap<ENotificationType, NotifiactionSettings>(ENotificationType.class);
		scopeMap = new EnumMap<ESearchTypeScope, Scope>(ESearchTypeScope.class);
	}

	/**
	 * The cache is updated before serializing. If serialization throws, reads return the new scope
	 * while the stored string keeps its previous content, and commit still runs.
	 */
	public void setScope(ESearchTypeScope type, Scope scope) {
		scopeMap.put(type, scope);
		try {
			// The key is the prefix followed by the enum constant's name, so each type gets its
			// own entry.
			prefEditor.putString(PREFS_SCOPE_MAP + type.name(), SerializationUtil.toString(scope));
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		prefEditor.commit();
	};

	public Scope getScope(ESearchTypeScope type) {
		if (scopeMap.containsKey(type))
			return scopeMap.get(type);
		try {
			// On a cache miss the stored string, or the empty default when nothing was saved, is
			// deserialized and cast. Any exception, including a failed cast, caches null and the
			// method returns null.
			Scope scope = (Scope) SerializationUtil.fromString(persistenceMechanizm.getString(PREFS_SCOPE_MAP + type.name(), ""));
			this.scopeMap.put(type, scope);
			return scope;
		} catch (Exception e) {
			this.scopeMap.put(type, null);
		}
		return null;
	};

	/**
	 * Uses the same write-through order as setScope, under the notification prefix.
	 */
	public void setNotyficationSettings(ENotificationType type, NotifiactionSettings config) {
		notificatonSettingsMap.put(type, config);
		try {
			prefEditor.putString(PREFS_NOTIFICATION_MAP + type.name(), SerializationUtil.toString(config));
		} catch (IOException e) {
			e.printStackTrace();
		}
		prefEditor.commit();
	}

	/**
	 * Uses the same lookup as getScope: the cache first, then deserialize and cache either the
	 * result or null on any exception.
	 */
	public NotifiactionSettings getNotyficationSettings(ENotificationType type) {
		if(this.notificatonSettingsMap.containsKey(type))
		{
			return this.notificatonSettingsMap.get(type);
		}
		try {
			NotifiactionSettings result =	(NotifiactionSettings) SerializationUtil.fromString(persistenceMechanizm.getString(PREFS_NOTIFICATION_MAP + type.name(), ""));
			this.notificatonSettingsMap.put(type, result);
			return result;
		} catch (Exception e) {
			this.notificatonSettingsMap.put(type, null);
		}
		return null;
	}
	
	public void setTransferSavingEnabed(boolean enabled)
	{
		prefEditor.putBoolean(PREFS_TRANSFER_SAVING_ENABLED, enabled);
		prefEditor.commit();
	}
	
	public boolean isTransferSavingEnabed()
	{
		return persistenceMechanizm.getBoolean(PREFS_TRANSFER_SAVING_ENABLED, false);
	}

	public void setNotyfiactionEnabled(boolean enabled) {
		prefEditor.putBoolean(PREFS_NOTIFICATION_ENABLED, enabled);
		prefEditor.commit();
	}

	public boolean isNotyficationEnabled() {
		// Notifications default to enabled when never set, unlike the transfer-saving, help-tip
		// and GPS flags, which default to false.
		return persistenceMechanizm.getBoolean(PREFS_NOTIFICATION_ENABLED, true);
	}
	
	
	public void setGPSEnabled(boolean enabled)
	{
		prefEditor.putBoolean(PREFS_GPS_ENABLED, enabled);
		prefEditor.commit();
	}
	public boolean isGPSEnabled()
	{
		return persistenceMechanizm.getBoolean(PREFS_GPS_ENABLED, false);
	}
	
	public void setLocalizatonCode(String code)
	{
		prefEditor.putString(PREFS_LANGUAGE, code);
		prefEditor.commit();
	}
	public String getLocalizationCode()
	{
		// Falls back to the build-time default language code when none has been saved.
		return persistenceMechanizm.getString(PREFS_LANGUAGE, BuildConfig.DEFAULT_LANQUAGE_CODE);
	}
		

	/**
	 * The setters already commit, so this writes nothing new unless the editor holds uncommitted
	 * changes.
	 */
	public void save() {
		prefEditor.commit();
	}

	public void clear() {
		// This removes every key in the default preferences and empties the in-memory scope and
		// notification maps.
		prefEditor.clear();
		prefEditor.commit();
		scopeMap.clear();
		notificatonSettingsMap.clear();

	}

	private static final String PREFS_NOTIFICATION_MAP = "PREFS_NOTIFICATION_MAP";
	private static final String PREFS_SCOPE_MAP = "PREFS_SCOPE_MAP";
	private static final String PREFS_TRANSFER_SAVING_ENABLED = "PREFS_TRANSFER_SAVING_ENABLED";
	private static final String PREFS_NOTIFICATION_ENABLED = "PREFS_NOTIFICATION_ENABLED";
	private static final String PREFS_HELP_TIP_WAS_SHOWED = "PREFS_HELP_TIP_WAS_SHOWED";
	private static final String PREFS_DEBUG_SERVER_URL = "PREFS_DEBUG_SERVER_URL";
	
	private static final String PREFS_LANGUAGE = "PREFS_LANGUAGE";
	private static final String PREFS_GPS_ENABLED = "PREFS_GPS_ENABLED";
	
	public boolean getHelpTipWasShowed() {
		return persistenceMechanizm.getBoolean(PREFS_HELP_TIP_WAS_SHOWED, false);
	}

	public void setHelpTipWasShowed(boolean wasShowed) {
		prefEditor.putBoolean(PREFS_HELP_TIP_WAS_SHOWED, wasShowed);
		prefEditor.commit();
	}
	
	@Override
	public void setDebugServerUrl(String serverUrl) {
		prefEditor.putString(PREFS_DEBUG_SERVER_URL, serverUrl);
		prefEditor.commit();
	}
	
	@Override
	public String getDebugServerUrl() {
		// Returns null when no debug URL is stored, so callers can tell an unset value from any
		// saved string.
		return persistenceMechanizm.getString(PREFS_DEBUG_SERVER_URL, null);
	}
	
	/**
	 * Static form that writes the same PREFS_LANGUAGE key as the instance method and needs only a
	 * Context, not a SettingsStore instance.
	 */
	public static void setLocalizatonCode(Context context, String code)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_LANGUAGE, code).commit();
	}
	
	/**
	 * Reads the same key with the same default as the instance getter.
	 */
	public static String getLocalizationCode(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_LANGUAGE, BuildConfig.DEFAULT_LANQUAGE_CODE);
	}

	

}
