/*
 * Settings kept per search type (scopes) and per notification type, app-wide switches, the
 * language code and a debug server URL. Values written through one store are read back by a newly
 * built store, and clear removes them.
 */
package com.sylelix.epodroznik.android.datastore;

import com.sylelix.epodroznik.android.datamodel.ESearchTypeScope;
import com.sylelix.epodroznik.android.datamodel.Scope;
import com.sylelix.epodroznik.android.notyfications.ENotificationType;
import com.sylelix.epodroznik.android.notyfications.NotifiactionSettings;

public interface ISettingsStore {

	void setScope(ESearchTypeScope type, Scope scope);
	Scope getScope(ESearchTypeScope type);
	void setNotyficationSettings(ENotificationType type, NotifiactionSettings config);
	NotifiactionSettings getNotyficationSettings(ENotificationType type);
	void setTransferSavingEnabed(boolean enabled);
	boolean isTransferSavingEnabed();
	void setNotyfiactionEnabled(boolean enabled);
	boolean isNotyficationEnabled();
	void setGPSEnabled(boolean enabled);
	boolean isGPSEnabled();
	void setLocalizatonCode(String code);
	String getLocalizationCode();
	void save();
	void clear();
	boolean getHelpTipWasShowed();
	void setHelpTipWasShowed(boolean wasShowed);
	/**
	 * When set, WebServiceClient sends every request to this URL instead of
	 * BuildConfig.SERVER_URL. Null when never set.
	 */
	void setDebugServerUrl(String serverUrl);
	String getDebugServerUrl();
}
