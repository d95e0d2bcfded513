/*
 * Wraps one private SharedPreferences file behind a lazily created singleton with typed getters
 * and setters. Each one takes either a key string or a string resource id, which is resolved
 * through the stored application context. Every write goes through one shared Editor and commits
 * synchronously right away. Transfer history sits under one key as a JSON array of strings, each
 * string the Gson form of a HistoryFile. Adding, deleting and reading history each load the whole
 * list, change it and write it all back.
 */
package com.cyleto.nshare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.nshare.model.HistoryFile;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedPreferencesUtil {

	private static final String SHAREDPRE_NAME = "nshare_pfe";
	private static final String HISTORY_LIST_PRE = "history_list";

	/**
	 * Replaced on each getInstance call; the resource-id overloads resolve keys through it.
	 */
	private static Context mContext;

	private static SharedPreferencesUtil sharedPreferencesUtil = null;
	/**
	 * Created once alongside sp and reused by every write, so each commit also flushes anything
	 * else pending on it.
	 */
	private static SharedPreferences.Editor edit = null;
	private static SharedPreferences sp = null;

	/**
	 * Only the first call creates sp and edit; later calls refresh mContext alone.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil();
			sp = mContext.getSharedPreferences(SHAREDPRE_NAME, Context.MODE_PRIVATE);
			edit = sp.edit();
		}
		return sharedPreferencesUtil;
	}

	/**
	 * Removes every key in the file, transfer history included.
	 */
	public void clear() {
		edit.clear();
		edit.commit();
	}

	public float getValue(int resid, float defaultvalue) {
		return getValue(mContext.getString(resid), defaultvalue);
	}

	/**
	 * SharedPreferences getters throw ClassCastException if the key holds a value of another type;
	 * a missing key returns the default.
	 */
	public float getValue(String key, float defaultvalue) {
		return sp.getFloat(key, defaultvalue);
	}

	public int getValue(int resid, int defaultvalue) {
		return getValue(mContext.getString(resid), defaultvalue);
	}

	public int getValue(String key, int defaultvalue) {
		return sp.getInt(key, defaultvalue);
	}

	public long getValue(int resid, long defaultvalue) {
		return getValue(mContext.getString(resid), defaultvalue);
	}

	public long getValue(String key, long defaultvalue) {
		return sp.getLong(key, defaultvalue);
	}

	public String getValue(int resid, String defaultvalue) {
		return getValue(mContext.getString(resid), defaultvalue);
	}

	public String getValue(String key, String defaultvalue) {
		return sp.getString(key, defaultvalue);
	}

	public boolean getValue(int resid, boolean defaultvalue) {
		return getValue(mContext.getString(resid), defaultvalue);
	}

	public boolean getValue(String key, boolean defaultvalue) {
		return sp.getBoolean(key, defaultvalue);
	}

	public void remove(String key) {
		edit.remove(key);
		edit.commit();
	}

	public void setValue(int resid, float value) {
		setValue(mContext.getString(resid), value);
	}

	public void setValue(int resid, int value) {
		setValue(mContext.getString(resid), value);
	}

	public void setValue(int resid, long value) {
		setValue(mContext.getString(resid), value);
	}

	public void setValue(int resid, String value) {
		setValue(mContext.getString(resid), value);
	}

	public void setValue(int resid, boolean value) {
		setValue(mContext.getString(resid), value);
	}

	public void setValue(String key, float value) {
		edit.putFloat(key, value);
		edit.commit();
	}

	public void setValue(String key, int value) {
		edit.putInt(key, value);
		edit.commit();
	}

	public void setValue(String key, long value) {
		edit.putLong(key, value);
		edit.commit();
	}

	public void setValue(String key, String value) {
		edit.putString(key, value);
		edit.commit();
	}

	public void setValue(String key, boolean value) {
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * An empty string is read back by getTransmitHistory as an empty list.
	 */
	public void clearTransmitHistory() {
		setValue(HISTORY_LIST_PRE, "");
	}

	/**
	 * Appends to the end of the stored list, so the oldest entry comes first.
	 */
	public void addTransmitHistory(HistoryFile historyFile) {
		ArrayList<String> transmitfiles = getTransmitHistory();
		transmitfiles.add(new Gson().toJson(historyFile));
		setValue(HISTORY_LIST_PRE, new Gson().toJson(transmitfiles));
	}

	/**
	 * An absent or empty value gives a new empty list; otherwise Gson parses the stored JSON array
	 * of strings.
	 */
	public ArrayList<String> getTransmitHistory() {
		ArrayList<String> transmitfiles;
		String historyJsons = getValue(HISTORY_LIST_PRE, "");
		if (TextUtils.isEmpty(historyJsons)) {
			transmitfiles = new ArrayList<String>();
		} else {
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			transmitfiles = new Gson().fromJson(historyJsons, type);
		}
		return transmitfiles;
	}

	/**
	 * Removes only the first stored string equal to this object's Gson output, so a match needs
	 * identical JSON for the same field values.
	 */
	public void deleteTransmitHistory(HistoryFile historyFile) {
		ArrayList<String> transmitfiles = getTransmitHistory();
		transmitfiles.remove(new Gson().toJson(historyFile));
		setValue(HISTORY_LIST_PRE, new Gson().toJson(transmitfiles));
	}

	/**
	 * Inserts each parsed entry at index 0, giving newest first: stored [a, b, c] becomes [c, b,
	 * a].
	 */
	public ArrayList<HistoryFile> getNowHistory() {
		ArrayList<HistoryFile> nowFiles = new ArrayList<HistoryFile>();
		ArrayList<String> nowJsons = getTransmitHistory();
		for (int i = 0; i < nowJsons.size(); i++) {
			nowFiles.add(0, new Gson().fromJson(nowJsons.get(i), HistoryFile.class));
		}
		return nowFiles;
	}

}
