/*
 * Thin wrapper over the app's default SharedPreferences: each load returns a fixed default for a
 * missing key, and each save puts one value and commits at once.
 */
package com.beldario.appid1402.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class MyPreferencesManager {
	Context context;
	 SharedPreferences settings;
	 /**
	  * One editor is created in the constructor and reused by every save method of this instance.
	  */
	 SharedPreferences.Editor editor;
	
	public MyPreferencesManager(Context thisContext){
		context = thisContext;
		// запускаем функцию загрузки
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		// настройки редактора
		editor = settings.edit();

	}
	public boolean loadBooleanPreferences(String parName) {
		// Missing keys give false, 0 or an empty string; reading a key stored with another type
		// throws ClassCastException.
		return settings.getBoolean(parName, false);
	}
	
	public float loadFloatPreferences(String parName) {
		return settings.getFloat(parName, 0);
	}
	
	public int loadIntPreferences(String parName) {
		return settings.getInt(parName, 0);
	}
	
	public long loadLongPreferences(String parName) {
		return settings.getLong(parName, 0);
	}
	
	public String loadStringPreferences(String parName) {
		return settings.getString(parName, "");
	}
	
	public Set<String> loadStringSet(String parName){
		// Unlike the scalar loaders, a missing set comes back as null, so callers must check for
		// it.
		return settings.getStringSet(parName, null);
	}

	public void saveBooleanPreferences(String parName, boolean parValue) {
		editor.putBoolean(parName, parValue);
		// commit writes synchronously on the calling thread, and its boolean result is discarded.
		editor.commit();
	}
	
	public void saveFloatPreferences(String parName, float parValue) {
		editor.putFloat(parName, parValue);
		editor.commit();
	}
	
	public void saveIntPreferences(String parName, int parValue) {
		editor.putInt(parName, parValue);
		editor.commit();
	}

	public void saveLongPreferences(String parName, long parValue) {
		editor.putLong(parName, parValue);
		editor.commit();
	}
	
	public void saveStringPreferences(String parName, String parValue) {
		editor.putString(parName, parValue);
		editor.commit();
	}
	
	public void saveStringSet(String parName, Set<String> value){
		editor.putStringSet(parName, value);
		editor.commit();
	}
}
